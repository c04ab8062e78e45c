package com.zendetor.status.video.maker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendetor.status.video.maker.device.DeviceStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start run (README): brings up the stand-ins, launches the manifest's launcher activity as a
 * new user would, follows the screens it opens, and prints what each screen holds; with native
 * graphics it also writes a PNG of each to target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The default is applied only when the property is unset, so a value passed with -D on the
        // command line takes precedence.
        if (System.getProperty("remote.config") == null) {
            System.setProperty("remote.config", "stubs/config/remote-config.properties");
        }
        BackendServer backend = new BackendServer(new File("stubs/backend-data"));
        backend.start();
        try {
            File media = new File("target/start-media");
            media.mkdirs();
            // Installed before any activity is built, with the freshly created media folder passed
            // along.
            DeviceStandIns.install(RuntimeEnvironment.getApplication(), media);
            // The package manager returns null when the package has no launcher activity, and the
            // loop below then runs zero times.
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Stops after three screens, or earlier once a screen starts nothing the walk can
            // follow.
            for (int screen = 0; screen < 3 && intent != null; screen++) {
                // A component is always present here: the launcher intent carries one, and the
                // check at the end of the loop passes on only intents that have one.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                // 100 rounds of a 20 ms sleep followed by an idle give background threads about
                // two seconds of wall time and run whatever they post to the main thread.
                for (int i = 0; i < 100; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                print(activity);
                // Takes the earliest intent this activity started and removes it from the queue;
                // an intent with no component ends the walk just as no intent does.
                Intent next = shadowOf(activity).getNextStartedActivity();
                intent = next != null && next.getComponent() != null ? next : null;
            }
        } finally {
            backend.stop();
        }
    }

    private static void print(Activity activity) throws Exception {
        System.out.println("== Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        describe(activity.getWindow().getDecorView(), "  ");
        // The most recently created dialog in the whole run, so it is printed only while it is
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- Dialog:");
            describe(dialog.getWindow().getDecorView(), "    ");
        }
        View root = activity.getWindow().getDecorView();
        // Runs only in native graphics mode and only after layout has given the decor a width,
        // because createBitmap rejects a zero size.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode")) && root.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            File png = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (picture: " + png + ")");
        }
    }

    private static void describe(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a positive id (View.NO_ID is -1) have no resource entry name to look up.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        // For example, a clickable view with text "Next" and id next prints "[button] Next
        // (next)". A clickable view with an id but no text prints "[button] next". Any other view
        // prints nothing, but its children are still visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view.isClickable() ? "[button] " : "[text] ") + ((TextView) view).getText() + (id != null ? "  (" + id + ")" : ""));
        } else if (view.isClickable() && id != null) {
            System.out.println(indent + "[button] " + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the printed list is flat rather than nested.
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
