/*
 * Tests EraserActivity, which cuts a photo out by erasing, restoring, lasso cuts and
 * colour-similar auto clearing, under Robolectric with native graphics. Each test opens the
 * activity on a generated photo through open(), which also records in top the view y of the fitted
 * bitmap's first row. Tests then drive it with synthetic touch events in view pixels, built by
 * send() and stroke(). Checks read the activity's fields directly: workBitmap pixels and alpha,
 * the toolTypes history, the enabled state of buttons, and the image view's zoom and translation.
 * Touch y values add top and the brush offset, because the brush sits above the finger.
 */
package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorrilio.software.photoeditor.djphotoeditor.activities.TestPhotos.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.lifetechno.pubgbackgraoundchange.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest
{
    /**
     * DARK differs from BLUE by 40 in blue only, so it survives auto clearing at the starting
     * threshold but is cleared once the threshold is raised to 50.
     */
    static final int BLUE = Color.rgb(0, 0, 255), RED = Color.rgb(255, 0, 0), DARK = Color.rgb(0, 0, 215);
    /**
     * The activity under test; each open() replaces it, and all helpers act on it.
     */
    EraserActivity a;
    float top; // view y of bitmap row 0 while fitted

    // A blue photo with a red box and a dark-blue bottom strip; 640x400 fits the canvas as 320x200
    // (box x 100-220, y 50-150, strip y 180-200).
    private File photo(int w, int h) throws Exception
    {
        Bitmap b = solid(w, h, BLUE);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(RED);
        // The box spans 5/16 to 11/16 of the width and 1/4 to 3/4 of the height: for 640x400 that
        // is x 200-440, y 100-300, halved by the fit.
        c.drawRect(w * 5 / 16f, h / 4f, w * 11 / 16f, h * 3 / 4f, p);
        p.setColor(DARK);
        c.drawRect(0, h * 9 / 10f, w, h, p);
        // The size is part of the file name so two photos made in one test do not overwrite each
        // other.
        return write("photo" + w + ".png", b);
    }

    private EraserActivity open(int w, int h) throws Exception
    {
        // The activity reads the photo path from the "image" extra.
        Intent intent = new Intent().putExtra("image", photo(w, h).getPath());
        a = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        // The fitted bitmap is centred vertically in the image view, so row 0 sits half the spare
        // height below the view's top.
        top = (a.imageView.getHeight() - a.workBitmap.getHeight()) / 2f;
        return a;
    }

    // Sends an event with one pointer per (x, y) pair, in view pixels.
    private void send(int action, float... xy)
    {
        // One pointer per (x, y) pair, with ids 0 to n-1; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for(int i = 0; i < n; i++)
        {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times stay 0 and precision 1; between calls only the action, pointer count and
        // coordinates change.
        a.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    // A one-finger stroke through bitmap points at the fitted zoom; the brush sits offsetY above the finger.
    private void stroke(float... p)
    {
        // x is passed as given because at zoom 1 the 320 px bitmap spans the view's width, so view
        // x equals bitmap x; only y needs top plus the brush offset.
        float dy = top + a.offsetY;
        send(MotionEvent.ACTION_DOWN, p[0], p[1] + dy);
        for(int i = 2; i < p.length; i += 2)
            send(MotionEvent.ACTION_MOVE, p[i], p[i + 1] + dy);
        // UP repeats the last point, so the stroke ends where it last moved.
        send(MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1] + dy);
    }

    private int alpha(int x, int y)
    {
        return Color.alpha(a.workBitmap.getPixel(x, y));
    }

    @Test
    public void opensPhotoFittedNeverEnlarged() throws Exception
    {
        // 640x400 halves to 320x200 to fit. 160x100 already fits, so it keeps its size and is
        // centred (320 - 160) / 2 = 80 px from the left.
        open(640, 400);
        assertEquals(320, a.workBitmap.getWidth());
        assertEquals(200, a.workBitmap.getHeight());
        assertEquals(RED, a.workBitmap.getPixel(160, 100));
        assertEquals(1, a.tool);
        assertEquals(1f, a.imageView.getCurrentZoom(), 0.001f);
        open(160, 100);
        assertEquals(160, a.workBitmap.getWidth());
        assertEquals(1f, a.imageView.getCurrentZoom(), 0.001f);
        assertEquals(80f, a.imageView.getTransForm().x, 0.001f);
    }

    @Test
    public void eraseStrokeClearsPixelsAndSlidersWork() throws Exception
    {
        open(640, 400);
        // The offset and lasso sliders move together, and the offset in pixels equals the
        // progress.
        a.offsetSeek.setProgress(100);
        assertEquals(100, a.lassoSeek.getProgress());
        assertEquals(100, a.offsetY);
        // Progress 0 gives the smallest brush, 20 px.
        a.widthSeek.setProgress(0);
        assertEquals(20f, a.brushSize, 0);
        // A stroke along row 20: with a 20 px brush, row 20 is cleared while row 35, 15 px below,
        // keeps full alpha.
        stroke(20, 20, 160, 20, 300, 20);
        assertEquals(0, alpha(160, 20));
        assertEquals(255, alpha(160, 35));
        // One stroke makes one history entry and enables undo.
        assertEquals(1, a.toolTypes.size());
        assertTrue(a.undoButton.isEnabled());
    }

    @Test
    public void restorePaintsOriginalBack() throws Exception
    {
        open(640, 400);
        stroke(20, 20, 300, 20);
        a.restoreButton.performClick();
        // In restore mode the erased strip is shown opaque with a red tint instead of clear.
        int faded = a.workBitmap.getPixel(250, 20);
        assertEquals(255, Color.alpha(faded));
        assertTrue(Color.red(faded) > 0);
        // Restoring x 20-100 paints the original back there. Back in erase mode the tint goes: x
        // 50 is plain blue, and x 250, never restored, is clear again. Each stroke is one entry,
        // two in all.
        stroke(20, 20, 100, 20);
        a.eraseButton.performClick();
        assertEquals(BLUE, a.workBitmap.getPixel(50, 20));
        assertEquals(0, alpha(250, 20));
        assertEquals(2, a.toolTypes.size());
    }

    @Test
    public void lassoKeepsOnlyInside() throws Exception
    {
        open(640, 400);
        a.lassoButton.performClick();
        // A lasso cancelled by a second finger leaves nothing for the next one to keep.
        float dy = top + a.offsetY;
        send(MotionEvent.ACTION_DOWN, 10, 10 + dy);
        send(MotionEvent.ACTION_MOVE, 60, 10 + dy);
        send(MotionEvent.ACTION_MOVE, 60, 60 + dy);
        // POINTER_DOWN for index 1 adds a second finger at (10, 60) while the lasso is being
        // drawn.
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 60 + dy, 10, 60 + dy);
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 60 + dy, 10, 60 + dy);
        send(MotionEvent.ACTION_UP, 60, 60 + dy);
        // A closed path around bitmap x 90-230, y 40-160, which holds the whole red box at x
        // 100-220, y 50-150.
        stroke(90, 40, 230, 40, 230, 160, 90, 160, 90, 40);
        assertEquals(RED, a.workBitmap.getPixel(160, 100));
        // Points inside the cancelled first lasso (x and y 10-60) are cleared too, so that lasso
        // kept nothing.
        assertEquals(0, alpha(20, 20));
        assertEquals(0, alpha(50, 20));
        assertEquals(0, alpha(60, 100));
        // The path is emptied after the cut, and the cut is stored in history as type 7.
        assertTrue(a.brushView.lassoPath.isEmpty());
        assertEquals(7, (int)a.toolTypes.get(0));
    }

    @Test
    public void autoClearsConnectedRegionAndThresholdRedoesIt() throws Exception
    {
        open(640, 400);
        a.targetAreaButton.performClick();
        // The auto tool places its touch point using topOffset rather than offsetY.
        send(MotionEvent.ACTION_DOWN, 20, 20 + top + a.topOffset);
        send(MotionEvent.ACTION_UP, 20, 20 + top + a.topOffset);
        // The fill ends only after posted work runs, so the main looper is moved on 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        // Touching blue at (20, 20) clears the blue connected to it from edge to edge, while the
        // red box and the DARK strip are too far from blue at the starting threshold.
        assertEquals(0, alpha(0, 100));
        assertEquals(0, alpha(319, 100));
        assertEquals(RED, a.workBitmap.getPixel(160, 100));
        assertEquals(DARK, a.workBitmap.getPixel(20, 195));
        // setProgress alone does not redo the fill, so the listener's onStopTrackingTouch is
        // called as a finished drag would. At 50, DARK (40 off in blue) joins the region, and the
        // redo replaces the earlier entry rather than adding one.
        a.thresholdSeek.setProgress(50);
        SeekBar.OnSeekBarChangeListener l = shadowOf(a.thresholdSeek).getOnSeekBarChangeListener();
        l.onStopTrackingTouch(a.thresholdSeek);
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(0, alpha(20, 195));
        assertEquals(RED, a.workBitmap.getPixel(160, 100));
        assertEquals(1, a.toolTypes.size());
    }

    @Test
    public void zoomToolPansAndFitResets() throws Exception
    {
        open(640, 400);
        a.zoomButton.performClick();
        // With the zoom tool a stroke pans instead of erasing: moving the finger by (30, 10) moves
        // the image by the same amount, and the pixels under the path stay blue.
        stroke(20, 20, 50, 30);
        PointF t = a.imageView.getTransForm();
        assertEquals(30f, t.x, 0.001f);
        assertEquals(top + 10, t.y, 0.001f);
        assertEquals(BLUE, a.workBitmap.getPixel(30, 25));
        // Fit puts the translation back to x 0 and y top.
        a.fitButton.performClick();
        assertEquals(0f, a.imageView.getTransForm().x, 0.001f);
        assertEquals(top, a.imageView.getTransForm().y, 0.001f);
    }

    @Test
    public void undoRedoButtons() throws Exception
    {
        open(640, 400);
        // A smoothed stroke (70 px wide, edge at row 55) keeps its soft edge when redone.
        a.smoothSeek.setProgress(9);
        stroke(20, 20, 300, 20);
        // Row 58 lies in the soft edge band, so its alpha is strictly between 0 and 255.
        int soft = alpha(160, 58);
        assertTrue(soft > 0 && soft < 255);
        a.undoButton.performClick();
        assertEquals(255, alpha(160, 20));
        assertFalse(a.undoButton.isEnabled());
        assertTrue(a.redoButton.isEnabled());
        a.redoButton.performClick();
        assertEquals(0, alpha(160, 20));
        // Redo replays the stroke with its smoothing; a tolerance of 40 allows the soft edge to
        // differ slightly.
        assertEquals(soft, alpha(160, 58), 40);
        assertFalse(a.redoButton.isEnabled());
    }

    @Test
    public void resetAsksFirst() throws Exception
    {
        open(640, 400);
        stroke(20, 20, 300, 20);
        a.resetButton.performClick();
        // The neutral button leaves the erasing in place, so row 20 stays clear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(0, alpha(160, 20));
        a.resetButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button resets: the photo comes back, history is emptied and undo is
        // disabled.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(BLUE, a.workBitmap.getPixel(160, 20));
        assertEquals(0, a.toolTypes.size());
        assertFalse(a.undoButton.isEnabled());
    }

    @Test
    public void magnifierFollowsBrush() throws Exception
    {
        open(640, 400);
        a.magnifierCheck.setChecked(true);
        // The finger is at bitmap (150, 100), shifted for the brush offset; the MOVEs that follow
        // make it a drag.
        float y = 100 + top + a.offsetY;
        send(MotionEvent.ACTION_DOWN, 150, y);
        send(MotionEvent.ACTION_MOVE, 155, y);
        send(MotionEvent.ACTION_MOVE, 160, y);
        assertEquals(View.VISIBLE, a.magnifierContainer.getVisibility());
        Bitmap shown = ((BitmapDrawable)a.magnifier.getDrawable()).getBitmap();
        // The crop taken for the lens is 150 px wide.
        assertEquals(150, shown.getWidth());
        // The lens shows the crop twice as large and round: a row of the red box doubles its
        // length, the erased spot under the brush is the plain fill, and the corner stays clear.
        idle();
        Bitmap lens = render(a.magnifier);
        // Red pixels on crop row 40, doubled, must match red pixels on lens row 80 within 4.
        assertEquals(2 * count(shown, 40, RED), count(lens, 80, RED), 4);
        assertEquals(a.getResources().getColor(R.color.lensFill), lens.getPixel(150, 150));
        assertEquals(0, lens.getPixel(2, 2));
        send(MotionEvent.ACTION_UP, 160, y);
        // Lifting the finger hides the magnifier again.
        assertEquals(View.GONE, a.magnifierContainer.getVisibility());
    }

    // Clicks share and waits until the background save is over and the window takes touches again.
    private Intent share() throws Exception
    {
        a.shareButton.performClick();
        // Polls up to 100 times, 20 ms apart (about 2 s), while the window is not touchable,
        // idling the main looper each time so the save's finishing work can run.
        for(int i = 0; i < 100 && (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0; i++)
        {
            Thread.sleep(20);
            idle();
        }
        // null when nothing was started, as after a failed save.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void shareSavesFullSizeCutOutAndOpensEditor() throws Exception
    {
        open(640, 400);
        stroke(20, 20, 300, 20);
        // A file where the folder goes makes the save fail: the screen says so and stays.
        File folder = new File(Environment.getExternalStorageDirectory(), "Background");
        assertTrue(folder.createNewFile());
        assertNull(share());
        assertEquals(a.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(folder.delete());
        Intent next = share();
        assertNotNull(next);
        assertEquals(EditImageActivity.class.getName(), next.getComponent().getClassName());
        // The editor receives the saved file as the intent's data URI.
        File saved = new File(next.getData().getPath());
        assertEquals("Background", saved.getParentFile().getName());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        // The cut-out is saved at the source's full 640 px width, not the 320 px working size:
        // erased row 20 maps to 40, and the box point (160, 100) to (320, 200).
        assertEquals(640, out.getWidth());
        assertEquals(0, Color.alpha(out.getPixel(320, 40)));
        assertEquals(RED, out.getPixel(320, 200));
    }

    @Test
    public void galleryAndCameraResultsReplacePhoto() throws Exception
    {
        open(640, 400);
        Uri uri = Uri.fromFile(photo(200, 300));
        // The media query finds no row, so the photo must not be turned.
        shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor()
        {
            @Override public int getColumnIndexOrThrow(String name) { return 0; }
            // moveToFirst returns false, so the query yields no row to read.
            @Override public boolean moveToFirst() { return false; }
            @Override public String getString(int i) { return null; }
            @Override public void close() {}
        });
        Intent pick = new Intent(Intent.ACTION_PICK);
        // Request code 1 takes the gallery branch; the result's data URI points at a 200x300
        // photo.
        a.startActivityForResult(pick, 1);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // sourceBitmap keeps the picked photo's own size, 200x300.
        assertEquals(200, a.sourceBitmap.getWidth());
        assertEquals(300, a.sourceBitmap.getHeight());
        assertEquals(BLUE, a.workBitmap.getPixel(0, 0));
        Bitmap shot = solid(40, 30, RED);
        Intent capture = new Intent("android.media.action.IMAGE_CAPTURE");
        a.startActivityForResult(capture, 2);
        // Request code 2 takes the camera branch, whose bitmap arrives in the "data" extra; the
        // 40x30 shot becomes the work bitmap at that size.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertEquals(40, a.workBitmap.getWidth());
        assertEquals(RED, a.workBitmap.getPixel(0, 0));
    }

    @Test
    public void historyKeepsTenEntriesMergingOldestIntoBase() throws Exception
    {
        open(640, 400);
        a.widthSeek.setProgress(0);
        // Eleven strokes 18 px apart on rows 10, 28, ..., 190, so a 20 px brush keeps them from
        // overlapping.
        for(int i = 0; i < 11; i++)
            stroke(20, 10 + i * 18, 60, 10 + i * 18);
        // Only 10 entries are kept. The oldest, on row 10, is merged into baseBitmap, so the base
        // is clear on row 10 and opaque on row 28.
        assertEquals(10, a.toolTypes.size());
        assertEquals(0, Color.alpha(a.baseBitmap.getPixel(40, 10)));
        assertEquals(255, Color.alpha(a.baseBitmap.getPixel(40, 28)));
        // Undone in restore mode, the tint over the merged erasure goes again with the erase tool.
        a.restoreButton.performClick();
        // Undoing all ten entries brings back rows 28 onward, but row 10 stays erased because it
        // now belongs to the base.
        for(int i = 0; i < 10; i++)
            a.undoButton.performClick();
        a.eraseButton.performClick();
        assertEquals(0, alpha(40, 10));
        assertEquals(255, alpha(40, 28));
    }

    @Test
    public void undoRedoFollowStackOrderAndNewStrokeDropsRedo() throws Exception
    {
        open(640, 400);
        stroke(20, 20, 60, 20);
        stroke(20, 100, 60, 100);
        stroke(20, 170, 60, 170);
        // Three strokes on rows 20, 100 and 170; two undos and one redo leave rows 20 and 100
        // erased and row 170 opaque.
        a.undoButton.performClick();
        a.undoButton.performClick();
        a.redoButton.performClick();
        assertEquals(0, alpha(40, 20));
        assertEquals(0, alpha(40, 100));
        assertEquals(255, alpha(40, 170));
        // A new stroke empties the redo stack, so the redo click changes nothing and row 170 stays
        // opaque.
        stroke(250, 20, 290, 20);
        assertFalse(a.redoButton.isEnabled());
        a.redoButton.performClick();
        assertEquals(255, alpha(40, 170));
    }

    @Test
    public void coloursMatchUpToThresholdAndNeverWhenTransparent() throws Exception
    {
        open(160, 100);
        // At threshold 25, (100,100,100) against (125,75,100) differs by at most 25 per channel
        // and matches; red 126 is one over and fails. Transparent colours never match, even each
        // other.
        a.threshold = 25;
        assertTrue(a.colorsSimilar(Color.rgb(100, 100, 100), Color.rgb(125, 75, 100)));
        assertFalse(a.colorsSimilar(Color.rgb(100, 100, 100), Color.rgb(126, 100, 100)));
        assertFalse(a.colorsSimilar(Color.TRANSPARENT, Color.TRANSPARENT));
    }

    @Test
    public void secondFingerCancelsStrokeAndStrokeAtZoomTwoHitsRightPixels() throws Exception
    {
        open(640, 400);
        // View y of bitmap row 100, shifted for the brush offset.
        float c = top + a.offsetY + 100;
        send(MotionEvent.ACTION_DOWN, 140, c);
        send(MotionEvent.ACTION_MOVE, 160, c);
        // A second finger after one MOVE cancels the stroke, so x 150 keeps full alpha and no
        // entry is made. The fingers spread from 100 px apart (160, 260) to 200 px apart (110,
        // 310), giving zoom 2 about x 210.
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, c, 260, c);
        send(MotionEvent.ACTION_MOVE, 110, c, 310, c);
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, c, 310, c);
        send(MotionEvent.ACTION_UP, 110, c);
        assertEquals(255, alpha(150, 100));
        assertEquals(0, a.toolTypes.size());
        assertEquals(2f, a.imageView.getCurrentZoom(), 0.001f);
        // Zoom 2 about (210, c): bitmap (x, y) shows at view (2x - 210, 2y + top - 350).
        send(MotionEvent.ACTION_DOWN, 180, top + 100);
        send(MotionEvent.ACTION_MOVE, 200, top + 100);
        send(MotionEvent.ACTION_UP, 200, top + 100);
        assertEquals(0, alpha(200, 100));
        assertEquals(255, alpha(200, 125));
        assertEquals(255, alpha(150, 100));
    }
}
