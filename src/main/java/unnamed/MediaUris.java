package unnamed;

import android.net.Uri;
import android.provider.MediaStore;

public class MediaUris {
    // The media store table the camera path falls back to when external storage is not mounted.
    public static final Uri captureUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
}
