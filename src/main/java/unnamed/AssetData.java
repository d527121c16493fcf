/*
 * Builds the data the editor's pickers show. It decodes bitmaps from an assets folder and builds
 * fixed lists of asset paths. It also creates color-matrix filters and the magic brush icon ids.
 * Every method returns a new list on each call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;

import com.lifetechno.pubgbackgraoundchange.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

// The lists the editor's pickers show: asset images, filters and magic brush types.
public class AssetData {

    // Decodes the images in assets/folder whose names start with prefix, in name order.
    public static ArrayList<Bitmap> loadBitmaps(Context context, String folder, String prefix) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        try {
            String[] names = context.getAssets().list(folder);
            // Sorting is lexicographic, so "bg10" comes before "bg2".
            Arrays.sort(names);
            for (String name : names) {
                // Only the name's prefix is checked; the extension is not.
                if (name.startsWith(prefix)) {
                    InputStream in = context.getAssets().open(folder + "/" + name);
                    bitmaps.add(BitmapFactory.decodeStream(in));
                    in.close();
                }
            }
        } catch (IOException e) {
            // An IOException stops the scan, and the bitmaps decoded so far are still returned.
            e.printStackTrace();
        }
        return bitmaps;
    }

    public static ArrayList<AssetItem> getBackgrounds() {
        // Builds the names "Background/bg1.png" to "Background/bg8.png" without checking that they
        // exist.
        return listAssets("Background/bg", 8);
    }

    public static ArrayList<AssetItem> getStickers() {
        return listAssets("Sticker/st", 4);
    }

    private static ArrayList<AssetItem> listAssets(String prefix, int count) {
        ArrayList<AssetItem> items = new ArrayList<>();
        // Numbering starts at 1 and includes count.
        for (int i = 1; i <= count; i++) {
            items.add(new AssetItem(prefix + i + ".png"));
        }
        return items;
    }

    public static ArrayList<FilterItem> getFilters(Context context) {
        ArrayList<FilterItem> filters = new ArrayList<>();
        // An identity matrix leaves the colors unchanged.
        filters.add(new FilterItem("Original", new ColorMatrix()));
        ColorMatrix gray = new ColorMatrix();
        gray.setSaturation(0);
        filters.add(new FilterItem("Grayscale", gray));
        ColorMatrix sepia = new ColorMatrix();
        // Removes saturation first, then tints the gray by scaling the channels. A gray of 200
        // becomes R 200, G 190 and B 164.
        sepia.setSaturation(0);
        ColorMatrix tone = new ColorMatrix();
        tone.setScale(1.0f, 0.95f, 0.82f, 1.0f);
        sepia.postConcat(tone);
        filters.add(new FilterItem("Sepia", sepia));
        // Maps each color channel c to 255 - c and keeps alpha as it is.
        filters.add(new FilterItem("Invert", new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0})));
        ColorMatrix warm = new ColorMatrix();
        // Raises red by 10% and lowers blue by 15%; results clamp at 255 when the filter is
        // applied.
        warm.setScale(1.1f, 1.0f, 0.85f, 1.0f);
        filters.add(new FilterItem("Warm", warm));
        return filters;
    }

    // Icons of the magic picker: position 0 clears, 1-8 are the magic types of onMagicClick.
    public static ArrayList<Integer> getMagicItems() {
        // List order is the contract: index 0 clears, and indexes 1 to 8 must match the magic
        // types of onMagicClick.
        return new ArrayList<>(Arrays.asList(R.drawable.white, R.drawable.h1, R.drawable.bb1,
                R.drawable.stt1, R.drawable.ss1, R.drawable.f1, R.drawable.m1, R.drawable.but1, R.drawable.c1));
    }
}
