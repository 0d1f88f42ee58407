/*
 * Loads and shows AdMob interstitial ads from a fragment, skipping all work when the stored
 * Config.ITEM_SKU flag is true or there is no connection. createOrLoadInterstitialAd fills
 * mInterstitialAd through an asynchronous callback. showInterstitialAd either shows that ad and
 * drops it, or starts a load when none is ready.
 */
package com.elmerio.talkenglish.parent;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.elmerio.talkenglish.common.Config;
import com.elmerio.talkenglish.database.KEYConstants;
import com.elmerio.talkenglish.util.Connectivity;
import com.elmerio.talkenglish.util.StorageUtil;

@SuppressWarnings("ALL")
public class ADSFragment extends Fragment implements KEYConstants {

    protected static String TAG = ADSFragment.class.getName();
    private AdView mAdView;
    /**
     * Ready interstitial; null until a load succeeds, after a failed load, or after the ad is
     * shown.
     */
    private InterstitialAd mInterstitialAd;

    protected void loadADS(final Context context) {
        createOrLoadInterstitialAd(context);
    }

    protected void createOrLoadInterstitialAd(Context context) {

        try {
            // Here the flag is read through the passed context, not through the fragment.
            if (!(boolean) StorageUtil.loadBool(context, Config.ITEM_SKU, false) && Connectivity.isConnected(context)) {

                AdRequest adRequest = new AdRequest.Builder().build();

                // prepare an interstitial ad.
                InterstitialAd.load(context, Config.ADMOB_INTER_ADS_ID, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failed load leaves nothing to show, so the next showInterstitialAd
                        // call loads again.
                        mInterstitialAd = null;
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * The ad is shown on the given activity, while the flag and connection checks use the
     * fragment's own host and context.
     */
    protected void showInterstitialAd(Activity activity) {
        if ((boolean) StorageUtil.loadBool(getActivity(), Config.ITEM_SKU, false) || !Connectivity.isConnected(getContext()))
            return;

        // Show an ad only about 70% of the time.
        if (Math.random() >= 0.7)
            return;

        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
            // Each ad is shown once; the next call loads a fresh one.
            mInterstitialAd = null;
        } else {
            // The load uses the host activity; an ad loaded now can only appear on a later call.
            createOrLoadInterstitialAd(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any banner is destroyed after the view teardown.
        if (mAdView != null) mAdView.destroy();
    }
}
