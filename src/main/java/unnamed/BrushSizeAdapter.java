/*
 * Serves a list of drawable resource ids as image rows 48 dp wide that fill the parent's height,
 * with the selected row on a grey background and all other rows transparent. Each getView call
 * builds a fresh row and then calls tint as its last step, so subclasses can change a row's look
 * by overriding that one hook.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

// A row of drawable icons with the chosen one marked; the other brush lists extend it.
public class BrushSizeAdapter extends BaseAdapter {
    protected Context context;
    protected ArrayList<Integer> icons;
    /**
     * -1 matches no row, so until a position is set every row is transparent.
     */
    private int selectedPosition = -1;

    public BrushSizeAdapter(Context context, ArrayList<Integer> icons) {
        this.context = context;
        this.icons = icons;
    }

    /**
     * Only stores the index; rows show the new selection the next time getView builds them.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 48 dp in pixels: at density 2 this is 96 px wide with 12 px padding.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        // convertView is not reused, so every call makes a new view.
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setPadding(size / 8, size / 8, size / 8, size / 8);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setImageResource(icons.get(position));
        view.setBackgroundColor(position == selectedPosition ? Color.GRAY : Color.TRANSPARENT);
        tint(view, position);
        return view;
    }

    /**
     * No-op by default, so rows keep the icon's own colours unless a subclass overrides this.
     */
    protected void tint(ImageView view, int position) {
    }
}
