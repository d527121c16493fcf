package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Something a StickerView draws over its children. The matrix places the sticker's
 * (0, 0, width, height) box in the view.
 */
public abstract class BaseSticker {
    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    // Draws the sticker in its own (0, 0, width, height) box; StickerView applies the matrix.
    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();
}
