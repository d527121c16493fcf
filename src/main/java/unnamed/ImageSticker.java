/*
 * A sticker that draws a Drawable at its intrinsic size and reports that size as its box.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ImageSticker extends BaseSticker {
    private final Drawable drawable;

    public ImageSticker(Drawable drawable) {
        this.drawable = drawable;
        // drawable is assigned first because getWidth and getHeight read it. A drawable with no
        // intrinsic size reports -1, which gives empty bounds.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }
}
