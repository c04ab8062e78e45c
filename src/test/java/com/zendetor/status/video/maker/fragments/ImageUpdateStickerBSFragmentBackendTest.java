/*
 * Robolectric tests of the sticker bottom sheet run against the server provided by the Backend
 * rule. openSheet sets the static public key and temp folder, resets the static stickerFragment
 * flag, opens ImageUpdateActivity on a sample picture, taps the sticker button and returns the
 * sheet the activity holds. With the server up, the sheet fills a three-column grid from the
 * server's list. With the server stopped, the sheet shows its retry button and no adapter is set.
 */
package com.zendetor.status.video.maker.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.zendetor.status.video.maker.activities.ImageUpdateActivity;
import com.zendetor.status.video.maker.utils.AppConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ImageUpdateStickerBSFragmentBackendTest {
    @Rule
    public Backend backend = new Backend();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the editor on a picture and taps its sticker menu. */
    private ImageUpdateStickerBSFragment openSheet() {
        // These statics persist across tests, so each call sets them again before the activity
        // starts.
        AppConstants.publicKey = "key";
        AppConstants.TEMP_DIR = tmp.getRoot() + "/";
        ImageUpdateActivity.stickerFragment = false;
        // The relative path resolves against the working directory the tests run from.
        Intent intent = new Intent().putExtra("BitmapImagePath", new File("stubs/backend-data/filters/sea.png").getAbsolutePath());
        ImageUpdateActivity editor = Robolectric.buildActivity(ImageUpdateActivity.class, intent).setup().get();
        editor.ll_sticker.performClick();
        // Idling runs the queued fragment work so the sheet exists before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return editor.imageUpdateStickerBSFragment;
    }

    @Test
    public void sheetShowsTheServerStickersInThreeColumns() throws Exception {
        ImageUpdateStickerBSFragment sheet = openSheet();
        // The adapter is set only after the server's reply is handled, so the test waits on that
        // condition instead of asserting at once.
        Backend.await(() -> sheet.rvSticker.getAdapter() != null);
        assertEquals(3, ((GridLayoutManager) sheet.rvSticker.getLayoutManager()).getSpanCount());
        assertEquals(3, sheet.rvSticker.getAdapter().getItemCount());
        // Sticker URLs come from the server's data and point at its local files path.
        assertEquals("http://127.0.0.1/files/stickers/diamond.png", sheet.stickerDataModels.get(0).getUrl());
    }

    @Test
    public void serverDownOffersRetry() throws Exception {
        // Stopping the server before the sheet opens makes the sticker request fail.
        backend.server.stop();
        ImageUpdateStickerBSFragment sheet = openSheet();
        Backend.await(() -> sheet.btn_retry.getVisibility() == View.VISIBLE);
        assertNull(sheet.rvSticker.getAdapter());
    }
}
