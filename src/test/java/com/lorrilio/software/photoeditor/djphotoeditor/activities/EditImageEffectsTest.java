/*
 * Robolectric tests of the editor's photo effects on a 40×20 photo whose left and right halves
 * have known colours. Each test moves a seek bar or clicks a tool or tile, then reads pixels from
 * the shown bitmap, the background or a rendered view. Expected colours are worked out by hand or
 * with the filter's own matrix, and are compared per channel with a tolerance of 1.
 */
package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.lifetechno.pubgbackgraoundchange.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AssetData;
import unnamed.FilterItem;
import unnamed.SharedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorrilio.software.photoeditor.djphotoeditor.activities.TestPhotos.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageEffectsTest {
    // The photo: left half LEFT, right half RIGHT.
    private static final int LEFT = Color.rgb(100, 80, 60);
    private static final int RIGHT = Color.rgb(20, 60, 120);
    private EditImageActivity activity;

    @Before
    public void setUp() throws Exception {
        // setPixels writes a 20×20 block (stride 20) at x 20, y 0, which fills the right half with
        // RIGHT.
        Bitmap photo = solid(40, 20, LEFT);
        photo.setPixels(fill(20 * 20, RIGHT), 0, 20, 20, 0, 20, 20);
        activity = startEditor(write("photo.png", photo));
    }

    @Test
    public void noneRemovesTheBackgroundAndAPickedColourFillsIt() {
        click(activity, R.id.layBg);
        click(activity, R.id.layNone);
        // None leaves the background fully transparent, and the blur slider is disabled.
        assertEquals(0, render(activity.backgroundImage).getPixel(10, 10));
        assertFalse(activity.blurSeekBar.isEnabled());
        click(activity, R.id.layColor);
        ColorPickerDialog dialog = (ColorPickerDialog) activity.getFragmentManager().findFragmentByTag("color-picker-dialog");
        // The colour is set on the picker first, and the positive button confirms it.
        dialog.onColorChanged(0xFF3366CC);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work that applies the colour.
        idle();
        assertEquals(0xFF3366CC, render(activity.backgroundImage).getPixel(10, 10));
        assertFalse(activity.blurSeekBar.isEnabled());
    }

    @Test
    public void blurSoftensAnEdgeOfTheBackgroundAndZeroLeavesIt() {
        // 60×20: black up to x 29, white from x 30, giving one sharp edge.
        Bitmap edge = solid(60, 20, Color.BLACK);
        edge.setPixels(fill(30 * 20, Color.WHITE), 0, 30, 30, 0, 30, 20);
        SharedData.resultBitmap = edge;
        // The new background is handed over through SharedData.resultBitmap, then delivered as a
        // result for request 1.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        activity.blurSeekBar.setProgress(100);
        // At full blur the edge pixel mixes black and white, so its red channel lies strictly
        // between the two extremes.
        int softened = Color.red(background().getPixel(30, 10));
        assertTrue(softened > 60 && softened < 200);
        // Far from the edge (x 5) the background stays pure black.
        assertEquals(Color.BLACK, background().getPixel(5, 10));
        activity.blurSeekBar.setProgress(0);
        // Progress 0 restores the exact hard edge on both sides.
        assertEquals(Color.WHITE, background().getPixel(30, 10));
        assertEquals(Color.BLACK, background().getPixel(29, 10));
    }

    @Test
    public void eachSliderChangesThePhotoAsComputed() {
        // Progress 155 adds 50 to each channel of LEFT: 100, 80, 60 becomes 150, 130, 110.
        activity.brightnessSeekBar.setProgress(155);
        assertRgb(150, 130, 110, shown(5));
        activity.brightnessSeekBar.setProgress(105);
        activity.contrastSeekBar.setProgress(128);
        // With brightness at 105 and contrast at 128, the expected colour is LEFT halved.
        assertRgb(50, 40, 30, shown(5));
        activity.saturationSeekBar.setProgress(0);
        // 83 is 0.213·100 + 0.715·80 + 0.072·60 ≈ 82.8, the ColorMatrix.setSaturation(0) grey of
        // LEFT itself, not of the halved colour.
        assertRgb(83, 83, 83, shown(5));
        activity.temperatureSeekBar.setProgress(0);
        // The expected colour at temperature 0, checked to within 1 per channel.
        assertRgb(63, 57, 60, shown(5));
    }

    @Test
    public void aFilterRerendersTheOriginalAndASecondReplacesTheFirst() {
        click(activity, R.id.layFilter);
        clickFilter(1);
        // The expected colour is the filter's matrix applied to LEFT by apply.
        assertRgb(apply(1, LEFT), shown(5));
        clickFilter(3);
        // The second filter is checked against LEFT too, so it is applied to the original and not
        // on top of filter 1.
        assertRgb(apply(3, LEFT), shown(5));
    }

    @Test
    public void flipMirrorsThePhotoAndSurvivesASliderMove() {
        click(activity, R.id.layFlip);
        // After the flip, x 5 shows the right half's colour.
        assertRgb(20, 60, 120, shown(5));
        activity.brightnessSeekBar.setProgress(155);
        // Brightness adds 50 to RIGHT's channels (20, 60, 120 becomes 70, 110, 170) and to LEFT's
        // at x 35, so the flip is kept.
        assertRgb(70, 110, 170, shown(5));
        assertRgb(150, 130, 110, shown(35));
    }

    @Test
    public void vignetteDarkensTheCornersNotTheCentreAndFeatherSoftensIt() {
        click(activity, R.id.layVignette);
        activity.vignetteIntensitySeekBar.setProgress(0);
        activity.vignetteFeatherSeekBar.setProgress(0);
        // The vignette covers the whole picture, out to its corners.
        int w = activity.vignetteView.getWidth(), h = activity.vignetteView.getHeight();
        // side is 30% of the width to the right of the centre.
        int x = w / 2, y = h / 2, side = x + w * 3 / 10;
        Bitmap hard = render(activity.vignetteView);
        // At intensity 0 and feather 0, both corners are opaque black while the centre and the
        // side point are fully transparent.
        assertEquals(Color.BLACK, hard.getPixel(1, 1));
        assertEquals(Color.BLACK, hard.getPixel(w - 2, h - 2));
        assertEquals(0, hard.getPixel(x, y));
        assertEquals(0, hard.getPixel(side, y));
        activity.vignetteFeatherSeekBar.setProgress(100);
        Bitmap soft = render(activity.vignetteView);
        assertEquals(Color.BLACK, soft.getPixel(1, 1));
        // With full feather the centre stays almost clear, but the side point is already partly
        // darkened.
        assertTrue(Color.alpha(soft.getPixel(x, y)) < 5);
        assertTrue(Color.alpha(soft.getPixel(side, y)) > 100);
    }

    @Test
    public void positiveVignetteIntensityLightensTheCorners() {
        click(activity, R.id.layVignette);
        activity.vignetteIntensitySeekBar.setProgress(100);
        // Full positive intensity paints the corners white.
        assertEquals(Color.WHITE, render(activity.vignetteView).getPixel(1, 1));
    }

    @Test
    public void closingTheVignetteLeavesNoGuideInThePicture() {
        // Opening and closing the vignette must leave the captured layout pixel-identical.
        Bitmap before = render(activity.captureLayout);
        click(activity, R.id.layVignette);
        click(activity, R.id.layVignette);
        assertTrue(before.sameAs(render(activity.captureLayout)));
    }

    private void clickFilter(int position) {
        // Needs the recycler already laid out; a missing holder throws NullPointerException.
        activity.filterRecycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private int shown(int x) {
        // Row 10 is the middle of the 20 px high photo.
        return ((BitmapDrawable) activity.filterView.getDrawable()).getBitmap().getPixel(x, 10);
    }

    private Bitmap background() {
        return ((BitmapDrawable) activity.backgroundImage.getBackground()).getBitmap();
    }

    private static int[] fill(int count, int color) {
        int[] pixels = new int[count];
        java.util.Arrays.fill(pixels, color);
        return pixels;
    }

    // The filter's colour matrix applied to one opaque colour, as the canvas computes it.
    private int apply(int position, int color) {
        ColorMatrix matrix = ((FilterItem) AssetData.getFilters(activity).get(position)).getFilter();
        float[] m = matrix.getArray();
        int[] rgb = new int[3];
        for (int i = 0; i < 3; i++) {
            // Row i of the 4×5 matrix: channel = m0·R + m1·G + m2·B + m3·255 + m4, with alpha 255
            // because the colour is opaque.
            float v = m[i * 5] * Color.red(color) + m[i * 5 + 1] * Color.green(color) + m[i * 5 + 2] * Color.blue(color) + m[i * 5 + 3] * 255 + m[i * 5 + 4];
            // Clamped to 0..255, then rounded the way the canvas stores a channel.
            rgb[i] = Math.round(Math.max(0, Math.min(255, v)));
        }
        return Color.rgb(rgb[0], rgb[1], rgb[2]);
    }

    private static void assertRgb(int expected, int actual) {
        assertRgb(Color.red(expected), Color.green(expected), Color.blue(expected), actual);
    }

    private static void assertRgb(int r, int g, int b, int actual) {
        // The actual colour in hex is used as the failure message.
        String message = Integer.toHexString(actual);
        // A tolerance of 1 absorbs rounding differences between this arithmetic and the canvas.
        assertEquals(message, r, Color.red(actual), 1);
        assertEquals(message, g, Color.green(actual), 1);
        assertEquals(message, b, Color.blue(actual), 1);
    }
}
