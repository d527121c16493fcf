package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows the editor's photo; every filter or slider result replaces the shown bitmap.
 */
public class FilterImageView extends ImageView {

    public FilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the container it is added to, so the photo shows fitted and centred in it.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setImage(Context context, Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setFilterProgress(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
