// Stand-in for the IronSource SDK's IronSource (interstitial ads, not served by any registry): no
// ad is ever filled; the listener hears of it on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {

    private static InterstitialListener listener;

    public static void init(Activity activity, String appKey) {
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void loadInterstitial() {
        InterstitialListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onInterstitialAdLoadFailed(noAds()));
        }
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        InterstitialListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onInterstitialAdShowFailed(noAds()));
        }
    }

    private static IronSourceError noAds() {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show");
    }
}
