// Stand-in for the ad service's SDK, which is not rebuilt here: there is no ad server, so no ad ever loads.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
