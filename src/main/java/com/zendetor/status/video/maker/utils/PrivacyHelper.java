/*
 * Stores the privacy page URL and the accepted flag in the app's private "privacy" preferences, so
 * both survive restarts. Writes use apply, which saves in the background.
 */
package com.zendetor.status.video.maker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the privacy URL and whether privacy was accepted, per app, so they outlive the splash.
 */
public class PrivacyHelper {
    private static final String PREFS = "privacy";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setPrivacyUrl(Context context, String url) {
        prefs(context).edit().putString("privacy_url", url).apply();
    }

    public static String getPrivacyUrl(Context context) {
        // Empty until setPrivacyUrl has been called.
        return prefs(context).getString("privacy_url", "");
    }

    public static boolean isPrivacyAccepted(Context context) {
        // False until acceptPrivacy; nothing in this class sets it back.
        return prefs(context).getBoolean("privacy_accepted", false);
    }

    public static void acceptPrivacy(Context context) {
        prefs(context).edit().putBoolean("privacy_accepted", true).apply();
    }
}
