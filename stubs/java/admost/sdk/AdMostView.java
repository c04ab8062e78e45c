// Stand-in for the AdMost SDK's AdMostView (banner/native ad, not served by any registry): no ad is
// ever filled, so load() reports onFail with a no-fill code on the main thread.
package admost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import admost.sdk.listener.AdMostViewListener;

public class AdMostView {

    private static final int AD_ERROR_NO_FILL = 400;

    private final AdMostViewListener listener;

    /** The real fourth parameter is an AdMostViewBinder; every caller passes null. */
    public AdMostView(Activity activity, String zoneId, AdMostViewListener listener, Object binder) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFail(AD_ERROR_NO_FILL));
    }
}
