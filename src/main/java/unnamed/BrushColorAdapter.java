package unnamed;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

// Each entry tinted in the colour BrushDrawView.setPaintColor gives its position.
public class BrushColorAdapter extends BrushSizeAdapter {

    public BrushColorAdapter(Context context, ArrayList<Integer> icons) {
        super(context, icons);
    }

    @Override
    protected void tint(ImageView view, int position) {
        view.setColorFilter(BrushDrawView.COLORS[position]);
    }
}
