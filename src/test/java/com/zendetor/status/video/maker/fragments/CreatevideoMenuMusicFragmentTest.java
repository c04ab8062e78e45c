/*
 * Tests the music menu fragment. decodeMusic is fed a generated WAV to check its loudness and
 * frequency-band output, and CreateVideoActivity is run from choosing a track through setting its
 * range to closing the menu. clearMusic resets the static AppConstants fields after each test,
 * because statics survive between tests in the same JVM.
 */
package com.zendetor.status.video.maker.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.activities.CreateVideoActivity;
import com.zendetor.status.video.maker.activities.SelectMusicActivity;
import com.zendetor.status.video.maker.utils.AppConstants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CreatevideoMenuMusicFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearMusic() {
        AppConstants.selectedMusicPath = "";
        AppConstants.musicPath = "";
        AppConstants.sourceBitmap = null;
        AppConstants.beatValues = new ArrayList<>();
        AppConstants.visualizerValues = new ArrayList<>();
    }

    /**
     * 1 s of silence, then 1 s of a loud 440 Hz sine: 44.1 kHz, mono, 16 bit.
     */
    static File writeWav(File file) throws Exception {
        // Two seconds at 44.1 kHz mono is 88200 samples, two bytes each.
        int n = 2 * 44100;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian while WAV fields are little-endian, so every
            // number is byte-reversed; the RIFF size is 36 header bytes plus 176400 data bytes.
            out.writeInt(Integer.reverseBytes(36 + 2 * n));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Format tag 1 (PCM), then 1 channel.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(44100));
            // Byte rate is 44100 samples times 2 bytes, and block align is 2 bytes per mono 16-bit
            // sample.
            out.writeInt(Integer.reverseBytes(2 * 44100));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(2 * n));
            for (int i = 0; i < n; i++) {
                // Amplitude 20000 stays below the 16-bit limit of 32767, so the sine never clips.
                short s = i < 44100 ? 0 : (short) (20000 * Math.sin(2 * Math.PI * 440 * i / 44100.0));
                out.writeShort(Short.reverseBytes(s));
            }
        }
        return file;
    }

    @Test
    public void beatDataFollowsLoudnessThirtyValuesASecond() throws Exception {
        ArrayList<Integer> beats = new ArrayList<>();
        ArrayList<int[]> bars = new ArrayList<>();
        CreatevideoMenuMusicFragment.decodeMusic(writeWav(folder.newFile("t.wav")).getPath(), beats, bars);

        // Two seconds at 30 values a second gives 60 entries in each list.
        assertEquals(60, beats.size());
        assertEquals(60, bars.size());
        for (int i = 0; i < 60; i++) {
            // The first 30 entries cover the silent second and must be 0; the last 30 must exceed
            // 200.
            assertTrue(i + ": " + beats.get(i), i < 30 ? beats.get(i) == 0 : beats.get(i) > 200);
        }
        // 440 Hz is bin 10 of the 1024 FFT: band 9 of 32; the silent part has no bars
        int[] silent = bars.get(10), loud = bars.get(45);
        assertEquals(CreatevideoMenuMusicFragment.BAND_COUNT, loud.length);
        assertEquals(0, silent[9]);
        assertTrue(loud[9] > 200);
        // The tone's band must stand at least 100 above the top band, showing the energy is
        // concentrated where the tone is.
        assertTrue(loud[9] > loud[31] + 100);
    }

    @Test
    public void chosenTrackPlaysAndItsRangeReachesTheActivity() throws Exception {
        String path = writeWav(folder.newFile("song.wav")).getPath();
        ActivityController<CreateVideoActivity> controller = Robolectric.buildActivity(CreateVideoActivity.class).setup();
        CreateVideoActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The music fragment is looked up by tag "1".
        CreatevideoMenuMusicFragment fragment = (CreatevideoMenuMusicFragment) activity.getSupportFragmentManager().findFragmentByTag("1");

        fragment.tv_music_tab_select.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectMusicActivity.class.getName(), picker.getComponent().getClassName());
        // what a picker row does before it finishes with RESULT_OK
        AppConstants.selectedMusicPath = path;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);

        assertEquals(path, AppConstants.musicPath);
        assertTrue(CreateVideoActivity.mediaPlayer.isPlaying());
        // Decoding runs on decodeThread, so the test joins it before reading the two 60-entry
        // lists.
        fragment.decodeThread.join();
        assertEquals(60, AppConstants.beatValues.size());
        assertEquals(60, AppConstants.visualizerValues.size());

        // The end is set first so the start can be clamped: 1950 is pulled back to 1900.
        fragment.sb_music_tab_end.setProgress(1900);
        fragment.sb_music_tab_start.setProgress(1950);
        // the start never passes the end
        assertEquals(1900, fragment.sb_music_tab_start.getProgress());
        fragment.sb_music_tab_start.setProgress(1000);
        AppConstants.sourceBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        activity.findViewById(R.id.tv_create).performClick();
        // The values match progress in milliseconds truncated to whole seconds: start 1000 gives
        // 1, end 1900 gives 1, and the duration 1 - 1 is 0.
        assertEquals(1, AppConstants.startSeconds);
        assertEquals(1, AppConstants.endSeconds);
        assertEquals(0, AppConstants.durationSeconds);

        fragment.iv_music_tab_done.performClick();
        // Idling lets the hide transaction run before isHidden is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.isHidden());
        controller.destroy();
    }
}
