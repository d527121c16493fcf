package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lifetechno.pubgbackgraoundchange.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // The start screen picks a photo; its bytes reach a file whose path EraserActivity receives.
    @Test
    public void pickedPhotoIsCopiedAndOpenedInEraser() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnPick).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // Eight plain bytes rather than an image, so any decoding or re-encoding on the way would
        // break the byte-for-byte check below.
        byte[] photo = {1, 2, 3, 4, 5, 6, 7, 8};
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), photo);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The pick request was already taken off the queue above, so this is the plain start of
        // EraserActivity.
        Intent eraser = shadow.getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        File copy = new File(eraser.getStringExtra("image"));
        assertArrayEquals(photo, Files.readAllBytes(copy.toPath()));
    }
}
