/*
 * Adds only click handling to BackgroundAdapter for asset items, passing the tapped position to
 * the context, which must implement OnStickerClickListener.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public class StickerAdapter extends BackgroundAdapter {

    public interface OnStickerClickListener {
        void onStickerClick(int pos);
    }

    public StickerAdapter(Context context, ArrayList<AssetItem> items) {
        super(context, items);
    }

    @Override
    protected void click(int position) {
        ((OnStickerClickListener) context).onStickerClick(position);
    }
}
