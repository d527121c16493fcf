package com.lorrilio.software.photoeditor.djphotoeditor.activities;

/**
 * The same screen as ImageBgActivity, for a sticker asset.
 */
public class StickerActivity extends ImageBgActivity {
}
