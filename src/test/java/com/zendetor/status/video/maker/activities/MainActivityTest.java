/*
 * Robolectric tests of MainActivity's home screen on a simulated device whose media folder is set
 * up by DeviceStandIns. They cover the recent-videos row, the camera and gallery flows into
 * ImageUpdateActivity, permission requests and their refusal dialog, the side drawer and its menu
 * rows, the exit dialog and the rate-us prompt. The package-level helpers next, refuse, answer and
 * idle are also called from MyVideoActivityTest.
 */
package com.zendetor.status.video.maker.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.TextView;

import androidx.recyclerview.widget.*;
import androidx.test.runner.intent.*;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.adaptors.MainActivityVideoAdaptor;
import com.zendetor.status.video.maker.device.*;
import com.zendetor.status.video.maker.imagepicker.PickerActivity;
import com.zendetor.status.video.maker.models.VideoItem;
import com.zendetor.status.video.maker.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Device media folder handed to DeviceStandIns; the gallery test writes its images here so the
     * picker finds them.
     */
    private final File media = new File(app.getFilesDir(), "device");

    @Before
    public void setUp() throws Exception {
        DeviceStandIns.install(app, media);
    }

    /**
     * Builds the activity through its full lifecycle, then runs pending main-looper work so lists
     * loaded by posted tasks are filled.
     */
    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Advances the main looper by one simulated second, so tasks posted with short delays also
     * run.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Robolectric draws no frames: step the drawer's slide.
    private static void slide(MainActivity main) {
        // Fifty 20 ms steps cover one simulated second; computeScroll after each step moves the
        // drawer one step further.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.drawerLayout.computeScroll();
        }
    }

    /**
     * Opens the create dialog, then taps the card with the given view id inside the latest dialog.
     */
    private static void tapCreateCard(MainActivity main, int card) {
        main.cl_createVideo.performClick();
        ShadowDialog.getLatestDialog().findViewById(card).performClick();
    }

    @Test
    public void recentVideosShowTheFourNewestAndATapOpensThePlayer() throws Exception {
        File dir = new File(app.getExternalMediaDirs()[0], "MyVideo");
        // Five one-second videos dated one day (86,400,000 ms) apart, so v5 is the newest and v1
        // the oldest.
        for (int i = 1; i <= 5; i++) {
            TestMedia.video(new File(dir, "v" + i + ".mp4"), 32, 32, 1, 1_600_000_000_000L + i * 86_400_000L);
        }
        MainActivity main = launch();
        // Only the four newest appear, newest first, so v1 is dropped.
        assertEquals(Arrays.asList("v5.mp4", "v4.mp4", "v3.mp4", "v2.mp4"),
                main.myVideoDataModels.stream().map(VideoItem::getTitle).collect(Collectors.toList()));
        MainActivityVideoAdaptor.MyViewHolder card = (MainActivityVideoAdaptor.MyViewHolder) main.rv_myvideolist.findViewHolderForAdapterPosition(0);
        File newest = new File(dir, "v5.mp4");
        // The card shows the file's modification date as dd-MMM-yyyy and the clip's length as
        // mm:ss, here "00:01".
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date(newest.lastModified())), card.tv_date.getText().toString());
        assertEquals("00:01", card.tv_time.getText().toString());
        card.cv_cl_1.performClick();
        assertEquals(newest.getPath(), next(main).getStringExtra("VideoPath"));
    }

    @Test
    public void theCameraPhotoReachesTheEditor() throws Exception {
        MainActivity main = launch();
        // A device parcels the intent at startActivity, before MainActivity recycles the Bitmap.
        List<Intent> sent = new ArrayList<>();
        // Copies each started intent through a Parcel at the moment it is started, so the editor
        // below is built from the bitmap as it was then.
        IntentCallback parcel = intent -> {
            Parcel p = Parcel.obtain();
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            sent.add(Intent.CREATOR.createFromParcel(p));
        };
        IntentMonitorRegistry.getInstance().addIntentCallback(parcel);
        tapCreateCard(main, R.id.cv_camera);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Returns a 40x30 bitmap as the camera's "data" extra; the editor must save a picture of
        // the same size.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        IntentMonitorRegistry.getInstance().removeIntentCallback(parcel);

        // The last intent sent is the one that opens the editor, which writes the picture to
        // IMAGE_PATH.
        Robolectric.buildActivity(ImageUpdateActivity.class, sent.get(sent.size() - 1)).setup();
        Bitmap photo = BitmapFactory.decodeFile(AppConstants.IMAGE_PATH);
        assertEquals(40, photo.getWidth());
        assertEquals(30, photo.getHeight());
    }

    @Test
    public void galleryListsOnlyFittingImagesAndHandsTheChosenPathToTheEditor() throws Exception {
        // edge sits exactly on the accepted limits: 320 px per side and 5*1024*1024. narrow, low
        // and heavy each miss by one in a single respect, and the audio file must never be listed.
        File edge = TestMedia.image(new File(media, "edge.png"), 320, 320, 5 * 1024 * 1024);
        File fit = TestMedia.image(new File(media, "fit.png"), 500, 400, 0);
        TestMedia.image(new File(media, "narrow.png"), 319, 400, 0);
        TestMedia.image(new File(media, "low.png"), 400, 319, 0);
        TestMedia.image(new File(media, "heavy.png"), 400, 400, 5 * 1024 * 1024 + 1);
        TestMedia.audio(new File(media, "song.wav"), 200);
        MainActivity main = launch();
        tapCreateCard(main, R.id.cv_gallery);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;

        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        idle();
        RecyclerView grid = picker.rv_picker_images;
        // Compared as sets because the picker's order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(edge.getPath(), fit.getPath())), new HashSet<>(picker.paths));
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(R.style.StyledImagePickerTheme, (int) shadowOf(picker).callGetThemeResId());
        // Tiles are found by their index in paths; with two tiles, 1 - fitTile is the other one.
        int fitTile = picker.paths.indexOf(fit.getPath());
        grid.getChildAt(fitTile).performClick();
        idle();
        // The check badge shows the selection's order number.
        assertEquals("1", ((TextView) grid.getChildAt(fitTile).findViewById(R.id.tv_picker_check)).getText());
        grid.getChildAt(1 - fitTile).performClick();
        // A second selection is refused with a toast because the limit is one image.
        assertEquals("You can only select up to 1 images", ShadowToast.getTextOfLatestToast());
        picker.tv_picker_done.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result back to MainActivity, which then starts the editor; the
        // editor's copy at IMAGE_PATH must match the chosen file byte for byte.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Robolectric.buildActivity(ImageUpdateActivity.class, next(main)).setup();
        assertArrayEquals(Files.readAllBytes(fit.toPath()), Files.readAllBytes(new File(AppConstants.IMAGE_PATH).toPath()));
    }

    @Test
    public void withoutPermissionsTheCardsAskAndARefusalShowsTheDialog() {
        // Only CAMERA is denied, yet the gallery card still asks, with request code 1.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = launch();
        tapCreateCard(main, R.id.cv_gallery);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        // After a refusal, the dialog's positive button asks again with a new request and the
        // negative button finishes the activity.
        refuse(main);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
        refuse(main);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    static Intent next(Activity activity) {
        // Pops the next intent started by the activity, or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void refuse(Activity activity) {
        // Answers the latest permission request with PERMISSION_DENIED for every permission in it,
        // through the activity's own result callback.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
    }

    static void answer(int button) {
        // Clicks a button of the latest alert dialog, then idles so that its posted work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void theDrawerOpensClosesAndHighlightsOnlyTheTappedRow() {
        MainActivity main = launch();
        // The menu icon opens the left drawer and the close icon shuts it; each slide is stepped
        // by hand.
        main.iv_menu.performClick();
        slide(main);
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.LEFT));
        main.iv_close.performClick();
        slide(main);
        assertFalse(main.drawerLayout.isDrawerOpen(Gravity.LEFT));

        // Tapping a row highlights only that row: the share row gets the highlight drawable and
        // the my-video row is left with a transparent background.
        main.cl_myvideo_menu.performClick();
        assertEquals(MyVideoActivity.class.getName(), next(main).getComponent().getClassName());
        main.cl_share_menu.performClick();
        assertEquals(R.drawable.main_activity_menu_view_background, shadowOf(main.cl_share_menu.getBackground()).getCreatedFromResId());
        assertEquals(0, ((ColorDrawable) main.cl_myvideo_menu.getBackground()).getColor());
    }

    @Test
    public void menuRowsStartTheirIntents() {
        MainActivity main = launch();
        main.cl_share_menu.performClick();
        // The share text carries the package name, and rate-us opens the market page for the same
        // package.
        assertTrue(next(main).getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
        main.cl_rate_us_menu.performClick();
        assertEquals("market://details?id=" + app.getPackageName(), next(main).getDataString());
        main.cl_help_menu.performClick();
        // Help starts a chooser whose wrapped mail intent mentions the device model.
        Intent mail = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL));
        main.cl_privacy_menu.performClick();
        // With no privacy URL stored, the privacy row shows an error toast; once a URL is saved,
        // the row opens it.
        assertEquals("Error Occurred, Try again later.", ShadowToast.getTextOfLatestToast());
        PrivacyHelper.setPrivacyUrl(main, "http://privacy.example/p");
        main.cl_privacy_menu.performClick();
        assertEquals("http://privacy.example/p", next(main).getDataString());
    }

    @Test
    public void backShowsTheExitDialogWhoseCloseRebuildsItAndOkFinishes() {
        MainActivity main = launch();
        // Back shows the exit dialog; its close icon dismisses it and replaces it with a new
        // instance, and its OK button finishes the activity.
        main.onBackPressed();
        Dialog exit = main.exitDialogue;
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.iv_close).performClick();
        assertFalse(exit.isShowing());
        assertNotSame(exit, main.exitDialogue);
        main.onBackPressed();
        main.exitDialogue.findViewById(R.id.cv_ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateUsShowsOnceOnALaterDayButNotOnTheFirstRunNorAfterNever() {
        launch();
        // The first run shows no rate-us dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // Once LastDay holds a different stored value, the next launch counts as a later day and
        // shows the dialog once.
        app.getSharedPreferences("mypreferences", 0).edit().putString("LastDay", "010120").commit();
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // A relaunch on the same day adds no dialog, and with Never set, even a changed LastDay
        // adds none, so the total stays one.
        launch();
        app.getSharedPreferences("mypreferences", 0).edit().putString("LastDay", "010120").putBoolean("Never", true).commit();
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theTestScreenShowsItsLayout() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The content frame holds exactly one child, the inflated layout.
        assertEquals(1, ((ViewGroup) test.findViewById(android.R.id.content)).getChildCount());
    }
}
