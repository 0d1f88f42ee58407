/*
 * Stand-in for the Google Mobile Ads SDK (not served by the registry), holding only the members
 * that ADSActivity and ADSFragment call. Loads answer at once without a network, and nothing of
 * its own is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Ignores width, unlike the SDK's adaptive sizing.
        return new AdSize();
    }
}
