package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.lorrilio.software.photoeditor.djphotoeditor.activities.EditImageActivity;

import java.util.ArrayList;

/**
 * Transparent view that, while touch is on, stamps the activity's current magic icons along the
 * finger: one on touch down and one every few move events, cycling through the four icons.
 */
public class MagicBrushView extends View {

    // Touch events and stamps since the last magic type was chosen (reset by the activity).
    public static int touchCount, drawCount;
    private static final int EVENTS_PER_STAMP = 4;

    private final ArrayList<Bitmap> icons = new ArrayList<>();
    private final ArrayList<float[]> points = new ArrayList<>();
    private String is_touch = "true";

    public MagicBrushView(Context context) {
        super(context);
    }

    public void setIs_touch(String is_touch) {
        this.is_touch = is_touch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!"true".equals(is_touch)) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (action == MotionEvent.ACTION_DOWN || touchCount % EVENTS_PER_STAMP == 0) {
                stamp(event.getX(), event.getY());
            }
            touchCount++;
        }
        return true;
    }

    // Adds the icon that comes next, centred on the finger.
    private void stamp(float x, float y) {
        Bitmap[] set = {EditImageActivity.magicIconLarge, EditImageActivity.magicIconSmall,
                EditImageActivity.magicIconMedium, EditImageActivity.magicIconXSmall};
        Bitmap icon = set[drawCount % set.length];
        drawCount++;
        icons.add(icon);
        points.add(new float[]{x - icon.getWidth() / 2f, y - icon.getHeight() / 2f});
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < icons.size(); i++) {
            canvas.drawBitmap(icons.get(i), points.get(i)[0], points.get(i)[1], null);
        }
    }
}
