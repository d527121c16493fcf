package unnamed;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Transparent view that draws the finger's strokes. Every stroke keeps the paint it was started
 * with; eraser strokes clear only this view's own strokes, because all strokes share one layer.
 */
public class BrushDrawView extends View {

    // The fifteen colours of the brush colour list, by list position.
    public static final int[] COLORS = {Color.RED, 0xFFFF9800, Color.YELLOW, 0xFF8BC34A, Color.GREEN,
            0xFF009688, Color.CYAN, Color.BLUE, 0xFF3F51B5, 0xFF9C27B0, Color.MAGENTA, 0xFF795548,
            Color.WHITE, Color.GRAY, Color.BLACK};

    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private int style = 1;
    private int color = COLORS[0];
    private float size = 10.0f;
    private boolean erase;

    // One stroke: its path, its paint and, for the outlined style, the paint that hollows it.
    private static class Stroke {
        final Path path = new Path();
        Paint paint, hole;
    }

    public BrushDrawView(Context context) {
        super(context);
        // Blur filters and the CLEAR layer need software drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setBrushSize(float size) {
        this.size = size;
    }

    public void setPaintColor(int position) {
        color = COLORS[position];
    }

    public void setErase(boolean erase) {
        this.erase = erase;
    }

    public void selectFirstStyle() {
        style = 1;
    }

    public void selectSecondStyle() {
        style = 2;
    }

    public void selectThirdStyle() {
        style = 3;
    }

    public void selectFourthStyle() {
        style = 4;
    }

    public void selectFifthStyle() {
        style = 5;
    }

    public void selectSixthStyle() {
        style = 6;
    }

    public void clear() {
        strokes.clear();
        invalidate();
    }

    // Builds the paint of a new stroke from the current style, colour, size and erase mode.
    private Stroke newStroke() {
        Stroke s = new Stroke();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(size);
        p.setColor(color);
        s.paint = p;
        if (erase) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (style == 2) {
            p.setStrokeCap(Paint.Cap.BUTT);
            p.setPathEffect(new DashPathEffect(new float[]{size * 3, size * 2}, 0));
        } else if (style == 3) {
            p.setMaskFilter(new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL));
        } else if (style == 4) {
            p.setMaskFilter(new BlurMaskFilter(size, BlurMaskFilter.Blur.SOLID));
        } else if (style == 5) {
            Path dot = new Path();
            dot.addCircle(0, 0, size / 2, Path.Direction.CW);
            p.setPathEffect(new PathDashPathEffect(dot, size * 2, 0, PathDashPathEffect.Style.TRANSLATE));
        } else if (style == 6) {
            p.setStrokeWidth(size + 4);
            s.hole = new Paint(p);
            s.hole.setStrokeWidth(size);
            s.hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return s;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = newStroke();
                current.path.moveTo(x, y);
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(null, null);
        for (Stroke s : strokes) {
            if (s.hole == null) {
                canvas.drawPath(s.path, s.paint);
            } else {
                // Own layer, so the hollow clears only this stroke's middle.
                int own = canvas.saveLayer(null, null);
                canvas.drawPath(s.path, s.paint);
                canvas.drawPath(s.path, s.hole);
                canvas.restoreToCount(own);
            }
        }
        canvas.restoreToCount(layer);
    }
}
