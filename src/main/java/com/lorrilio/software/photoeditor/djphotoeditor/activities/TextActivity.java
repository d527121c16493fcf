/*
 * Turns the typed text into a sticker, stores it in a shared static field and finishes with
 * RESULT_OK. The caller is expected to read SharedData.textSticker after that result.
 */
package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lifetechno.pubgbackgraoundchange.R;

import unnamed.LabelSticker;
import unnamed.SharedData;

/**
 * Done hands the typed text back as a LabelSticker in SharedData.textSticker.
 */
public class TextActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final EditText editText = findViewById(R.id.editText);
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text at the moment Done is pressed; an empty field still produces a
                // sticker.
                SharedData.textSticker = new LabelSticker(TextActivity.this, editText.getText().toString());
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
