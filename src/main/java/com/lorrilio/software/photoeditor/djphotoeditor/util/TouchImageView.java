package com.lorrilio.software.photoeditor.djphotoeditor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose matrix maps bitmap pixels to view pixels. The bitmap starts fitted and
 * centred (never enlarged); one finger pans, two fingers pan and pinch-zoom.
 */
public class TouchImageView extends ImageView
{
    private Matrix matrix = new Matrix();
    private float[] values = new float[9];
    private float lastX, lastY, lastDistance;
    private int lastCount;

    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    // Scales the bitmap down to fit the view if needed and centres it.
    public void resetZoom()
    {
        Drawable drawable = getDrawable();
        if(drawable == null || getWidth() == 0 || getHeight() == 0)
            return;
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        float scale = Math.min(1f, Math.min(getWidth() / width, getHeight() / height));
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        setImageMatrix(matrix);
    }

    /**
     * The centre of the fingers drives the pan, and with two or more fingers the change of
     * their spacing scales around that centre. A change in finger count only re-anchors.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for(int i = 0; i < count; i++)
        {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        float distance = 0;
        if(count > 1)
            distance = (float)Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if(action == MotionEvent.ACTION_MOVE && count == lastCount)
        {
            matrix.postTranslate(x - lastX, y - lastY);
            if(count > 1 && lastDistance > 0 && distance > 0)
                matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
            setImageMatrix(matrix);
        }
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastCount = action == MotionEvent.ACTION_POINTER_UP ? 0 : count;
        return true;
    }

    public float getCurrentZoom()
    {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public PointF getTransForm()
    {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }
}
