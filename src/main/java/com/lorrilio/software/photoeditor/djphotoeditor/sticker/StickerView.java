/*
 * Keeps an ordered list of stickers, each positioned by its own matrix, and paints them after the
 * layout's children. A touch-down picks the topmost sticker under the finger and intercepts the
 * gesture. Later moves of that gesture translate the picked sticker. The current sticker, the last
 * touch point and the locked and constrained flags are shared between drawing and touch handling.
 */
package com.lorrilio.software.photoeditor.djphotoeditor.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

import unnamed.BaseSticker;

/**
 * A FrameLayout that draws its children, then its stickers over them, and a frame around the
 * current sticker. A one-finger drag moves the touched sticker.
 */
public class StickerView extends FrameLayout {
    /**
     * List order is drawing order: later stickers are painted over earlier ones and win hit tests.
     */
    private final ArrayList<BaseSticker> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by addSticker or by a touch-down. It becomes null when a touch lands on no sticker,
     * which hides the frame.
     */
    private BaseSticker current;
    private boolean locked, constrained;
    private OnStickerOperationListener listener;
    /**
     * Position of the previous event, used to turn each move into a delta.
     */
    private float lastX, lastY;

    /** Sticker callbacks; this view reports only onStickerAdded. */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull BaseSticker sticker);

        void onStickerClicked(@NonNull BaseSticker sticker);

        void onStickerDeleted(@NonNull BaseSticker sticker);

        void onStickerDragFinished(@NonNull BaseSticker sticker);

        void onStickerTouchedDown(@NonNull BaseSticker sticker);

        void onStickerZoomFinished(@NonNull BaseSticker sticker);

        void onStickerFlipped(@NonNull BaseSticker sticker);

        void onStickerDoubleTapped(@NonNull BaseSticker sticker);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(Color.WHITE);
    }

    /** True hides the frame around the current sticker. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** True keeps dragged stickers inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Adds the sticker in the middle of the view and makes it the current one. */
    public void addSticker(BaseSticker sticker) {
        // setTranslate replaces any earlier transform. For a 1000x800 view and a 200x100 sticker,
        // the offset is (400, 350). Before layout the view is 0x0, so the sticker lands at
        // negative coordinates.
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        current = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so every sticker appears above them.
        super.dispatchDraw(canvas);
        for (BaseSticker sticker : stickers) {
            canvas.save();
            // Concatenating the sticker's matrix lets it draw in its own box; save and restore
            // keep that matrix from leaking to the next sticker.
            canvas.concat(sticker.getMatrix());
            sticker.draw(canvas);
            canvas.restore();
        }
        if (current != null && !locked) {
            // The frame is drawn without the matrix, as the axis-aligned box computed by bounds.
            canvas.drawRect(bounds(current), framePaint);
        }
    }

    private RectF bounds(BaseSticker sticker) {
        RectF rect = new RectF(0, 0, sticker.getWidth(), sticker.getHeight());
        // mapRect yields the axis-aligned bounding box of the transformed box.
        sticker.getMatrix().mapRect(rect);
        return rect;
    }

    /** The topmost sticker under the point, or null. */
    private BaseSticker find(float x, float y) {
        // Walking from the end finds the topmost sticker first.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            BaseSticker sticker = stickers.get(i);
            Matrix inverse = new Matrix();
            sticker.getMatrix().invert(inverse);
            float[] p = {x, y};
            // Mapping the touch point through the inverse matrix puts it in the sticker's own box,
            // so a plain range check works for any transform.
            inverse.mapPoints(p);
            if (p[0] >= 0 && p[1] >= 0 && p[0] <= sticker.getWidth() && p[1] <= sticker.getHeight()) {
                return sticker;
            }
        }
        return null;
    }

    // A touch that lands on a sticker is taken from the children below it.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Every new touch replaces the selection, so tapping empty space deselects.
            current = find(event.getX(), event.getY());
            lastX = event.getX();
            lastY = event.getY();
            invalidate();
            // Returning true claims the rest of the gesture, so its later events come to
            // onTouchEvent and not to the children.
            return current != null;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (current == null) {
            return false;
        }
        // Only single-finger moves drag; other events just refresh the last position.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            float dx = event.getX() - lastX;
            float dy = event.getY() - lastY;
            if (constrained) {
                RectF rect = bounds(current);
                // Clamps the delta so the bounding box stays in view. With left 10, right 300,
                // width 400 and dx -30, the result is max(-10, min(-30, 100)) = -10.
                dx = Math.max(-rect.left, Math.min(dx, getWidth() - rect.right));
                dy = Math.max(-rect.top, Math.min(dy, getHeight() - rect.bottom));
            }
            current.getMatrix().postTranslate(dx, dy);
            invalidate();
        }
        // Updated on every event, so a gesture that changes finger count does not jump on the next
        // move.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
