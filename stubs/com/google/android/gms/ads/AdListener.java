/*
 * Stand-in for the Google Mobile Ads SDK (not served by the registry), holding only the members
 * that ADSActivity and ADSFragment call. Loads answer at once without a network, and nothing of
 * its own is ever shown.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
