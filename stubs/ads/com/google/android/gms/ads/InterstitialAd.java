// Stand-in for Google's ads SDK, which is not served here: an interstitial that never becomes
// ready, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * Fetches nothing and never calls the listener, unlike the SDK.
     */
    public void loadAd(AdRequest adRequest) {
    }

    /** Whether the ad is ready to show: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad; it is never ready, so there is nothing to show. */
    public void show() {
    }
}
