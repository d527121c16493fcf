package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

// Photo files and editor start-up shared by the screen tests.
final class TestPhotos {
    private TestPhotos() {
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // Writes the photo as a PNG into the app's cache folder.
    static File write(String name, Bitmap photo) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // Opens EditImageActivity on the photo, as its callers do (data is the file's Uri), and idles.
    static EditImageActivity startEditor(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class).setData(Uri.fromFile(photo));
        EditImageActivity activity = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    // How many pixels of row y have exactly this colour.
    static int count(Bitmap bitmap, int y, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            n += bitmap.getPixel(x, y) == color ? 1 : 0;
        }
        return n;
    }

    static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
