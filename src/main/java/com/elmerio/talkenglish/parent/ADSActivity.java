/*
 * Shows AdMob banner and interstitial ads in an activity, unless the stored boolean under
 * Config.ITEM_SKU is true or the device is offline. loadADS starts an interstitial load, and its
 * callback stores the ad in mInterstitialAd. showInterstitialAd later shows that ad or, when none
 * is ready, starts a new load so a later call can show one. The banner is sized to the screen
 * width and destroyed along with the activity.
 */
package com.elmerio.talkenglish.parent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.elmerio.talkenglish.common.Config;
import com.elmerio.talkenglish.util.Connectivity;
import com.elmerio.talkenglish.util.StorageUtil;

@SuppressWarnings("ALL")
public class ADSActivity extends AppCompatActivity {

    protected static String TAG = ADSActivity.class.getName();
    /**
     * Banner built by admobBanner and kept so onDestroy can destroy it; it stays null until a
     * banner is built.
     */
    private AdView mAdView;
    /**
     * Ready interstitial: set when a load succeeds, cleared when a load fails or the ad appears,
     * so null means nothing can be shown yet.
     */
    private InterstitialAd mInterstitialAd;

    protected void loadADS(final Context context) {
        admobCreateOrLoadInterstitial(context);
    }

    /**
     * Builds a fresh adaptive banner, starts its load and puts it into adsView in place of any
     * earlier children. Any exception is swallowed, so a failure leaves the container as it was.
     */
    @SuppressLint("MissingPermission")
    protected void admobBanner(final Context context, final LinearLayout adsView) {
        try {
            // The flag is read through this activity, not through the passed context.
            if (!(boolean) StorageUtil.loadBool(this, Config.ITEM_SKU, false) && Connectivity.isConnected(context)) {

                mAdView = new AdView(context);
                mAdView.setAdSize(getAdSize());
                mAdView.setAdUnitId(Config.ADMOB_BANNER_ADS_ID);

                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The container is revealed only after a successful load, so a failed
                        // request never makes it visible here.
                        adsView.setVisibility(View.VISIBLE);
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                // Old children are cleared so repeated calls leave only the newest banner in the
                // container.
                adsView.removeAllViews();
                adsView.addView(mAdView);

            }
        } catch (Exception e) {
        }
    }

    /**
     * The load is asynchronous: mInterstitialAd keeps its old value until one of the callbacks
     * below runs.
     */
    protected void admobCreateOrLoadInterstitial(final Context context) {
        try {
            if (!(boolean) StorageUtil.loadBool(this, Config.ITEM_SKU, false) && Connectivity.isConnected(context)) {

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
                        // Clearing on failure makes the next showInterstitialAd call start another
                        // load instead of showing.
                        mInterstitialAd = null;
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * A call that finds no ready ad shows nothing and only starts a load, so the first eligible
     * call usually shows no ad.
     */
    protected void showInterstitialAd() {
        if ((boolean) StorageUtil.loadBool(this, Config.ITEM_SKU, false) || !Connectivity.isConnected(this.getBaseContext())) {
            return;
        }

        if (mInterstitialAd != null) {

            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    // Cleared as soon as the ad appears so the same ad is never shown twice; the
                    // next call then loads a new one.
                    mInterstitialAd = null;
                }
            });

            mInterstitialAd.show(this);
        } else {
            admobCreateOrLoadInterstitial(this);
        }
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Width in dp is pixel width divided by density, truncated: 1080 px at density 2.75 gives
        // 392.7, so 392.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity's own teardown.
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }
}
