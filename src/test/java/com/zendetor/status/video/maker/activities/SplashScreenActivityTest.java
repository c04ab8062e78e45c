/*
 * Robolectric tests drive the splash activity through each launch outcome. They point the
 * "remote.config" system property either at a temporary properties file or at a path that does not
 * exist, which makes the fetch fail. Each test builds the activity and idles the main looper so
 * queued main-thread work runs. It then checks the latest dialog, the next started intent, view
 * visibility and whether the activity is finishing. tearDown clears the property after every test
 * so one test's config never reaches the next.
 */
package com.zendetor.status.video.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.utils.AppConstants;
import com.zendetor.status.video.maker.utils.PrivacyHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /**
     * The package the tests treat as this build's own: a config naming it passes the package
     * check, while any other name forces an update to that other listing.
     */
    private static final String PKG = "com.zendetor.status.video.maker";

    /**
     * The property is process-wide, so without this a later test that builds the activity directly
     * (as the no-network test does) would still read an earlier temp file.
     */
    @After
    public void tearDown() {
        System.clearProperty("remote.config");
    }

    /**
     * A null config maps to a path that cannot be read, which the failed-fetch test relies on to
     * get the "Connection Problem" dialog; any other string is written to a fresh temp file first.
     */
    private SplashScreenActivity launch(String config) throws Exception {
        if (config != null) {
            File file = File.createTempFile("remote", ".properties");
            Files.write(file.toPath(), config.getBytes());
            System.setProperty("remote.config", file.getPath());
        } else {
            System.setProperty("remote.config", "/nonexistent/remote.properties");
        }
        // setup() runs create, start and resume; the idle afterwards lets the fetch result reach
        // the UI before the caller asserts.
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Builds the properties text with a fixed public key and privacy URL. The tests assume this
     * build is version 6: config(PKG, 6, 7) forces an update because minimumversion 7 is above it,
     * config(PKG, 7, 6) only offers one, and config(PKG, 6, 6) shows neither.
     */
    private static String config(String pkg, int version, int minimum) {
        return "package=" + pkg + "\nversion=" + version + "\nminimumversion=" + minimum
                + "\npublickey=key-1\nprivacyurl=http://privacy.example/p\n";
    }

    /**
     * findViewById returns null for an id absent from the dialog's layout, so a wrong id fails
     * here with a NullPointerException rather than an assertion.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void noNetworkShowsDialogWhoseButtonsRestartTheSplash() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline before any config is read.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Each pass builds a fresh activity because the first click already finishes the previous
        // one and restarts the splash.
        for (int button : new int[]{R.id.fl_btn_reputation, R.id.iv_clearText}) {
            SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            click(ShadowDialog.getLatestDialog(), button);
            assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * The first launch with a matching config stores the public key and privacy URL, shows the
     * start button, hides the spinner and records privacy as accepted.
     */
    @Test
    public void configValuesAreStoredAndTheStartButtonShowsUntilPrivacyIsAccepted() throws Exception {
        SplashScreenActivity activity = launch(config(PKG, 6, 6));
        assertEquals("key-1", AppConstants.publicKey);
        assertEquals("http://privacy.example/p", PrivacyHelper.getPrivacyUrl(activity));
        assertEquals(View.VISIBLE, activity.ll_btn_start.getVisibility());
        assertEquals(View.GONE, activity.progress_circular.getVisibility());
        assertTrue(PrivacyHelper.isPrivacyAccepted(activity));

        // Launching again with the same config finds privacy already accepted, so the splash
        // forwards straight to MainActivity and finishes.
        activity = launch(config(PKG, 6, 6));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * The looper is idled only after stop(), so the fetch completes while the activity is stopped;
     * the start button must still be visible once it restarts and resumes.
     */
    @Test
    public void aFetchEndingWhileTheSplashIsStoppedShowsTheStartButtonOnReturn() throws Exception {
        File file = File.createTempFile("remote", ".properties");
        Files.write(file.toPath(), config(PKG, 6, 6).getBytes());
        System.setProperty("remote.config", file.getPath());
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).create().start().resume().pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        splash.restart().start().resume();
        assertEquals(View.VISIBLE, splash.get().ll_btn_start.getVisibility());
    }

    /**
     * With the config's package different from PKG, the update dialog is forced: its close button
     * is INVISIBLE, and the reputation button opens the store page for com.other.app and finishes
     * the splash.
     */
    @Test
    public void otherPackageForcesUpdateToTheConfiguredListing() throws Exception {
        SplashScreenActivity activity = launch(config("com.other.app", 6, 6));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Time To Update!", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.iv_clearText).getVisibility());
        click(dialog, R.id.fl_btn_reputation);
        assertEquals("market://details?id=com.other.app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    /**
     * minimumversion 7 above this build's 6 also forces the update, this time to PKG's own store
     * page.
     */
    @Test
    public void minimumVersionAboveThisBuildForcesUpdate() throws Exception {
        SplashScreenActivity activity = launch(config(PKG, 6, 7));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.iv_clearText).getVisibility());
        click(dialog, R.id.fl_btn_reputation);
        assertEquals("market://details?id=" + PKG, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    /**
     * A newer version with minimum 6 only offers the update: opening the store still leaves the
     * start button visible, and on a second launch the close button goes on to MainActivity.
     */
    @Test
    public void newerVersionOffersUpdateThenTheStartButton() throws Exception {
        SplashScreenActivity activity = launch(config(PKG, 7, 6));
        click(ShadowDialog.getLatestDialog(), R.id.fl_btn_reputation);
        assertEquals("market://details?id=" + PKG, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, activity.ll_btn_start.getVisibility());

        activity = launch(config(PKG, 7, 6));
        click(ShadowDialog.getLatestDialog(), R.id.iv_clearText);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The failed fetch's retry button restarts the splash activity itself.
     */
    @Test
    public void failedFetchShowsRetryDialog() throws Exception {
        SplashScreenActivity activity = launch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Connection Problem", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        click(dialog, R.id.fl_btn_reputation);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Walks the start, privacy, share and rate buttons in turn; each getNextStartedActivity call
     * consumes one intent, so the order of clicks and checks must match.
     */
    @Test
    public void buttonsStartTheirIntentsOrToast() throws Exception {
        SplashScreenActivity activity = launch(config(PKG, 6, 6));
        activity.ll_btn_start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.ll_button_privacy.performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://privacy.example/p", privacy.getDataString());

        activity.ll_button_shareus.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        // The share text has to carry the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(PKG));

        activity.ll_button_rateus.performClick();
        assertEquals("market://details?id=" + PKG, shadowOf(activity).getNextStartedActivity().getDataString());
        // With activity checking on, startActivity throws when nothing resolves the store intent,
        // so the second rate click must fall back to the error toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.ll_button_rateus.performClick();
        assertEquals("Error Occurred, Try again later.", ShadowToast.getTextOfLatestToast());

        // An empty privacy URL starts no activity and shows a toast instead.
        PrivacyHelper.setPrivacyUrl(activity, "");
        activity.ll_button_privacy.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(ShadowToast.getLatestToast());
    }
}
