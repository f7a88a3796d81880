// Stand-in for Google's ads SDK, which is not served here: no ad ever loads, so none of these
// callbacks is ever made. Only the members that the app overrides, under the names it uses.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }
}
