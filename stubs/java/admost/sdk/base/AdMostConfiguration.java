// Stand-in for the AdMost SDK's AdMostConfiguration (not served by any registry): holds the app id.
package admost.sdk.base;

import android.app.Activity;

public class AdMostConfiguration {

    public final String appId;

    AdMostConfiguration(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private final String appId;

        public Builder(Activity activity, String appId) {
            this.appId = appId;
        }

        public AdMostConfiguration build() {
            return new AdMostConfiguration(appId);
        }
    }
}
