package com.lorrilio.software.photoeditor.djphotoeditor.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * Shows its bitmap with an oval vignette over the image bounds: negative intensity darkens the
 * edges, positive lightens them. The oval guide outline only helps while editing; its alpha is
 * set to 0 while the composition is saved or flattened.
 */
public class Vignette extends ImageViewTouchBase {
    private final Paint vignettePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix gradientMatrix = new Matrix();
    private int intensity;
    private float feather = 0.5f; // where the feather slider starts
    private float paintAlpha;

    public Vignette(Context context, AttributeSet attrs) {
        super(context, attrs);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(Color.WHITE);
        guidePaint.setStrokeWidth(2.0f);
    }

    // -100 to 100; 0 draws no vignette.
    public void setVignetteIntensity(int intensity) {
        this.intensity = intensity;
        invalidate();
    }

    // 0 gives a hard oval edge; 1 fades all the way from the centre.
    public void setVignetteFeather(float feather) {
        this.feather = feather;
        invalidate();
    }

    public void setPaintAlpha(float paintAlpha) {
        this.paintAlpha = paintAlpha;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        RectF bounds = new RectF(getBitmapRect());
        if (intensity != 0) {
            int edge = intensity < 0 ? Color.BLACK : Color.WHITE;
            int clear = edge & 0x00FFFFFF;
            int shade = Color.argb(Math.abs(intensity) * 255 / 100, Color.red(edge), Color.green(edge), Color.blue(edge));
            // A unit circle stretched onto the oval inscribed in the image; past it the edge
            // colour is held (CLAMP), so the corners get the full shade.
            RadialGradient gradient = new RadialGradient(0, 0, 1, new int[]{clear, clear, shade},
                    new float[]{0, 1 - feather, 1}, Shader.TileMode.CLAMP);
            gradientMatrix.setScale(bounds.width() / 2, bounds.height() / 2);
            gradientMatrix.postTranslate(bounds.centerX(), bounds.centerY());
            gradient.setLocalMatrix(gradientMatrix);
            vignettePaint.setShader(gradient);
            canvas.drawRect(bounds, vignettePaint);
        }
        guidePaint.setAlpha((int) paintAlpha);
        canvas.drawOval(bounds, guidePaint);
    }
}
