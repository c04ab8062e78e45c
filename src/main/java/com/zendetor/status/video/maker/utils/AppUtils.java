/*
 * Static helpers for the screens: dp-to-pixel conversion, permission checks, duration text, PNG
 * saving, a connectivity check, the no-internet dialog and Base64 decoding of server data. Each
 * call stands alone, and only checkConnection leaves state behind, in AppConstants.isOnline.
 */
package com.zendetor.status.video.maker.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zendetor.status.video.maker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Small helpers shared by the screens.
 */
public class AppUtils {

    /**
     * Uses the system display density and rounds, so dp(12) at density 2.75 gives 33 px.
     */
    public static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns how many of the permissions are not granted, so 0 means all are granted.
     */
    public static int checkPermissions(String[] permissions, Activity activity) {
        int denied = 0;
        for (String permission : permissions) {
            // Counts each denied permission, so a caller can skip the request when the result is
            // 0.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied++;
            }
        }
        return denied;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Milliseconds to mm:ss, e.g. "65000" gives 01:05. A null or non-numeric value gives "".
     */
    public static String formatDuration(String duration) {
        try {
            long ms = Long.parseLong(duration);
            // Minutes are not taken modulo 60, so 3,600,000 ms shows as 60:00 and hours never
            // appear.
            return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(ms), TimeUnit.MILLISECONDS.toSeconds(ms) % 60);
        } catch (Exception e) {
            return "";
        }
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        // Creates any missing parent folders before the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect. Write failures are printed
            // and not passed to the caller.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Callers read AppConstants.isOnline afterwards, so this must run first to get a fresh
        // value. No active network counts as offline.
        AppConstants.isOnline = info != null && info.isConnected();
    }

    public static void showNoInternet(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText("No Internet");
        ((TextView) dialog.findViewById(R.id.tv_desc)).setText("Please check your connection and try again");
        ((TextView) dialog.findViewById(R.id.tv_btn_reputation)).setText("OK");
        // The button and the close icon both just dismiss the dialog.
        View.OnClickListener dismiss = v -> dialog.dismiss();
        dialog.findViewById(R.id.fl_btn_reputation).setOnClickListener(dismiss);
        dialog.findViewById(R.id.iv_clearText).setOnClickListener(dismiss);
        dialog.show();
    }

    /**
     * The servers' data field is Base64 of the JSON text.
     */
    public static String decodeResponse(String data) {
        // Base64.DEFAULT accepts line breaks in the input. Text that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
