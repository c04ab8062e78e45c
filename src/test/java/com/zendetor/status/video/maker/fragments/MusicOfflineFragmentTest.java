/*
 * Builds the music picker under Robolectric over audio files written to the app's files folder
 * before the activity exists, and checks its offline tab through the adaptor's items and the
 * laid-out rows. One test follows a whole session: listing, search, the play toggle, then picking
 * a row, which must store the path, return RESULT_OK and finish. The other checks search after the
 * activity is recreated.
 */
package com.zendetor.status.video.maker.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;
import android.view.View;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.activities.SelectMusicActivity;
import com.zendetor.status.video.maker.adaptors.SelectmusicAdaptor;
import com.zendetor.status.video.maker.device.*;
import com.zendetor.status.video.maker.models.MusicItem;
import com.zendetor.status.video.maker.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicOfflineFragmentTest {

    /**
     * Flattens the items to "title time;" each, e.g. "Beat.mp3 00:00:02;", so order, filtering and
     * durations compare as one string; an empty adaptor gives "".
     */
    private static String rows(SelectmusicAdaptor adaptor) {
        String rows = "";
        for (MusicItem item : adaptor.arrayList) {
            rows += item.getTitle() + " " + item.getTime() + ";";
        }
        return rows;
    }

    @Test
    public void listsMp3AndWavFilesSearchesPlaysAndReturnsTheChosenPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File music = new File(app.getFilesDir(), "device/Music");
        File beat = TestMedia.audio(new File(music, "Beat.mp3"), 2000);
        TestMedia.audio(new File(music, "calm.wav"), 1000);
        // The .m4a file must stay out of the list, which shows only the .mp3 and .wav files.
        TestMedia.audio(new File(music, "voice.m4a"), 1000);
        DeviceStandIns.install(app, music.getParentFile());
        SelectMusicActivity activity = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        MusicOfflineFragment offline = activity.musicOfflineFragment;
        assertEquals("Beat.mp3 00:00:02;calm.wav 00:00:01;", rows(offline.selectmusicAdaptor));

        // Mixed case still matches Beat.mp3, so the filter ignores case.
        activity.et_search.setText("bEAT");
        assertEquals("Beat.mp3 00:00:02;", rows(offline.selectmusicAdaptor));
        activity.et_search.setText("");
        assertEquals(2, offline.selectmusicAdaptor.getItemCount());

        // Lets the main looper run its pending work so the RecyclerView has laid-out child rows to
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = offline.rv_offlinemusiclist.getChildAt(0);
        View play = row.findViewById(R.id.play_button);
        play.performClick();
        assertTrue(offline.mediaPlayer.isPlaying());
        play.performClick();
        assertFalse(offline.mediaPlayer.isPlaying());
        play.performClick();
        assertTrue(offline.mediaPlayer.isPlaying());

        // Row 0 is Beat.mp3, first in the unfiltered list above, so its path is the one expected.
        row.findViewById(R.id.cl_selectmusic).performClick();
        assertEquals(beat.getPath(), AppConstants.selectedMusicPath);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchFiltersTheShownPageAfterRecreation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File music = new File(app.getFilesDir(), "device/Music");
        TestMedia.audio(new File(music, "calm.wav"), 1000);
        TestMedia.audio(new File(music, "Beat.mp3"), 1000);
        DeviceStandIns.install(app, music.getParentFile());
        // get() after recreate() returns the rebuilt activity, so its own fragment and search
        // field are the ones used.
        SelectMusicActivity activity = Robolectric.buildActivity(SelectMusicActivity.class).setup().recreate().get();
        activity.et_search.setText("calm");
        assertEquals("calm.wav 00:00:01;", rows(activity.musicOfflineFragment.selectmusicAdaptor));
    }
}
