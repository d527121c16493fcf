/*
 * Shows magic brush icons from drawable ids through BackgroundAdapter's bind and click hooks. A
 * tap reports its position as the magic type to the context, which must implement
 * OnMagicClickListener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

// Magic brush types shown by their drawable icons.
public class MagicAdapter extends BackgroundAdapter {

    public interface OnMagicClickListener {
        void onMagicClick(int magicType);
    }

    public MagicAdapter(Context context, ArrayList<Integer> icons) {
        super(context, icons);
    }

    /**
     * Assumes the item view is an ImageView and each item is an Integer resource id.
     */
    @Override
    protected void bind(View view, int position) {
        ((ImageView) view).setImageResource((Integer) items.get(position));
    }

    @Override
    protected void click(int position) {
        ((OnMagicClickListener) context).onMagicClick(position);
    }
}
