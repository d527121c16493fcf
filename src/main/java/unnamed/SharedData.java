package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

// Static fields the screens use to hand data to each other.
public class SharedData {
    public static ArrayList<RgbColor> temperatureColors = new ArrayList<>();
    public static String imagePath;
    public static Bitmap resultBitmap;
    public static String selectedSource;
    public static LabelSticker textSticker;
}
