/*
 * Robolectric checks of the banner area on two screens: the eraser screen and the editor. When a
 * network is active, the area is visible and an unfilled ad view is its first child. When there is
 * no active network, the area is GONE and has no children. Each screen is started on a small red
 * PNG written by TestPhotos.
 */
package com.lorrilio.software.photoeditor.djphotoeditor.activities;

import static com.lorrilio.software.photoeditor.djphotoeditor.activities.TestPhotos.solid;
import static com.lorrilio.software.photoeditor.djphotoeditor.activities.TestPhotos.startEditor;
import static com.lorrilio.software.photoeditor.djphotoeditor.activities.TestPhotos.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.lifetechno.pubgbackgraoundchange.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {

    /**
     * The "image" extra carries the path of the written file, and setup runs the activity through
     * create, start and resume.
     */
    private Activity eraser() throws Exception {
        Intent intent = new Intent().putExtra("image", write("ad.png", solid(40, 40, Color.RED)).getPath());
        return Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
    }

    // Ads on both screens: with a network the banner goes in through the stand-in, which never fills it.
    @Test
    public void bannerIsAddedOnlineAndNothingShows() throws Exception {
        // Each array element starts a new activity, and both reuse the same file name.
        for (Activity activity : new Activity[]{eraser(), startEditor(write("ad.png", solid(40, 40, Color.RED)))}) {
            assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerLayout).getVisibility());
            LinearLayout container = activity.findViewById(R.id.banner_container);
            assertTrue(container.getChildAt(0) instanceof AdView);
            // A height of 0 shows the ad view was added but never laid out with content.
            assertEquals(0, container.getChildAt(0).getHeight());
        }
    }

    // Without a connected network AdPolicy keeps the banner area hidden.
    @Test
    public void bannerIsHiddenOffline() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info makes the device look offline. It is set before the activities are
        // built because they read it during setup.
        shadowOf(manager).setActiveNetworkInfo(null);
        for (Activity activity : new Activity[]{eraser(), startEditor(write("ad.png", solid(40, 40, Color.RED)))}) {
            assertEquals(View.GONE, activity.findViewById(R.id.bannerLayout).getVisibility());
            assertEquals(0, ((LinearLayout) activity.findViewById(R.id.banner_container)).getChildCount());
        }
    }
}
