package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import unnamed.LabelSticker;
import unnamed.SharedData;

/**
 * Done hands the typed text back as a LabelSticker in SharedData.textSticker.
 */
public class TextActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lifetechno.pubgbackgraoundchange.R.layout.activity_text);
        final EditText editText = findViewById(com.lifetechno.pubgbackgraoundchange.R.id.editText);
        findViewById(com.lifetechno.pubgbackgraoundchange.R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedData.textSticker = new LabelSticker(TextActivity.this, editText.getText().toString());
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
