package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import unnamed.SharedData;

/**
 * The same screen as ImageBgActivity, for the photo file at SharedData.imagePath.
 */
public class ImageCutActivity extends ImageBgActivity {
    @Override
    protected Bitmap loadBitmap() {
        return BitmapFactory.decodeFile(SharedData.imagePath);
    }
}
