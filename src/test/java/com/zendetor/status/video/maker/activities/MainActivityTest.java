package com.zendetor.status.video.maker.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.GridLayoutManager;
import org.robolectric.RuntimeEnvironment;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.device.DeviceStandIns;
import com.zendetor.status.video.maker.device.TestMedia;
import com.zendetor.status.video.maker.imagepicker.PickerActivity;
import com.zendetor.status.video.maker.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File media = new File(app.getFilesDir(), "device/DCIM");

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private void tapCreateCard(MainActivity main, int card) {
        main.cl_createVideo.performClick();
        ShadowDialog.getLatestDialog().findViewById(card).performClick();
    }

    @Test
    public void galleryListsOnlyFittingImagesAndHandsTheChosenPathToTheEditor() throws Exception {
        File edge = TestMedia.image(new File(media, "edge.png"), 320, 320, 5 * 1024 * 1024);
        File fit = TestMedia.image(new File(media, "fit.png"), 500, 400, 0);
        TestMedia.image(new File(media, "narrow.png"), 319, 400, 0);
        TestMedia.image(new File(media, "low.png"), 400, 319, 0);
        TestMedia.image(new File(media, "heavy.png"), 400, 400, 5 * 1024 * 1024 + 1);
        TestMedia.audio(new File(media, "song.wav"), 200);
        DeviceStandIns.install(app, media);
        MainActivity main = launch();
        tapCreateCard(main, R.id.cv_gallery);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;

        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        picker.paths.sort(null);
        assertEquals(Arrays.asList(edge.getPath(), fit.getPath()), picker.paths);
        assertEquals(1, ((GridLayoutManager) picker.rv_picker_images.getLayoutManager()).getSpanCount());
        picker.rv_picker_images.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.rv_picker_images.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("You can only select up to 1 images", ShadowToast.getTextOfLatestToast());
        picker.tv_picker_done.performClick();

        ShadowActivity shadowPicker = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowPicker.getResultIntent());
        Intent edit = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(ImageUpdateActivity.class, edit).setup();
        assertArrayEquals(Files.readAllBytes(fit.toPath()), Files.readAllBytes(new File(AppConstants.IMAGE_PATH).toPath()));
    }
}
