package com.lorrilio.software.photoeditor.djphotoeditor.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the tool cursor over the image: mode 0 nothing, 1 the brush circle, 2 the target
 * crosshair, 3 the lasso point with the lasso outline.
 */
public class BrushView extends View
{
    public float offset, centerX, centerY, radius;
    public Path lassoPath = new Path();
    private int mode = 1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The target cursor sits a fixed 66 dp above the finger, like the activity's topOffset.
    private float targetOffset;

    public BrushView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.RED);
        targetOffset = 66 * (int)getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    // The lasso outline follows the brush point, offset pixels above the finger.
    public void startLasso(float x, float y)
    {
        lassoPath.reset();
        lassoPath.moveTo(x, y - offset);
    }

    public void continueLasso(float x, float y)
    {
        lassoPath.lineTo(x, y - offset);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float y = centerY - offset;
        if(mode == 1)
        {
            canvas.drawCircle(centerX, y, radius, paint);
        }
        else if(mode == 2)
        {
            y = centerY - targetOffset;
            canvas.drawCircle(centerX, y, 33, paint);
            canvas.drawLine(centerX - 35, y, centerX + 35, y, paint);
            canvas.drawLine(centerX, y - 35, centerX, y + 35, paint);
        }
        else if(mode == 3)
        {
            canvas.drawCircle(centerX, y, 10, paint);
            canvas.drawPath(lassoPath, paint);
        }
    }
}
