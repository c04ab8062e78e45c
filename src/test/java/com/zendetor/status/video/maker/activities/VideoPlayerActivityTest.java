/*
 * Robolectric tests open the video player on small generated MP4 clips and check playback, the
 * title and size labels, view sizing by aspect ratio, and the share, home and back buttons. setUp
 * calls DeviceStandIns.install with a "device" folder under the files dir, then empties
 * FileProvider's cached roots so share URIs resolve against this test's storage. play writes a
 * one-second clip under the first external media dir's MyVideo folder and passes its path as the
 * "VideoPath" extra.
 */
package com.zendetor.status.video.maker.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.*;

import androidx.core.content.FileProvider;

import com.zendetor.status.video.maker.device.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File media = new File(app.getFilesDir(), "device");

    @Before
    public void setUp() throws Exception {
        DeviceStandIns.install(app, media);
        forgetProviderRoots();
    }

    // Each test mounts a new storage folder; FileProvider keeps the roots it first read.
    static void forgetProviderRoots() throws Exception {
        // Reads the private static "sCache" map by reflection; if androidx renames that field this
        // lookup throws NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Each clip is one second long and stamped with the same fixed modification time; only the
     * name and pixel size vary between calls.
     */
    private VideoPlayerActivity play(String name, int w, int h) throws Exception {
        File video = TestMedia.video(new File(app.getExternalMediaDirs()[0], "MyVideo/" + name), w, h, 1, 1_600_000_000_000L);
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("VideoPath", video.getPath());
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playsItsVideoShowsNameAndSizeAndFitsTheViewToTheVideosShape() throws Exception {
        // Sizing rules traced for a 320 px wide screen: square fills width by screen height, a
        // 64x32 clip gives 320x160, and a 32x64 clip loses 40 percent of the width, 320 - 128 =
        // 192, with height 2*320 - 256 = 384.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        VideoPlayerActivity square = play("square.mp4", 32, 32);
        File video = new File(square.videoPath);
        assertEquals(video.getPath(), shadowOf(square.vv_player).getVideoPath());
        assertTrue(square.vv_player.isPlaying());
        assertEquals("square.mp4", square.tv_title.getText().toString());
        // Size text is bytes divided by 1048576 with one decimal, e.g. 1572864 bytes shows "1.5
        // MB".
        assertEquals(String.format("%.1f", video.length() / 1048576f) + " MB", square.tv_size.getText().toString());
        assertEquals(width + "x" + app.getResources().getDisplayMetrics().heightPixels, size(square));
        assertEquals(width + "x" + width / 2, size(play("wide.mp4", 64, 32)));
        assertEquals((width - width * 40 / 100) + "x" + (2 * width - 2 * width * 40 / 100), size(play("tall.mp4", 32, 64)));
    }

    /**
     * Opens the share's EXTRA_STREAM URI through the content resolver and compares every byte with
     * the file, proving the URI maps back to that video.
     */
    static void assertOpens(Intent share, File video) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }
    }

    private static String size(VideoPlayerActivity player) {
        ViewGroup.LayoutParams params = player.vv_player.getLayoutParams();
        return params.width + "x" + params.height;
    }

    @Test
    public void buttonsTogglePlayShareGoHomeAndBack() throws Exception {
        // cv_rw_1 toggles playback: the first click pauses, the second resumes.
        VideoPlayerActivity player = play("clip.mp4", 32, 32);
        player.cv_rw_1.performClick();
        assertFalse(player.vv_player.isPlaying());
        player.cv_rw_1.performClick();
        assertTrue(player.vv_player.isPlaying());

        // The generic share goes through a chooser whose wrapped intent carries the stream.
        player.cl_share.performClick();
        Intent chooser = MainActivityTest.next(player);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertOpens(chooser.getParcelableExtra(Intent.EXTRA_INTENT), new File(player.videoPath));
        View[] apps = {player.cv_share_1, player.cv_share_2, player.cv_share_3, player.cv_share_4,
                player.cv_share_5, player.cv_share_6, player.cv_share_7, player.cv_share_8};
        String[] packages = {"com.instagram.android", "com.whatsapp", "com.facebook.katana", "com.twitter.android",
                "com.snapchat.android", "com.linkedin.android", "com.google.android.youtube", "com.skype.raider"};
        // apps[i] pairs with packages[i], so both arrays must keep the same order and length of
        // eight.
        for (int i = 0; i < apps.length; i++) {
            apps[i].performClick();
            Intent share = MainActivityTest.next(player).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(packages[i], share.getPackage());
            assertOpens(share, new File(player.videoPath));
        }

        player.cl_home.performClick();
        Intent home = MainActivityTest.next(player);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent must carry exactly CLEAR_TASK and NEW_TASK, with no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
