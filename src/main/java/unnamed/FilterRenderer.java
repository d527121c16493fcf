/*
 * Keeps one source image and one colour matrix, and on each request renders the image through the
 * matrix into a new bitmap. setImage must be called before getFilteredBitmap, which reads the
 * image's size first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Draws an image through a colour matrix onto a new bitmap of the same size.
 */
public class FilterRenderer {
    private Bitmap image;
    private ColorMatrix filter;

    public FilterRenderer(Context context) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFilter(ColorMatrix filter) {
        this.filter = filter;
    }

    public Bitmap getFilteredBitmap() {
        // A fresh ARGB_8888 bitmap is made on each call and the source is only read, so the same
        // original can be filtered again with another matrix.
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The matrix is applied to each pixel as it is drawn, with the result drawn at the origin
        // with no scaling.
        paint.setColorFilter(new ColorMatrixColorFilter(filter));
        new Canvas(result).drawBitmap(image, 0, 0, paint);
        return result;
    }
}
