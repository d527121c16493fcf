/*
 * Makes one image tile per item. It decodes the tile's asset image each time the tile is bound. A
 * click passes the tile's current adapter position to the hosting activity. Subclasses override
 * createItemView, bind and click to change the tile view, its content and the callback, while the
 * holder and click wiring stay shared.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

// Tiles of asset images; a click calls back the activity with the position.
// StickerAdapter, MagicAdapter and FilterAdapter reuse it with their own view, image and callback.
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.Holder> {

    public interface OnBackgroundClickListener {
        void onBackgroundClick(int pos);
    }

    // The activity, which implements the click interface.
    protected Context context;
    /**
     * Typed loosely so that subclasses can hold their own item types; this class's bind casts the
     * items to AssetItem.
     */
    protected ArrayList<?> items;

    public BackgroundAdapter(Context context, ArrayList<?> items) {
        this.context = context;
        this.items = items;
    }

    protected View createItemView() {
        // A 60 dp square tile; at density 2 it is 120 px.
        int size = (int) (60 * context.getResources().getDisplayMetrics().density);
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(4, 4, 4, 4);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    protected void bind(View view, int position) {
        try {
            // The asset is decoded again on every bind, including when a recycled tile scrolls
            // back.
            InputStream in = context.getAssets().open(((AssetItem) items.get(position)).getSource());
            ((ImageView) view).setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            // On failure the image is not replaced, so a recycled tile keeps the picture from its
            // previous binding.
            e.printStackTrace();
        }
    }

    /**
     * Requires the context to implement OnBackgroundClickListener; otherwise the cast throws a
     * ClassCastException on click.
     */
    protected void click(int position) {
        ((OnBackgroundClickListener) context).onBackgroundClick(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(createItemView());
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        bind(holder.itemView, position);
        // The listener is set again on each bind, replacing the one a recycled view had.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, so it stays correct after items move. It can
                // be NO_POSITION (-1) while the adapter is updating.
                click(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
