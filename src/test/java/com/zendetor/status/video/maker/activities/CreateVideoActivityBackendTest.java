/*
 * Tests the filter, frame and effect tabs of CreateVideoActivity against the local server from the
 * Backend rule. openTab writes the public key and picture path into static AppConstants fields,
 * then builds the activity. It taps a menu entry and returns the fragment under that entry's tag:
 * "5" for filters, "6" for frames and "2" for effects. Tests then poll with Backend.await until
 * the tab's adapter appears or its retry button shows. One test replaces the rule's server with a
 * plain HttpServer on the same port so it can record the request paths the tabs send.
 */
package com.zendetor.status.video.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.fragments.CreateVideoMenuEffectFragment;
import com.zendetor.status.video.maker.fragments.CreateVideoMenuFilterFragment;
import com.zendetor.status.video.maker.fragments.CreateVideoMenuFrameFragment;
import com.zendetor.status.video.maker.models.EffectModel;
import com.zendetor.status.video.maker.models.FrameDataModel;
import com.zendetor.status.video.maker.utils.AppConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CreateVideoActivityBackendTest {
    /**
     * Prefix expected on every server file URL that the frame and effect lists should hold.
     */
    private static final String FILES = "http://127.0.0.1/files/";

    @Rule
    public Backend backend = new Backend();

    /** Opens the editor's video screen on a picture and taps one tab; returns the tab's fragment. */
    @SuppressWarnings("unchecked")
    private <T> T openTab(String key, int menu, String tag) {
        // These statics are shared by every test, so each call sets both before building the
        // activity; an empty key drives the no-key tests.
        AppConstants.publicKey = key;
        AppConstants.IMAGE_PATH = new File("stubs/backend-data/filters/sea.png").getAbsolutePath();
        CreateVideoActivity activity = Robolectric.setupActivity(CreateVideoActivity.class);
        activity.findViewById(menu).performClick();
        // Runs the fragment transaction the click posted, so findFragmentByTag can find the tab.
        shadowOf(Looper.getMainLooper()).idle();
        // Unchecked cast: the caller's declared type must match the fragment registered under the
        // tag.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void filterTabCachesEveryServerPictureThenShowsTheFixedList() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getDir("filterimages", 0);
        CreateVideoMenuFilterFragment tab = openTab("key", R.id.filter_menu, "5");
        Backend.await(() -> tab.filterAdaptor != null);
        // Compared as a set because File.list gives no order; exactly the server's three pictures
        // must be cached.
        assertEquals(new HashSet<>(Arrays.asList("meadow.png", "sea.png", "sunset.png")), new HashSet<>(Arrays.asList(dir.list())));
        assertEquals("None", tab.filterDataModels.get(0).name);
        // The shown list has 34 entries headed by "None", not the three server pictures.
        assertEquals(34, tab.filterAdaptor.getItemCount());
    }

    @Test
    public void filterTabWithoutKeyOffersRetryAndRetryOfflineShowsInfo() throws Exception {
        CreateVideoMenuFilterFragment tab = openTab("", R.id.filter_menu, "5");
        assertEquals(View.VISIBLE, tab.btn_retry.getVisibility());
        // With no active network, the retry sees the device as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tab.btn_retry.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        // its waiter polls until a retry with the key or leaving the screen cancels it, and holds up no other AsyncTask
        assertNull(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute().get(5, TimeUnit.SECONDS));
        // Removing the tab is the same as leaving the screen, so its waiter must end up cancelled.
        tab.getParentFragmentManager().beginTransaction().remove(tab).commitNow();
        assertTrue(tab.callFilldataAfterLoad.isCancelled());
    }

    @Test
    public void frameAndEffectTabsAskForTheVideoSize() throws Exception {
        // The rule's server is stopped to free its port for the recording server below.
        backend.server.stop();
        List<String> asked = new CopyOnWriteArrayList<>();
        // The reply is JSON whose data field is base64 of "[]", an empty list, so each tab
        // finishes at once with no items.
        byte[] empty = ("{\"data\":\"" + Base64.getEncoder().encodeToString("[]".getBytes()) + "\"}").getBytes();
        // Bound to BackendServer.HTTP_PORT so the app's requests reach this server instead.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", BackendServer.HTTP_PORT), 0);
        server.createContext("/", x -> {
            // The handler runs on the server's thread while the test reads the list, hence
            // CopyOnWriteArrayList.
            asked.add(x.getRequestURI().toString());
            x.sendResponseHeaders(200, empty.length);
            x.getResponseBody().write(empty);
            x.close();
        });
        server.start();
        try {
            // A 1080 by 1920 video must appear as size=1080x1920 in both queries.
            AppConstants.videoWidth = 1080;
            AppConstants.videoHeight = 1920;
            CreateVideoMenuFrameFragment frames = openTab("key", R.id.frame_menu, "6");
            Backend.await(() -> frames.frameAdaptor != null);
            CreateVideoMenuEffectFragment effects = openTab("key", R.id.effec_menu, "2");
            Backend.await(() -> effects.effectAdaptor != null);
            // Exactly one request per tab, in the order the tabs were opened.
            assertEquals(Arrays.asList("/api/v1/frames?size=1080x1920", "/api/v1/effects?size=1080x1920"), asked);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void frameTabOffersRetryWhileServerIsDownThenListsItsFramesAfterNoFrame() throws Exception {
        // With the server down while the tab loads, the tab shows retry; restarting the server and
        // tapping retry then loads the list.
        backend.server.stop();
        CreateVideoMenuFrameFragment tab = openTab("key", R.id.frame_menu, "6");
        Backend.await(() -> tab.btn_retry.getVisibility() == View.VISIBLE);
        backend.server.start();
        tab.btn_retry.performClick();
        Backend.await(() -> tab.frameAdaptor != null);
        String[] urls = tab.frameDataModels.stream().map(FrameDataModel::getFramePath).toArray(String[]::new);
        // The first entry's empty path is the "no frame" row; the server's frames follow in order.
        assertEquals(Arrays.asList("", FILES + "frames/gold.png", FILES + "frames/pink.png"), Arrays.asList(urls));
    }

    @Test
    public void effectTabListsServerEffectsAfterNoEffect() throws Exception {
        CreateVideoMenuEffectFragment tab = openTab("key", R.id.effec_menu, "2");
        Backend.await(() -> tab.effectAdaptor != null);
        String[] urls = tab.effectDataModels.stream().map(EffectModel::getUrl).toArray(String[]::new);
        // Likewise, an empty "no effect" row comes before the server's effects.
        assertEquals(Arrays.asList("", FILES + "effects/dot.json", FILES + "effects/ring.json"), Arrays.asList(urls));
    }

    @Test
    public void effectTabWithEmptyGateOffersRetry() {
        // With an empty key, retry is visible straight after opening and no adapter was ever made,
        // with no waiting needed.
        CreateVideoMenuEffectFragment tab = openTab("", R.id.effec_menu, "2");
        assertEquals(View.VISIBLE, tab.btn_retry_effect.getVisibility());
        assertNull(tab.effectAdaptor);
    }
}
