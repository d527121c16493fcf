/*
 * Drives EditImageActivity under Robolectric with native graphics. It checks that each panel round
 * trip ends in a visible change: a background tile, gallery pick or camera shot becomes the
 * background; a sticker tile or typed text becomes a sticker; and Save writes a PNG and hands it
 * to ShareActivity. Each test starts the editor on a solid green photo and clicks a panel button.
 * Where a second screen is started, runScreen builds that screen from the recorded intent, clicks
 * Done and feeds RESULT_OK back. SharedData is static state shared by the editor and its screens,
 * so tests read selectedSource and imagePath from it to see what was passed along.
 */
package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lifetechno.pubgbackgraoundchange.R;
import com.lorrilio.software.photoeditor.djphotoeditor.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import unnamed.SharedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorrilio.software.photoeditor.djphotoeditor.activities.TestPhotos.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageScreensTest {
    /**
     * Solid colour of the editor's photo; the save test looks for exactly this value among the
     * saved pixels to prove the photo was drawn into the file.
     */
    private static final int PHOTO = Color.GREEN;

    // FileProvider keeps its roots in a static cache, which would outlive an earlier test's storage folder.
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private, so it is opened by reflection, and get(null) works because the
        // field is static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private EditImageActivity start() throws Exception {
        // A 100x100 image of PHOTO, written to a file and opened in the editor, so later checks
        // can compare colours instead of positions.
        return startEditor(write("photo.png", solid(100, 100, PHOTO)));
    }

    private int assetColor(String path) throws Exception {
        try (InputStream is = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            // Only the centre pixel is read, and callers compare it with one pixel of the rendered
            // result, so they count on the asset having that colour at the spot they sample too.
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
    }

    // Runs the started screen, clicks Done, and feeds its result back to the editor.
    private void runScreen(EditImageActivity editor, Class<? extends Activity> type, int request) {
        // Takes the latest startActivityForResult call the editor made, so it must follow right
        // after the click that starts the screen; class name and request code together show the
        // right screen was opened for the right result branch.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        // setup() takes the screen through create, start and resume with the editor's own intent,
        // so it sees the same extras the editor sent.
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        // TextActivity is given text before Done so the text test has something to draw; the other
        // screens take Done as they open.
        if (screen instanceof TextActivity) {
            ((EditText) screen.findViewById(R.id.editText)).setText("Hello");
        }
        screen.findViewById(R.id.btnDone).performClick();
        // Done must finish the screen with RESULT_OK before the same result is handed to the
        // editor.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The editor gets no result data here, so whatever it shows afterwards must come from
        // state the screen left behind, such as SharedData.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, null);
        // Lets work the editor posts while handling the result run before callers assert on its
        // views.
        idle();
    }

    // Clicks a tile of one of the editor's pickers, as the user does.
    private void clickTile(EditImageActivity editor, int recycler, int position) {
        // Idling first lets the list lay out after its panel opens;
        // findViewHolderForAdapterPosition gives null for a position not yet laid out, and the
        // next line would then throw.
        idle();
        RecyclerView tiles = editor.findViewById(recycler);
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private int backgroundColor(EditImageActivity editor) {
        // The background must be a BitmapDrawable or the cast fails; its top-left pixel stands for
        // the whole background.
        return ((BitmapDrawable) editor.findViewById(R.id.imgBg).getBackground()).getBitmap().getPixel(0, 0);
    }

    private void drag(View view, float x, float y, float dx, float dy) {
        // All three events share one down time and are 10 ms apart, so the view sees one gesture
        // from (x, y) to (x + dx, y + dy).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    // A tile opens ImageBgActivity with its asset; its Done result becomes the background.
    @Test
    public void backgroundTileBecomesBackground() throws Exception {
        EditImageActivity editor = start();
        editor.findViewById(R.id.layBg).performClick();
        idle();
        // Several tiles show at once.
        RecyclerView tiles = editor.findViewById(R.id.recyclerViewBG);
        // Child 2 is the third tile; its bottom lying inside the list height means at least three
        // tiles fit.
        assertTrue(tiles.getChildAt(2).getBottom() <= tiles.getHeight());
        clickTile(editor, R.id.recyclerViewBG, 0);
        // The tile's asset path is stored in SharedData at the click, before ImageBgActivity is
        // opened with request code 1.
        assertEquals("Background/bg1.png", SharedData.selectedSource);
        runScreen(editor, ImageBgActivity.class, 1);
        assertEquals(assetColor("Background/bg1.png"), backgroundColor(editor));
    }

    // A gallery pick is copied to the temp file, cut in ImageCutActivity, and becomes the background.
    @Test
    public void galleryPhotoBecomesBackground() throws Exception {
        EditImageActivity editor = start();
        editor.findViewById(R.id.layGallery).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The picked photo is solid blue, so a blue background at the end shows the pick went
        // through the cut screen.
        Intent data = new Intent().setData(Uri.fromFile(write("pick.png", solid(100, 100, Color.BLUE))));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, data);
        assertEquals("temp_photo.jpg", new File(SharedData.imagePath).getName());
        // Gallery and camera both lead to ImageCutActivity with request code 4.
        runScreen(editor, ImageCutActivity.class, 4);
        assertEquals(Color.BLUE, backgroundColor(editor));
    }

    // The camera writes into the temp file through the FileProvider; the cut photo becomes the background.
    @Test
    public void cameraPhotoBecomesBackground() throws Exception {
        // Set before the editor starts, so external storage already reads as mounted when the
        // camera button is clicked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditImageActivity editor = start();
        editor.findViewById(R.id.layCamera).performClick();
        Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT is the URI the editor made; writing a 50x50 red PNG through the content
        // resolver plays the camera's part.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = solid(50, 50, Color.RED);
        try (OutputStream out = editor.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result carries no data, so the editor must read the photo from the file it
        // named.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
        runScreen(editor, ImageCutActivity.class, 4);
        assertEquals(Color.RED, backgroundColor(editor));
    }

    // A sticker tile's result is drawn centred over the composition; a drag moves it, kept inside.
    @Test
    public void stickerIsDrawnAndDragged() throws Exception {
        EditImageActivity editor = start();
        editor.findViewById(R.id.laySticker).performClick();
        clickTile(editor, R.id.recyclerviewSticker, 0);
        runScreen(editor, StickerActivity.class, 5);
        StickerView view = editor.findViewById(R.id.stickerView);
        // Centre of the sticker view, where a new sticker is expected to appear.
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
        int sticker = assetColor("Sticker/st1.png");
        assertEquals(sticker, render(view).getPixel(cx, cy));
        // A drag of 1000 px to the left is far wider than the view. The sticker stops at the left
        // edge instead of leaving, so its colour is found at x = 3 and no longer at the centre.
        drag(view, cx, cy, -1000, 0);
        Bitmap moved = render(view);
        assertEquals(sticker, moved.getPixel(3, cy));
        assertNotEquals(sticker, moved.getPixel(cx, cy));
    }

    // The typed text comes back as a black text sticker over the composition.
    @Test
    public void textComesBackAsSticker() throws Exception {
        EditImageActivity editor = start();
        editor.findViewById(R.id.layText).performClick();
        runScreen(editor, TextActivity.class, 6);
        Bitmap shot = render(editor.findViewById(R.id.stickerView));
        // Passes if any black pixel is counted on the middle row of the rendered sticker view.
        assertTrue(count(shot, shot.getHeight() / 2, Color.BLACK) > 0);
    }

    // Save writes the composition (background, photo, unframed sticker) as a PNG; ShareActivity shows and shares it.
    @Test
    public void saveWritesPngAndShares() throws Exception {
        EditImageActivity editor = start();
        editor.findViewById(R.id.laySticker).performClick();
        // Tile 1 is Sticker/st2.png. The background is never picked here, so the bg7 colour
        // expected below is the editor's starting background.
        clickTile(editor, R.id.recyclerviewSticker, 1);
        runScreen(editor, StickerActivity.class, 5);
        // Runs AsyncTask work inline on the calling thread, so the save is done when the click
        // returns and the checks below see its outcome.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A file where the folder goes makes the write fail: nothing is shared and a message says so.
        File folder = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));
        // A plain file at the folder's path means the folder cannot be created there.
        assertTrue(folder.createNewFile());
        // Earlier starts are cleared so the null check below only sees what this save starts.
        shadowOf(editor).clearNextStartedActivities();
        click(editor, R.id.laySave);
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(editor.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // Removing the blocking file lets the second save succeed.
        assertTrue(folder.delete());
        click(editor, R.id.laySave);
        // After a successful save, imagePath names the written file inside the app-name folder on
        // external storage.
        File file = new File(SharedData.imagePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name)), file.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        int[] pixels = new int[saved.getWidth() * saved.getHeight()];
        saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
        int bgColor = assetColor("Background/bg7.png"), stickerColor = assetColor("Sticker/st2.png");
        boolean bg = false, photo = false, sticker = false;
        // Each flag turns true once any pixel matches exactly, so background, photo and sticker
        // must all appear in the file.
        for (int c : pixels) {
            bg |= c == bgColor;
            photo |= c == PHOTO;
            sticker |= c == stickerColor;
        }
        assertTrue(bg && photo && sticker);
        // The file is the composition with the sticker frame hidden; on screen the frame is back.
        View capture = editor.findViewById(R.id.layCapture);
        // render draws the view as it stands, with the sticker's frame, so it differs from the
        // file until setLocked(true) hides the frame; after that the two match pixel for pixel.
        assertFalse(saved.sameAs(render(capture)));
        ((StickerView) editor.findViewById(R.id.stickerView)).setLocked(true);
        assertTrue(saved.sameAs(render(capture)));

        // Only the second save started anything, so this is the ShareActivity intent.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imgPreview)).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(saved));
        share.findViewById(R.id.btnShare).performClick();
        // The share button starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI comes from a FileProvider with this authority, and read permission is
        // granted so the receiving app can open it.
        assertEquals(share.getPackageName() + ".my.package.name.provider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
