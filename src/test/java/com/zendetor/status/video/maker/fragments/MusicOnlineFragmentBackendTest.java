/*
 * Opens the music picker under Robolectric with the Backend rule in place and reads the online
 * tab's rows by binding fresh view holders. Before asserting, each check waits through
 * Backend.await for the adaptor or dialog state it needs. The tests cover listing and search,
 * retry after a failed fetch, and the loading dialog around playback.
 */
package com.zendetor.status.video.maker.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.zendetor.status.video.maker.activities.SelectMusicActivity;
import com.zendetor.status.video.maker.adaptors.SelectMusicOnlineAdaptor;
import com.zendetor.status.video.maker.device.DeviceStandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MusicOnlineFragmentBackendTest {
    @Rule
    public Backend backend = new Backend();

    private SelectMusicActivity picker;

    /**
     * Keeps the activity in picker so the tests can type into its search field.
     */
    private MusicOnlineFragment open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app, app.getFilesDir());
        picker = Robolectric.setupActivity(SelectMusicActivity.class);
        return picker.musicOnlineFragment;
    }

    /** Binds each row of the tab's list; with play pressed on the row "play" (or -1). */
    private static List<String> rows(MusicOnlineFragment tab, int play) {
        SelectMusicOnlineAdaptor adaptor = (SelectMusicOnlineAdaptor) tab.rv_onlinemusiclist.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adaptor.getItemCount(); i++) {
            // A new holder is created and bound by hand for each position, so every item is read
            // whether or not the RecyclerView has laid it out.
            SelectMusicOnlineAdaptor.MyViewHolder row = adaptor.onCreateViewHolder(tab.rv_onlinemusiclist, 0);
            adaptor.onBindViewHolder(row, i);
            rows.add(row.title.getText() + " " + row.time.getText());
            // The click comes after the bind, so the button acts on item i; -1 never matches, and
            // then nothing is pressed.
            if (i == play) row.play_button.performClick();
        }
        return rows;
    }

    @Test
    public void listsServerTracksWithTitleAndDurationAndSearchFiltersBothWays() throws Exception {
        MusicOnlineFragment tab = open();
        Backend.await(() -> tab.selectMusicOnlineAdaptor != null);
        List<String> all = Arrays.asList("Quick Beat 00:00:03", "Soft Hum 00:00:02");
        assertEquals(all, rows(tab, -1));
        picker.et_search.setText("HUM");
        assertEquals(Arrays.asList("Soft Hum 00:00:02"), rows(tab, -1));
        picker.et_search.setText("");
        assertEquals(all, rows(tab, -1));
    }

    @Test
    public void failedFetchOffersRetryAndRetryLoadsTheList() throws Exception {
        // Stopping the server before open() makes the first fetch fail; it must be started again
        // before the retry click, or the retry fails too.
        backend.server.stop();
        MusicOnlineFragment tab = open();
        Backend.await(() -> tab.button_retry_online.getVisibility() == View.VISIBLE);
        backend.server.start();
        tab.button_retry_online.performClick();
        Backend.await(() -> tab.selectMusicOnlineAdaptor != null);
        assertEquals(2, tab.selectMusicOnlineAdaptor.getItemCount());
    }

    @Test
    public void playShowsTheLoadingDialogUntilTheTrackIsPrepared() throws Exception {
        MusicOnlineFragment tab = open();
        Backend.await(() -> tab.selectMusicOnlineAdaptor != null);
        // Pressing play on row 1 must show the dialog at once, before the track is prepared.
        rows(tab, 1);
        assertTrue(tab.mDialog.isShowing());
        Backend.await(() -> !tab.mDialog.isShowing());
        assertTrue(tab.mediaPlayer.isPlaying());
        // a track that cannot be loaded closes the dialog
        tab.selectMusicOnlineAdaptor.arrayList.get(0).path = "http://127.0.0.1/files/music/none.wav";
        rows(tab, 0);
        assertFalse(tab.mDialog.isShowing());
    }
}
