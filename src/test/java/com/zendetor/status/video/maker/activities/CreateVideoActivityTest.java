/*
 * Drives the CreateVideoActivity preview through its menu tabs under Robolectric, using a
 * generated picture and a fake 10 s song. Static AppConstants fields carry the picture, the
 * music's beat and bar values and the chosen settings between the activity, its fragments and the
 * adapters. For that reason setUp resets the visual settings, and each test sets whatever else it
 * needs. await and tick sleep and then idle the main looper, so background loading and the
 * activity's timer can post their results. seek moves the looper clock, which the shadow media
 * player's position follows. Tab rows are exercised by binding a single ViewHolder and clicking
 * inside it, with no laid-out list.
 */
package com.zendetor.status.video.maker.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.*;
import android.graphics.drawable.*;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.*;

import com.airbnb.lottie.*;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.adaptors.*;
import com.zendetor.status.video.maker.filters.BitmapFilter;
import com.zendetor.status.video.maker.fragments.*;
import com.zendetor.status.video.maker.models.*;
import com.zendetor.status.video.maker.utils.AppConstants;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CreateVideoActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so tearDown can pause, stop and destroy the activity; every test must call open before
     * tearDown runs.
     */
    private ActivityController<CreateVideoActivity> controller;
    private CreateVideoActivity activity;
    private ImageView iv_main;

    @Before
    public void setUp() {
        // These statics outlive a test, and one test sets imageType to 16, so they are reset
        // before each test.
        AppConstants.imageType = 1;
        AppConstants.rainbow = false;
        AppConstants.visualizerShape = 0;
        AppConstants.barAlignment = 2;
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** A PNG of many colours. */
    private String png(String name) throws Exception {
        // Pixel i sits at (i % 30, i / 30) and gets colour i * 40503. Because 40503 is odd, all
        // 600 values differ in their low 24 bits, so every filter visibly changes the picture.
        BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 600; i++) image.setRGB(i % 30, i / 30, i * 40503);
        File file = folder.newFile(name);
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    private void open(String imagePath) {
        AppConstants.IMAGE_PATH = imagePath;
        controller = Robolectric.buildActivity(CreateVideoActivity.class).setup();
        activity = controller.get();
        iv_main = activity.findViewById(R.id.iv_main);
    }

    private void openPicture() throws Exception {
        open(png("picture.png"));
        // sourceBitmap is static and is set once the activity has decoded the picture.
        await(() -> AppConstants.sourceBitmap != null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s, before failing with "timed out".
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets the 40 ms timer tick and its posts run. */
    private static void tick() throws InterruptedException {
        // 150 ms covers at least three ticks of the 40 ms timer.
        Thread.sleep(150);
        idle();
    }

    /** 10 s of music: in second k, beat 25k and bars {5k, 10k, 20k, 25k}. */
    private void play() throws Exception {
        AppConstants.beatValues = new ArrayList<>();
        AppConstants.visualizerValues = new ArrayList<>();
        // 300 samples over 10 s is 30 per second, and k = i / 30 is the second. For example,
        // sample 45 falls in second 1, with beat 25 and bars {5, 10, 20, 25}.
        for (int i = 0; i < 300; i++) {
            int k = i / 30;
            AppConstants.beatValues.add(25 * k);
            AppConstants.visualizerValues.add(new int[]{5 * k, 10 * k, 20 * k, 25 * k});
        }
        String path = folder.newFile("song.mp3").getPath();
        // MediaInfo(10000, 0) declares a 10 000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer player = CreateVideoActivity.mediaPlayer;
        player.setDataSource(path);
        player.prepare();
        player.start();
        // 1.5 s falls in second 1, so the beat is 25 when the first checks run.
        seek(1500);
    }

    /** Moves the music to ms (idling also moves the clock a little). */
    private void seek(int ms) throws InterruptedException {
        // Idles by the gap from the current position to the target; for example, going from 1500
        // to 2500 idles 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - CreateVideoActivity.mediaPlayer.getCurrentPosition()));
        tick();
    }

    private <T extends Fragment> T tab(int menu, String tag) {
        activity.findViewById(menu).performClick();
        idle();
        // Unchecked cast: the type the caller expects must match the fragment under that tag.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private float saturationShown() {
        ColorMatrix shown = new ColorMatrix();
        ((ColorMatrixColorFilter) iv_main.getColorFilter()).getColorMatrix(shown);
        // red-to-red weight of a saturation matrix: 0.213 + 0.787 s
        return (shown.getArray()[0] - 0.213f) / 0.787f;
    }

    private Bitmap shown() {
        return ((BitmapDrawable) iv_main.getDrawable()).getBitmap();
    }

    /** Binds a row of a tab's list as its RecyclerView does and taps it. */
    private static void click(RecyclerView.Adapter adapter, int position, int view) {
        // The parent only supplies the context and layout parameters the row is inflated with; it
        // is never attached to the window.
        RecyclerView parent = new RecyclerView(CreateVideoActivity.createVideo);
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // The view id picks which clickable child of the row gets tapped.
        holder.itemView.findViewById(view).performClick();
    }

    @Test
    public void opensWithPictureThumbnailAndMusicTabAndTabsToggle() throws Exception {
        // With imageType 16, the thumbnail is expected to come out 50 by 28.
        AppConstants.imageType = 16;
        openPicture();
        // The preview shows the very same bitmap instance, not a copy.
        assertSame(AppConstants.sourceBitmap, shown());
        assertEquals(50, AppConstants.thumbnail.getWidth());
        assertEquals(28, AppConstants.thumbnail.getHeight());
        Fragment music = activity.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(music.isVisible());

        assertTrue(tab(R.id.effec_menu, "2").isVisible());
        assertTrue(music.isHidden());
        ViewGroup menus = activity.findViewById(R.id.ll_master);
        // There are eight menu entries, each with its label as second child; only index 1, the
        // effects entry, is in the selected colour.
        for (int i = 0; i < 8; i++) {
            TextView label = (TextView) ((ViewGroup) menus.getChildAt(i)).getChildAt(1);
            assertEquals(i == 1, label.getCurrentTextColor() == activity.getColor(R.color.selected_color));
        }
        // Tapping the open tab again hides it, and a third tap shows it once more.
        assertTrue(tab(R.id.effec_menu, "2").isHidden());
        assertTrue(tab(R.id.effec_menu, "2").isVisible());
    }

    @Test
    public void beatScalesAndColourEffectsFollowTheMusic() throws Exception {
        openPicture();
        play();
        // Scale is 1 + 0.15 * beat / 256. At 1.5 s the beat is 25, giving about 1.0146; at 2.5 s
        // it is 50, giving about 1.0293.
        assertEquals(1 + 0.15f * 25 / 256, iv_main.getScaleX(), 1e-4);
        seek(2500);
        assertEquals(1 + 0.15f * 50 / 256, iv_main.getScaleY(), 1e-4);
        CreateVideoMenuAnimationFragment animation = tab(R.id.animation_menu, "3");
        animation.ll_none.performClick();
        tick();
        // The "none" animation leaves the scale at exactly 1.
        assertEquals(1f, iv_main.getScaleX(), 0);
        animation.ll_beat.performClick();
        tick();
        assertEquals(1 + 0.15f * 50 / 256, iv_main.getScaleX(), 1e-4);

        CreateVideoMenuColorEffectFragment colour = tab(R.id.coloreffect_menu, "4");
        colour.ll_color2bw.performClick();
        tick();
        // Colour to black and white sets saturation to 1 - beat / 256. Beat 50 gives 0.805, and at
        // 4.5 s beat 100 gives 0.609. The reverse effect gives beat / 256, which is 0.391 for beat
        // 100.
        assertEquals(1 - 50 / 256f, saturationShown(), 1e-3);
        seek(4500);
        assertEquals(1 - 100 / 256f, saturationShown(), 1e-3);
        colour.ll_bw2color.performClick();
        tick();
        assertEquals(100 / 256f, saturationShown(), 1e-3);
        colour.ll_none.performClick();
        tick();
        // Choosing none removes the colour filter entirely instead of setting a neutral one.
        assertNull(iv_main.getColorFilter());
    }

    /** Playing, or about to once shown (Robolectric never shows a window). */
    private static boolean playing(LottieAnimationView lav) {
        // Checked on the drawable because, without a shown window, playback is only ever
        // scheduled, never started.
        return ReflectionHelpers.callInstanceMethod(lav.getDrawable(), "isAnimatingOrWillAnimateOnVisible");
    }

    @Test
    public void effectFilterFrameAndColourFilterChangeThePreview() throws Exception {
        openPicture();
        // effect: a row's animation plays over the preview; the empty row hides it
        String url = "http://api.example/dot.json";
        // what a load of that address leaves in Lottie's cache
        LottieCompositionFactory.fromJsonStringSync("{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":60,\"w\":100,\"h\":100,\"layers\":[]}", "url_" + url);
        // The row with an empty URL is the "no effect" row. The other row's URL is served from the
        // Lottie cache key primed above, so nothing is fetched.
        EffectModel none = new EffectModel(), dot = new EffectModel();
        none.setEffectUrl("");
        dot.setEffectUrl(url);
        EffectAdaptor effectAdaptor = new EffectAdaptor(activity, new ArrayList<>(List.of(none, dot)));
        LottieAnimationView lav = activity.findViewById(R.id.lav_effect);
        click(effectAdaptor, 1, R.id.cl_foreground);
        assertEquals(url, AppConstants.effectUrl);
        await(() -> lav.getComposition() != null);
        // Alpha 255 means the effect is shown and 0 means it is hidden, and playback stops along
        // with it.
        assertEquals(255, lav.getImageAlpha());
        assertTrue(playing(lav));
        click(effectAdaptor, 0, R.id.cl_foreground);
        assertEquals(0, lav.getImageAlpha());
        assertFalse(playing(lav));

        // filter: always from the untouched source, each distinct, None gives the source back
        Bitmap source = AppConstants.sourceBitmap;
        // Rows for filter ids 0, 14 and 28; id 0 acts as None.
        ArrayList<FilterDataModel> filters = new ArrayList<>();
        for (int id : new int[]{0, 14, 28}) {
            filters.add(new FilterDataModel());
            filters.get(filters.size() - 1).id = id;
        }
        FilterAdaptor filterAdaptor = new FilterAdaptor(activity, filters);
        click(filterAdaptor, 1, R.id.ll_filter);
        // The same row tapped twice must equal a single application to the source, which proves
        // the filters do not stack.
        click(filterAdaptor, 1, R.id.ll_filter);
        Bitmap moon = shown();
        BitmapFilter filter = new BitmapFilter(activity);
        // The expected result is BitmapFilter applied once to the untouched source, with 0 as its
        // second argument.
        assertTrue(moon.sameAs(filter.apply(14, 0, source)));
        click(filterAdaptor, 2, R.id.ll_filter);
        assertTrue(shown().sameAs(filter.apply(28, 0, source)));
        assertFalse(shown().sameAs(moon) || moon.sameAs(source) || shown().sameAs(source));
        click(filterAdaptor, 0, R.id.ll_filter);
        assertTrue(shown().sameAs(source));

        // frame: shown over the picture; the empty row clears it
        FrameDataModel noFrame = new FrameDataModel(), frame = new FrameDataModel();
        noFrame.setUrl("");
        // A frame's URL may be a local file path; this one points at a generated PNG.
        frame.setUrl(png("frame.png"));
        FrameAdaptor frameAdaptor = new FrameAdaptor(activity, new ArrayList<>(List.of(noFrame, frame)));
        ImageView iv_frame = activity.findViewById(R.id.iv_frame);
        click(frameAdaptor, 1, R.id.cl_frameitem);
        await(() -> iv_frame.getDrawable() != null);
        // The "no frame" row uses its own clickable id, cl_noframe.
        click(frameAdaptor, 0, R.id.cl_noframe);
        idle();
        assertNull(iv_frame.getDrawable());

        // colour filter: on tints the preview in the slider's colour; off clears it
        CreateVideoMenuColorFilterFragment tab = tab(R.id.colorfilter_menu, "7");
        View tint = activity.findViewById(R.id.view_colorfilter);
        // The switch must be on before a slider touch tints the preview.
        tab.switch_colorfilter.performClick();
        touch(tab.colorSlider);
        // A touch a third of the way along must pick a non-zero colour, and the tint view takes
        // exactly that colour.
        assertNotEquals(0, AppConstants.colorFilterColor);
        assertEquals(AppConstants.colorFilterColor, ((ColorDrawable) tint.getBackground()).getColor());
        tab.switch_colorfilter.performClick();
        // Turning the switch off sets the tint to colour 0, fully transparent.
        assertEquals(0, ((ColorDrawable) tint.getBackground()).getColor());
    }

    /** Taps a colour bar a third of the way along. */
    private static void touch(View colorBar) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at y = 5 with no modifier keys.
        colorBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, colorBar.getWidth() / 3f, 5, 0));
    }

    /** What the bars draw, with their box and turn. */
    private String bars() {
        StringBuilder log = new StringBuilder();
        // The Canvas subclass records rotations and bar rectangles as text instead of drawing
        // them. Together with the box size, margins and rotation appended below, this makes any
        // visible change show up as a different string.
        activity.barVisualizer.draw(new Canvas() {
            @Override
            public void rotate(float degrees) { log.append('r').append(degrees); }

            @Override
            public void drawRect(RectF r, Paint p) { log.append(r.toShortString()).append(p.getColor()); }

            @Override
            public void drawRoundRect(RectF r, float rx, float ry, Paint p) { log.append(rx).append(r.toShortString()).append(p.getColor()); }
        });
        // The cast relies on the bars living in a FrameLayout, which the test asserts separately.
        FrameLayout.LayoutParams box = (FrameLayout.LayoutParams) activity.barVisualizer.getLayoutParams();
        return log + " " + box.width + "," + box.height + "," + box.leftMargin + "," + box.topMargin + ","
                + activity.barVisualizer.getRotation();
    }

    private static void choose(CreateVideoMenuVisulizerFragment tab, int choice) {
        // Opens the tab's option dialog, then taps the choice by id in the newest dialog.
        tab.cl_filter.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
    }

    @Test
    public void visualizerBarsFollowTheMusicAndEachSetting() throws Exception {
        openPicture();
        play();
        CreateVideoMenuVisulizerFragment tab = tab(R.id.visualizer_menu, "8");
        // The bars start INVISIBLE and appear only once the switch is turned on.
        assertEquals(View.INVISIBLE, activity.barVisualizer.getVisibility());
        tab.switch_visulizer.performClick();
        tick();
        assertEquals(View.VISIBLE, activity.barVisualizer.getVisibility());
        assertSame(activity.findViewById(R.id.fl_video_view), activity.barVisualizer.getParent());
        String before = bars();
        // toShortString opens with "[", so the first recorded call was drawRect, not a turn or a
        // rounded bar.
        assertTrue(before.startsWith("["));
        seek(2500);
        assertNotEquals(before, bars());

        // Each setting is compared with the state left by the one before it, so the order matters.
        // For example, the radius only changes the drawing after the rounded shape has been
        // chosen.
        Runnable[] settings = {
                () -> tab.totalbar.setProgress(2),
                () -> tab.maxheight.setProgress(100),
                () -> tab.positionx.setProgress(10),
                () -> tab.positiony.setProgress(12),
                () -> tab.width.setProgress(100),
                () -> tab.height.setProgress(50),
                () -> tab.thickness.setProgress(3),
                () -> tab.rotation.setProgress(45),
                () -> choose(tab, R.id.shape_roundAct),
                () -> tab.radius.setProgress(7),
                () -> tab.angle.setProgress(30),
                () -> touch(tab.colorSlider),
                () -> tab.chkbx_rainbow.performClick(),
                () -> choose(tab, R.id.bar_top),
        };
        for (int i = 0; i < settings.length; i++) {
            String was = bars();
            settings[i].run();
            idle();
            assertNotEquals("setting " + i, was, bars());
        }
    }

    private boolean processing() {
        // Consumes the next started intent, and throws if no activity was started.
        return ProcessingDialogActivity.class.getName().equals(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createChecksMusicPictureAndLengthAndBackAsks() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // A bitmap left over from an earlier video, set before the activity opens on a picture
        // file that does not exist.
        AppConstants.sourceBitmap = picture; // the last video's
        open(new File(folder.getRoot(), "missing.png").getPath());
        View create = activity.findViewById(R.id.tv_create);
        create.performClick();
        // Without music, Create stops at the first check.
        assertEquals("Select music first", ShadowToast.getTextOfLatestToast());
        AppConstants.musicPath = "song.mp3";
        create.performClick();
        // With music set, the missing picture still ends in the failure toast, even though a
        // bitmap was set before opening.
        assertEquals("Image loading failed, Please try again.", ShadowToast.getTextOfLatestToast());

        AppConstants.sourceBitmap = picture;
        // 33 500 - 2000 = 31 500 ms, which is recorded as 31 s. At that length nothing starts
        // until the dialog's positive button, button1, is tapped.
        activity.updateseekbarvalue(2000, 33500);
        create.performClick();
        assertEquals(31, AppConstants.durationSeconds);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // Save
        idle();
        assertTrue(processing());

        // 32 000 - 2000 = 30 000 ms, and at that length processing starts at once with no dialog.
        activity.updateseekbarvalue(2000, 32000);
        create.performClick();
        assertTrue(processing());

        // back asks first: close keeps the screen, exit finishes it
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_close_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The toolbar back button asks through the same kind of dialog, and its process card
        // finishes the activity.
        activity.findViewById(R.id.iv_toolbar_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cv_dialog_process).performClick();
        assertTrue(activity.isFinishing());
    }
}
