/*
 * Eraser size icons, using the base adapter's layout and selection unchanged.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public class EraserSizeAdapter extends BrushSizeAdapter {

    public EraserSizeAdapter(Context context, ArrayList<Integer> icons) {
        super(context, icons);
    }
}
