// Stand-in for Google's ads SDK, which is not served here: the banner size the app asks for.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /** An adaptive banner size for the given width in dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Ignores the width, unlike the SDK, which sizes the banner from it.
        return new AdSize();
    }
}
