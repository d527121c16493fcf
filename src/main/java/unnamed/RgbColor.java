/*
 * Immutable red, green and blue values. SharedData keeps a list of them as temperature colours,
 * and no range is checked here.
 */
package unnamed;

public class RgbColor {
    private final int red, green, blue;

    public RgbColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
