/*
 * Lists filter items as 60 dp square tiles that show each filter's name in white. It overrides
 * BackgroundAdapter's hooks for making, binding and clicking an item, and a tap hands the position
 * to the context given at construction.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

// Filters shown by name.
public class FilterAdapter extends BackgroundAdapter {

    /**
     * click casts the context to this interface, so a context that does not implement it throws
     * ClassCastException on the first tap.
     */
    public interface OnFilterClickListener {
        void onFilterClick(int pos);
    }

    public FilterAdapter(Context context, ArrayList<FilterItem> filters) {
        super(context, filters);
    }

    @Override
    protected View createItemView() {
        // 60 dp in pixels: at density 1.5 the tile is 90 px square.
        int size = (int) (60 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        return view;
    }

    @Override
    protected void bind(View view, int position) {
        ((TextView) view).setText(((FilterItem) items.get(position)).getName());
    }

    @Override
    protected void click(int position) {
        ((OnFilterClickListener) context).onFilterClick(position);
    }
}
