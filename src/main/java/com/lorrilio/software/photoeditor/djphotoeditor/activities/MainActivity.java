/*
 * Starts the system picker for any image type and, on a successful result, streams the chosen
 * content into one file in internal storage. It then opens EraserActivity with that file's
 * absolute path. Only the path crosses to the next screen, not a URI or the image data.
 */
package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lifetechno.pubgbackgraoundchange.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The start screen: one button picks a photo from the gallery. The picked image is copied to a
 * file in the app's storage and opened in EraserActivity, which reads the "image" extra as a path.
 */
public class MainActivity extends Activity {
    /**
     * Request code that ties the picker's result back to this screen in onActivityResult.
     */
    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnPick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes leave the screen unchanged.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK) {
            return;
        }
        // The name is fixed, so each new pick overwrites the previous copy.
        File photo = new File(getFilesDir(), "picked_photo");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             FileOutputStream out = new FileOutputStream(photo)) {
            // Copies in 8 KB chunks until read returns -1 at end of stream; try-with-resources
            // closes both streams.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // Any failure to open, read or write abandons the pick, and EraserActivity is not
            // started.
            return;
        }
        Intent eraser = new Intent(this, EraserActivity.class);
        eraser.putExtra("image", photo.getAbsolutePath());
        startActivity(eraser);
    }
}
