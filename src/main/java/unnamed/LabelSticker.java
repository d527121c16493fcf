/*
 * A sticker that draws one fixed line of text in black, with its box taken from the text's
 * measured pixel bounds.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A line of text drawn with a Paint; its box is the text's measured bounds.
 */
public class LabelSticker extends BaseSticker {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public LabelSticker(Context context, String text) {
        this.text = text;
        paint.setColor(Color.BLACK);
        // 32 scaled by density: 64 px at density 2.
        paint.setTextSize(32 * context.getResources().getDisplayMetrics().density);
        // Measured once, which is enough because the text and paint never change after this.
        paint.getTextBounds(text, 0, text.length(), bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        // bounds are relative to the baseline, with top negative. For example, top -40 and left 2
        // put the baseline at y 40 and shift left by 2, so the glyphs' top-left corner lands at
        // (0, 0).
        canvas.drawText(text, -bounds.left, -bounds.top, paint);
    }

    @Override
    public int getWidth() {
        return bounds.width();
    }

    @Override
    public int getHeight() {
        return bounds.height();
    }
}
