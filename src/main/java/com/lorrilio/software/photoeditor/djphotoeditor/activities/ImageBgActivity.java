/*
 * Loads one bitmap when the screen is created and previews it. Done stores that bitmap in a shared
 * static field and finishes with RESULT_OK, so the calling screen reads SharedData.resultBitmap
 * only after a successful result. Subclasses change only where the bitmap comes from, by
 * overriding loadBitmap.
 */
package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lifetechno.pubgbackgraoundchange.R;

import java.io.IOException;
import java.io.InputStream;

import unnamed.SharedData;

/**
 * Shows the asset named by SharedData.selectedSource; Done hands the bitmap back through
 * SharedData.resultBitmap. StickerActivity and ImageCutActivity reuse this screen.
 */
public class ImageBgActivity extends Activity {
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bg);
        // This is the one point where the image source is chosen, because subclasses override
        // loadBitmap. The result can be null, and the preview and Done both pass that null on.
        bitmap = loadBitmap();
        ((ImageView) findViewById(R.id.imgPreview)).setImageBitmap(bitmap);
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedData.resultBitmap = bitmap;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * A missing or unreadable asset makes the IOException branch return null instead of throwing.
     */
    protected Bitmap loadBitmap() {
        try {
            InputStream is = getAssets().open(SharedData.selectedSource);
            Bitmap result = BitmapFactory.decodeStream(is);
            is.close();
            return result;
        } catch (IOException e) {
            return null;
        }
    }
}
