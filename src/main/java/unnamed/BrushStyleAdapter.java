/*
 * Brush style icons, using the base adapter's layout and selection unchanged.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public class BrushStyleAdapter extends BrushSizeAdapter {

    public BrushStyleAdapter(Context context, ArrayList<Integer> icons) {
        super(context, icons);
    }
}
