/*
 * Previews the file named by the shared image path and offers it to other apps through a content
 * URI. The URI comes from the app's FileProvider, and the receiving app gets read permission on
 * it.
 */
package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.lifetechno.pubgbackgraoundchange.R;

import java.io.File;

import unnamed.SharedData;

/**
 * Shows the image saved at SharedData.imagePath; Share sends it through the FileProvider.
 */
public class ShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // SharedData.imagePath must already be set before this screen starts, because this line
        // builds the File from it.
        final File file = new File(SharedData.imagePath);
        ((ImageView) findViewById(R.id.imgPreview)).setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/png");
                // FileProvider.getUriForFile requires this authority to match a provider declared
                // in the manifest and the file to sit in one of its configured paths; otherwise it
                // throws.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".my.package.name.provider", file));
                // Without this flag the chosen app could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.screen_share)));
            }
        });
    }
}
