package unnamed;

import android.graphics.Bitmap;

/**
 * Box blur on the CPU: one horizontal and one vertical pass over the pixels, edges clamped.
 * The source bitmap is only read.
 */
public class BlurFilter {
    private final Bitmap source;
    private int radius;

    public BlurFilter(Bitmap source) {
        this.source = source;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public Bitmap getBlurredBitmap() {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] rows = new int[w * h];
            blurLines(pixels, rows, w, h, 1, w);
            blurLines(rows, pixels, h, w, w, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    // Each output pixel is the mean of the 2 * radius + 1 pixels around it along its line,
    // kept as a running sum per channel.
    private void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[start + clamp(i, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (sum[0] / size) << 24 | (sum[1] / size) << 16 | (sum[2] / size) << 8 | sum[3] / size;
                add(sum, in[start + clamp(i + radius + 1, length) * step], 1);
                add(sum, in[start + clamp(i - radius, length) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xFF);
        sum[2] += sign * ((color >> 8) & 0xFF);
        sum[3] += sign * (color & 0xFF);
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }
}
