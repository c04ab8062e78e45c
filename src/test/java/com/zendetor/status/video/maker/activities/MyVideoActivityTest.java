/*
 * Robolectric tests of MyVideoActivity's list of saved videos on a simulated device. The first
 * test fills the MyVideo folder and checks that the list shows only the readable videos, newest
 * first, with size and length, and that play, share and confirmed delete work. The second checks
 * the storage permission request and what a refusal leads to.
 */
package com.zendetor.status.video.maker.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.adaptors.MyVideoAdaptor;
import com.zendetor.status.video.maker.device.*;
import com.zendetor.status.video.maker.utils.AppConstants;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void setUp() throws Exception {
        DeviceStandIns.install(app, new File(app.getFilesDir(), "device"));
        dir = new File(app.getExternalMediaDirs()[0], "MyVideo");
        // MY_VIDEO_DIR is static, so each test points it at this folder, with a trailing slash.
        AppConstants.MY_VIDEO_DIR = dir.getPath() + "/";
        VideoPlayerActivityTest.forgetProviderRoots();
    }

    @Test
    public void listsEveryVideoNewestFirstAndPlaysSharesAndDeletes() throws Exception {
        // old lasts two seconds and new one second, while bad is a one-byte file dated between
        // them that makes the metadata retriever throw; the list shows two rows, so the unreadable
        // file is left out.
        TestMedia.video(new File(dir, "old.mp4"), 32, 32, 2, 1_600_000_000_000L);
        File recent = TestMedia.video(new File(dir, "new.mp4"), 32, 32, 1, 1_600_000_100_000L);
        File bad = new File(dir, "bad.mp4");
        Files.write(bad.toPath(), new byte[1]);
        bad.setLastModified(1_600_000_050_000L);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad.getPath()), new IllegalArgumentException());
        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        MainActivityTest.idle();
        RecyclerView list = activity.findViewById(R.id.rv_myvideolist);
        assertEquals(2, list.getAdapter().getItemCount());
        MyVideoAdaptor.MyViewHolder row = (MyVideoAdaptor.MyViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("new.mp4", row.tv_title.getText().toString());
        // Size is bytes / 1048576 shown with one decimal and " MB".
        assertEquals(String.format("%.1f", recent.length() / 1048576f) + " MB", row.tv_size.getText().toString());
        assertEquals("00:01", row.tv_time.getText().toString());
        assertEquals("00:02", activity.myVideoDataModels.get(1).getTime());

        row.cl_play_button.performClick();
        assertEquals(recent.getPath(), MainActivityTest.next(activity).getStringExtra("VideoPath"));
        row.iv_share.performClick();
        // Share starts a chooser wrapping an ACTION_SEND intent, which must give access to the
        // recent file.
        Intent share = MainActivityTest.next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        VideoPlayerActivityTest.assertOpens(share, recent);
        // Delete first shows a confirmation; the file survives until OK is tapped, and then the
        // list shrinks by one.
        row.iv_delete.performClick();
        assertTrue(recent.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.cv_ok).performClick();
        assertFalse(recent.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void withoutPermissionsTheyAreAskedForAndARefusalShowsTheDialog() {
        // With read storage denied, the activity asks with request code 0; a refusal answered with
        // the negative button finishes it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        MainActivityTest.refuse(activity);
        MainActivityTest.answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
