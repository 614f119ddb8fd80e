package com.ixvovo.ucam.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvovo.ucam.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

/**
 * Banner and interstitial ads of the ad SDK.
 */
public class AdUtils {
    /** Shown while an interstitial loads; the activity cancels it when it pauses. */
    public static Toast mLoadingToast = null;

    /** A banner added to the container; the caller loads it. */
    public static BannerView loadBanner(Activity activity, ADSize size, String appId, String posId,
            ViewGroup container) {
        BannerView banner = new BannerView(activity, size, appId, posId);
        // Added to the container at once. Nothing is loaded here.
        container.addView(banner);
        return banner;
    }

    /** Destroys the old interstitial, then loads and shows a new one. */
    public static InterstitialAD loadInterstitialAD(InterstitialAD old, Activity activity,
            String appId, String posId) {
        if (old != null) {
            // The old ad is destroyed first, so only one interstitial stays alive.
            old.destory();
        }
        if (mLoadingToast != null) {
            // The previous toast is cancelled so repeated calls do not queue loading toasts.
            mLoadingToast.cancel();
        }
        mLoadingToast = Toast.makeText(activity, R.string.text_ad_loading, Toast.LENGTH_SHORT);
        mLoadingToast.show();
        // Final so the listener can show this very ad once it arrives.
        final InterstitialAD ad = new InterstitialAD(activity, appId, posId);
        ad.setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onADReceive() {
                // Shown as soon as it is received; callers never call show themselves.
                ad.show();
            }

            @Override
            public void onNoAD(AdError error) {
            }
        });
        ad.loadAD();
        return ad;
    }
}
