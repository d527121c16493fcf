/*
 * Robolectric tests of the editor's brush and magic brush. They drive touches with synthetic
 * drags, pick list items as a user would, and check the pixels of the flattened layer, the
 * rendered views and the saved file. Panels are opened and closed by clicking the tool's button,
 * and the brush layer is read from EditImageActivity.currentBitmap after closing. Static magic
 * icons and counters on the activity and MagicBrushView carry state between steps, so step order
 * matters.
 */
package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lifetechno.pubgbackgraoundchange.R;
import com.lorrilio.software.photoeditor.djphotoeditor.util.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.BrushDrawView;
import unnamed.MagicBrushView;
import unnamed.SharedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorrilio.software.photoeditor.djphotoeditor.activities.TestPhotos.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageBrushTest {

    /**
     * A 100×100 green photo written to disk and opened in the editor.
     */
    private EditImageActivity start() throws Exception {
        return startEditor(write("photo.png", solid(100, 100, Color.GREEN)));
    }

    /**
     * Passes the position as the item id too, the same as the base adapter's getItemId.
     */
    private void pick(EditImageActivity activity, int listId, int position) {
        HorizontalListView list = activity.findViewById(listId);
        list.performItemClick(null, position, position);
    }

    // A horizontal drag along row y; returns whether the view took the touch down.
    private boolean drag(View view, float x1, float x2, float y) {
        // All events share one down time, and each gets an event time one ms later than the last.
        long t = SystemClock.uptimeMillis();
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty evenly spaced moves. From 10 to 90 each step is 4 px, and the last move lands
            // on x2.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 20, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 21, MotionEvent.ACTION_UP, x2, y, 0));
        return taken;
    }

    @Test
    public void brushPaintsErasesStylesAndClears() throws Exception {
        EditImageActivity activity = start();
        click(activity, R.id.layBrush);
        // Position 7 is Color.BLUE in BrushDrawView.COLORS.
        pick(activity, R.id.ll_B_Coler_Panel, 7);
        pick(activity, R.id.ll_B_Size_Panel, 5);
        BrushDrawView brush = activity.brushDrawView;
        int w = brush.getWidth();
        // Leaves room for the two drag rows at y 20 and 60 and the checks 10 px around them.
        assertTrue(w > 100 && brush.getHeight() > 60);
        drag(brush, 10, w - 10, 20);
        // Position 1 gives a dashed line, which the counts below confirm.
        pick(activity, R.id.ll_B_Style_Panel, 1);
        drag(brush, 10, w - 10, 60);
        click(activity, R.id.tv_B_Eraser);
        // Erases the row-20 line from its start to the middle of the view.
        drag(brush, 10, w / 2f, 20);
        // Closing the brush panel is what makes currentBitmap available to read.
        click(activity, R.id.layBrush);

        Bitmap layer = EditImageActivity.currentBitmap;
        int blue = BrushDrawView.COLORS[7];
        // A quarter of the way in, the line is erased to full transparency.
        assertEquals(0, Color.alpha(layer.getPixel(w / 4, 20)));
        int solid = 0, dashed = 0;
        // Starting 20 px past the middle clears the eraser's round cap, and stopping 20 px short
        // of the end avoids the line's own cap.
        for (int x = w / 2 + 20; x < w - 20; x++) {
            assertEquals(blue, layer.getPixel(x, 20));
            solid++;
            dashed += layer.getPixel(x, 60) == blue ? 1 : 0;
        }
        // A dashed line has gaps, so it covers some of the sampled pixels but fewer than the solid
        // one.
        assertTrue(dashed > 0 && dashed < solid);
        // size 25 (position 5) reaches 10 px beside the line
        assertEquals(blue, layer.getPixel(w - 30, 30));
        // The line stays where it was drawn, on screen and in the saved picture.
        assertEquals(blue, render(activity.findViewById(R.id.layCapture)).getPixel(w - 30, 20));
        // Runs async tasks inline so the save has finished before the file is decoded.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(activity, R.id.laySaveImg);
        assertEquals(blue, BitmapFactory.decodeFile(SharedData.imagePath).getPixel(w - 30, 20));

        // Opens the panel, clears it, then closes it again so currentBitmap is rebuilt.
        click(activity, R.id.layBrush);
        click(activity, R.id.tv_B_Clear);
        click(activity, R.id.layBrush);
        layer = EditImageActivity.currentBitmap;
        // Both the solid and the dashed strokes are gone.
        assertEquals(0, Color.alpha(layer.getPixel(w - 30, 20)));
        assertEquals(0, Color.alpha(layer.getPixel(w - 30, 60)));
    }

    /**
     * Samples every second pixel in each direction, so the count is only meaningful compared with
     * zero.
     */
    private int opaquePixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                count += Color.alpha(bitmap.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return count;
    }

    // Clicks a magic type's tile, as the user does.
    private void magicTile(EditImageActivity activity, int position) {
        // Lets the RecyclerView lay out first; without this the holder lookup can return null.
        idle();
        RecyclerView tiles = activity.findViewById(R.id.recyclerViewMagic);
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void magicBrushStampsClearsAndStopsWithOtherTool() throws Exception {
        EditImageActivity activity = start();
        // As on a fresh start, no set has been chosen, so there are no icons; clear leaves nothing.
        EditImageActivity.magicIconLarge = EditImageActivity.magicIconSmall = null;
        EditImageActivity.magicIconMedium = EditImageActivity.magicIconXSmall = null;
        // Opens the magic brush tool.
        click(activity, R.id.layArt);
        // Tile 0 with all icons null must draw nothing.
        magicTile(activity, 0);
        View container = activity.findViewById(R.id.fl_Magic_Brush_Container);
        assertEquals(0, opaquePixels(render(container)));
        magicTile(activity, 1);
        idle();
        // The view accepts the touch down. With touchCount reset to 0, it stamps once on down and
        // on the moves where the count is 4, 8, 12, 16 and 20, six stamps in all.
        assertTrue(drag(activity.magicView, 40, 240, 80));
        assertTrue(MagicBrushView.drawCount > 2);
        // A new type flattens the stamps into magic_image.
        magicTile(activity, 2);
        ImageView magicImage = activity.findViewById(R.id.magic_image);
        Bitmap flat = ((BitmapDrawable) magicImage.getDrawable()).getBitmap();
        // (40, 80) is where the drag started, so the first stamp, centred there, covers it. The
        // point 70 px higher stays clear.
        assertTrue(Color.alpha(flat.getPixel(40, 80)) > 0);
        assertEquals(0, Color.alpha(flat.getPixel(40, 10)));

        magicTile(activity, 0);
        idle();
        // magic_image and the new live view are both empty.
        Bitmap drawn = render(container);
        assertEquals(0, opaquePixels(drawn));

        // Switching to the filter tool must stop the magic brush.
        click(activity, R.id.layFilter);
        // onTouchEvent returns false once touch is off, so dispatch reports the down as not taken.
        assertFalse(drag(activity.magicView, 40, 240, 80));
        // Reading 0 shows the counter was reset on the switch and the refused drag stamped
        // nothing.
        assertEquals(0, MagicBrushView.drawCount);
    }

    @Test
    public void eraserClearsOnlyTheBrushOwnStrokes() throws Exception {
        EditImageActivity activity = start();
        click(activity, R.id.layBrush);
        click(activity, R.id.tv_B_Eraser);
        BrushDrawView brush = activity.brushDrawView;
        // The eraser stroke runs across row 20 of the view.
        drag(brush, 10, 90, 20);
        // The view is drawn over an opaque green bitmap. Because CLEAR acts only inside the view's
        // own saveLayer, the green underneath survives.
        Bitmap below = solid(100, 40, Color.GREEN);
        brush.draw(new Canvas(below));
        assertEquals(Color.GREEN, below.getPixel(50, 20));
    }
}
