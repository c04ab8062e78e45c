/*
 * Tests the screen that puts text, emoji and downloaded stickers over a picture and then hands a
 * snapshot to CreateVideoActivity. setUp points the temp and root folders into a temporary folder
 * and clears the three static sheet flags. open builds the activity from an intent carrying either
 * a bitmap or a file path. It then waits until the sticker view has the picture as background and
 * checks that the view is square. Text stickers are measured and painted through the shadows
 * below, so their sizes are exact. tearDown resets Glide, whose singleton would otherwise carry
 * over between tests.
 */
package com.zendetor.status.video.maker.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.TextPaint;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.fragments.ImageUpdateTextEditorDialogFragment;
import com.zendetor.status.video.maker.models.StickerDataModel;
import com.zendetor.status.video.maker.sticker.*;
import com.zendetor.status.video.maker.utils.AppConstants;
import com.zendetor.status.video.maker.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * Legacy graphics draws no glyphs, so two test shadows stand in for the font: a line of n
 * characters measures 20n x 25 and paints a block of 10n x 20 in the text colour at (5, 5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ImageUpdateActivityTest.Glyphs.class, ImageUpdateActivityTest.Bounds.class, ImageUpdateActivityTest.TextBounds.class})
public class ImageUpdateActivityTest {
    @Implements(TextView.class)
    public static class Glyphs extends ShadowTextView {
        @RealObject TextView view;

        @Implementation
        protected void onDraw(Canvas canvas) {
            // A line of text is drawn as a solid block 10 pixels per character wide and 20 high,
            // in the text colour; "Hi" gives a 20 by 20 block.
            int w = 10 * view.getText().length(), color = view.getCurrentTextColor();
            int[] px = new int[w * 20];
            java.util.Arrays.fill(px, color);
            canvas.drawBitmap(Bitmap.createBitmap(px, w, 20, Bitmap.Config.ARGB_8888), 5, 5, null);
        }
    }

    @Implements(Paint.class)
    public static class Bounds extends ShadowPaint {
        @Implementation
        protected void getTextBounds(String text, int start, int end, Rect bounds) {
            bounds.set(0, 0, 20 * (end - start), 25);
        }
    }

    // Named too, so that a sandbox reused from another test class swaps TextPaint's shadow as well.
    @Implements(TextPaint.class)
    public static class TextBounds extends Bounds {
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    // Set by open and used by every test afterwards.
    ImageUpdateActivity a;

    @Before
    public void setUp() {
        // Both folders end in "/"; the test checks that IMAGE_PATH starts with TEMP_DIR.
        AppConstants.TEMP_DIR = tmp.getRoot() + "/.temp/";
        AppConstants.ROOT_DIR = tmp.getRoot() + "/";
        // These flags are static and would otherwise keep a sheet from an earlier test marked as
        // open.
        ImageUpdateActivity.textFragment = ImageUpdateActivity.emojiFragment = ImageUpdateActivity.stickerFragment = false;
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds, about 5 s, idling before each sleep.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static Bitmap picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        return b;
    }

    void open(Intent intent) throws Exception {
        a = Robolectric.buildActivity(ImageUpdateActivity.class, intent).setup().get();
        waitFor(() -> a.stickerview.getBackground() != null);
        // The ratio string is built from AppConstants, and in this environment the resulting view
        // comes out square.
        assertEquals(AppConstants.RATIO_WIDTH + ":" + AppConstants.RATIO_HEIGHT,
                ((ConstraintLayout.LayoutParams) a.stickerview.getLayoutParams()).dimensionRatio);
        assertEquals(a.stickerview.getWidth(), a.stickerview.getHeight());
    }

    void assertCentred(Sticker s) {
        // Centred means the left edge sits at half the view width minus half the sticker width,
        // using integer division; the same rule applies to the top edge.
        assertEquals(a.stickerview.getWidth() / 2 - s.bitmap.getWidth() / 2, s.endPoints[0], 0);
        assertEquals(a.stickerview.getHeight() / 2 - s.bitmap.getHeight() / 2, s.endPoints[1], 0);
    }

    @Test
    public void opensCameraBitmapInWorkingFile() throws Exception {
        open(new Intent().putExtra("BitmapImage", picture(40, 30)));
        // A bitmap from the camera is first written to a working file under TEMP_DIR, and that
        // file decodes back as 40 wide and red.
        Bitmap work = BitmapFactory.decodeFile(AppConstants.IMAGE_PATH);
        assertTrue(AppConstants.IMAGE_PATH.startsWith(AppConstants.TEMP_DIR));
        assertEquals(40, work.getWidth());
        assertEquals(Color.RED, work.getPixel(1, 1));
        // Opening again with a 30-wide picture replaces the background.
        open(new Intent().putExtra("BitmapImage", picture(30, 20)));
        assertEquals(30, ((BitmapDrawable) a.stickerview.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void opensPickerCopyAndNextSavesTheCopy() throws Exception {
        File mine = tmp.newFile("mine.png");
        AppUtils.saveBitmap(picture(30, 20), mine.getPath());
        // The original bytes are kept to prove that the working copy is identical and that Next
        // never writes to the user's own file.
        byte[] original = Files.readAllBytes(mine.toPath());
        open(new Intent().putExtra("BitmapImagePath", mine.getPath()));
        assertArrayEquals(original, Files.readAllBytes(new File(AppConstants.IMAGE_PATH).toPath()));

        Thread[] drawn = {null};
        // Overriding iterator records which thread walks the stickers while the snapshot is drawn.
        a.stickerview.stickers = new ArrayList<Sticker>() {
            public java.util.Iterator<Sticker> iterator() {
                drawn[0] = Thread.currentThread();
                return super.iterator();
            }
        };
        a.stickerview.setStick(new BitmapSticker(picture(5, 5)));
        // Next shows the processing dialog, draws the snapshot, writes it to IMAGE_PATH and later
        // starts CreateVideoActivity.
        a.tv_next.performClick();
        // the snapshot is drawn on the UI thread
        assertSame(Thread.currentThread(), drawn[0]);
        assertEquals("Processing Image...", ((TextView) a.mDialog.findViewById(R.id.tv_message)).getText().toString());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(CreateVideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The selection frame is hidden for the snapshot, and the saved image is exactly as wide
        // as the view.
        assertTrue(a.stickerview.hideFrame);
        assertEquals(a.stickerview.getWidth(), BitmapFactory.decodeFile(AppConstants.IMAGE_PATH).getWidth());
        assertArrayEquals(original, Files.readAllBytes(mine.toPath()));

        // The toolbar back button finishes the screen directly, without asking.
        a.toolbar_back.performClick();
        assertTrue(a.isFinishing());
    }

    ImageUpdateTextEditorDialogFragment enterText(String text) {
        // Opens the text editor dialog, types the text, picks the third colour swatch and taps
        // Done.
        a.ll_text.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageUpdateTextEditorDialogFragment d = (ImageUpdateTextEditorDialogFragment)
                a.getSupportFragmentManager().findFragmentByTag(ImageUpdateTextEditorDialogFragment.TAG);
        ((EditText) d.requireView().findViewById(R.id.et_update_text)).setText(text);
        ((android.view.ViewGroup) d.requireView().findViewById(R.id.ll_update_text_colors)).getChildAt(2).performClick();
        d.requireView().findViewById(R.id.tv_update_text_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void textAddsTrimmedCentredStickerInItsColour() throws Exception {
        open(new Intent().putExtra("BitmapImage", picture(40, 30)));
        enterText("Hi");
        TextSticker s = (TextSticker) a.stickerview.current;
        assertEquals("Hi", s.text);
        // "Hi" paints a 20 by 20 block at (5, 5), and the sticker is trimmed to exactly that
        // block.
        assertEquals(20, s.bitmap.getWidth());
        assertEquals(20, s.bitmap.getHeight());
        assertEquals(Color.RED, s.bitmap.getPixel(10, 10));
        assertCentred(s);
        // The text tab is highlighted in orange and the emoji tab stays white.
        assertEquals(a.getColor(R.color.colorOrangeMenu), a.tv_text.getCurrentTextColor());
        assertEquals(a.getColor(R.color.colorWhite), a.tv_emoji.getCurrentTextColor());

        // Blank text adds no sticker, so the count stays at one.
        enterText("  ");
        assertEquals(1, a.stickerview.stickers.size());
    }

    @Test
    public void emojiAddsBlackStickerAndClosesSheet() throws Exception {
        open(new Intent().putExtra("BitmapImage", picture(40, 30)));
        // Two rounds check that the sheet can be opened and closed again, adding one sticker each
        // time.
        for (int round = 0; round < 2; round++) {
            a.ll_emoji.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(a.imageUpdateEmojiBSFragment.isAdded());
            RecyclerView grid = a.imageUpdateEmojiBSFragment.rvEmoji;
            // Measuring and laying out at 500 by 500 makes the grid create its child views so one
            // can be tapped.
            grid.measure(0, 0);
            grid.layout(0, 0, 500, 500);
            grid.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(a.imageUpdateEmojiBSFragment.isAdded());
        }
        Sticker s = a.stickerview.current;
        assertEquals(2, a.stickerview.stickers.size());
        assertEquals(a.getResources().getStringArray(R.array.image_update_emoji)[0], ((TextSticker) s).text);
        // The emoji is painted black and trimmed, so even the corner pixel is inked.
        assertEquals(Color.BLACK, s.bitmap.getPixel(0, 0));
        assertCentred(s);
    }

    @Test
    public void chosenStickerIsDownloadedTrimmedAndCentred() throws Exception {
        Bitmap png = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        // Two blue pixels, at (3, 4) and (8, 6), span x 3 to 8 and y 4 to 6. The trimmed sticker
        // is therefore 6 by 3, and its (0, 0) is the blue pixel from (3, 4).
        png.setPixel(3, 4, Color.BLUE);
        png.setPixel(8, 6, Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // Port 0 lets the system pick any free port, which is then read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/s.png", x -> {
            x.sendResponseHeaders(200, bytes.size());
            x.getResponseBody().write(bytes.toByteArray());
            x.close();
        });
        server.start();
        try {
            open(new Intent().putExtra("BitmapImage", picture(40, 30)));
            a.ll_sticker.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            StickerDataModel m = new StickerDataModel();
            m.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/s.png");
            // The sheet's list is replaced by one model pointing at the local server, with a new
            // adapter, so the grid's only item is that sticker.
            a.imageUpdateStickerBSFragment.stickerDataModels = new ArrayList<>(java.util.List.of(m));
            RecyclerView grid = a.imageUpdateStickerBSFragment.rvSticker;
            grid.setAdapter(a.imageUpdateStickerBSFragment.new StickerAdapter());
            grid.measure(0, 0);
            grid.layout(0, 0, 500, 500);
            grid.getChildAt(0).performClick();
            waitFor(() -> a.stickerview.current != null);
        } finally {
            server.stop(0);
        }
        Sticker s = a.stickerview.current;
        assertTrue(s instanceof BitmapSticker);
        assertEquals(6, s.bitmap.getWidth());
        assertEquals(3, s.bitmap.getHeight());
        assertEquals(Color.BLUE, s.bitmap.getPixel(0, 0));
        assertCentred(s);
        // Choosing a sticker clears the sheet's static open flag.
        assertFalse(ImageUpdateActivity.stickerFragment);
    }
}
