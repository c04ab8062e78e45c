/*
 * Robolectric tests of ProcessingDialogActivity, which turns the static AppConstants choices into
 * an MP4 while the main looper draws each frame and VideoExporter encodes on
 * videoMakingLoopThread. The helpers fill AppConstants as the earlier screens would, run the
 * looper until the export thread ends, and decode the output with FFmpegFrameGrabber to check its
 * size, its 30 frames per second and which seconds of audio it holds. The tests cover the whole
 * create flow, every visual choice per frame, waiting for the frame and effect, cancelling before
 * and during export, and failures.
 */
package com.zendetor.status.video.maker.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.filters.BitmapFilter;
import com.zendetor.status.video.maker.utils.AppConstants;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.video.encode.VideoExporter;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProcessingDialogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Per-test folder holding the generated track, the pictures and the outputs.
     */
    private final File dir = new File(app.getFilesDir(), "export");

    @Before
    public void choicesOff() {
        // as CreateVideoActivity.resetConstant leaves them
        dir.mkdirs();
        // AppConstants fields are static and outlive a test, so every choice is switched off
        // before each one.
        AppConstants.effectUrl = "";
        AppConstants.frameUrl = "";
        AppConstants.animationType = "1";
        AppConstants.visualizerEnabled = false;
        AppConstants.colorFilterEnabled = false;
        AppConstants.colorEffectType = 0;
        AppConstants.selectedFilter = 0;
    }

    private static int tone(int second) {
        // Second k plays 250*(k+1) Hz (250, 500, 750 Hz and so on), so every second has a
        // different pitch and checkVideo can tell which seconds reached the clip.
        return 250 * (second + 1);
    }

    /** What the music tab leaves: the track (second k a tone of tone(k) Hz) and its beat and bar data. */
    private void chooseMusic(int seconds) throws IOException {
        // 16-bit mono PCM at 44100 Hz needs a 44-byte header plus 2 bytes per sample; for 4
        // seconds, n is 176,400 and the data takes 352,800 bytes.
        int rate = 44100, n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        // Standard WAV header: RIFF size 36 + data, a 16-byte fmt chunk, PCM format 1, one
        // channel, the rate, byte rate 2*rate, block align 2 and 16 bits per sample.
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * n);
        // i / rate is integer division, so the pitch changes exactly on each whole second.
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * tone(i / rate) * i / rate)));
        AppConstants.musicPath = Files.write(new File(dir, "track.wav").toPath(), b.array()).toString();
        AppConstants.beatValues = new ArrayList<>();
        AppConstants.visualizerValues = new ArrayList<>();
        // Thirty values per second, one per video frame; beats range from 0 to 256, and each
        // visualizer entry is its own array.
        for (int i = 0; i < seconds * 30; i++) {
            AppConstants.beatValues.add(i * 37 % 257);
            AppConstants.visualizerValues.add(new int[]{i % 256, 128});
        }
    }

    /** The picture as CreateVideoActivity leaves it, and the output the create button sets. */
    private void choosePicture(int w, int h, int start, int duration, String name) {
        int[] pixels = new int[w * h];
        // Opaque pixels with varying colours, so comparing filtered output is meaningful.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | i * 7919;
        AppConstants.sourceBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        AppConstants.sourceBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        AppConstants.videoWidth = w;
        AppConstants.videoHeight = h;
        AppConstants.startSeconds = start;
        AppConstants.durationSeconds = duration;
        AppConstants.outputPath = new File(dir, name).getPath();
        // The processing screen reads this static and closes it when done, so it must hold a live
        // activity, here a bare one.
        CreateVideoActivity.createVideo = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper (which draws the frames) till done holds or the export ends; the progress texts. */
    private List<String> run(ProcessingDialogActivity p, BooleanSupplier done) throws InterruptedException {
        List<String> progress = new ArrayList<>();
        // The thread is read once, before the loop, whose condition watches its state.
        Thread export = p.videoMakingLoopThread;
        // The loop stops when done holds, after 60 real seconds, or once the thread has started
        // and died; NEW still counts as running because the thread starts only after the frame and
        // effect load.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end
                && (export.getState() == Thread.State.NEW || export.isAlive()); ) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = p.tv_progrsstext.getText().toString();
            // Keeps each distinct progress text once, in the order first seen.
            if (!progress.contains(text)) progress.add(text);
            Thread.sleep(1);
        }
        // One last idle runs anything the thread posted as it ended.
        shadowOf(Looper.getMainLooper()).idle();
        return progress;
    }

    /** The output's size, frame count, and the audio: one second of tone(k) for each k of the range. */
    private void checkVideo(int w, int h, int start, int seconds) throws Exception {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(AppConstants.outputPath)) {
            grabber.setSampleMode(FrameGrabber.SampleMode.SHORT);
            grabber.start();
            assertEquals(w + "x" + h, grabber.getImageWidth() + "x" + grabber.getImageHeight());
            int rate = grabber.getSampleRate(), frames = 0, n = 0;
            // The buffer holds one second more than expected, and n is capped at its length.
            short[] pcm = new short[rate * (seconds + 1)];
            for (Frame f; (f = grabber.grab()) != null; ) {
                if (f.image != null) frames++;
                if (f.samples != null) {
                    ShortBuffer s = (ShortBuffer) f.samples[0];
                    while (s.hasRemaining() && n < pcm.length) pcm[n++] = s.get();
                }
            }
            assertEquals(seconds * 30, frames);
            // The audio must last the chosen seconds to within 0.1 s.
            assertEquals(seconds, n / (double) rate, 0.1);
            for (int k = 0; k < seconds; k++) {
                int crossings = 0;
                // Counts sign changes in the middle half of each second, skipping the quarters at
                // the edges where the tone switches. A tone of f Hz crosses zero 2f times a
                // second, so half a second gives about f; with start 1, second 0 expects 500 ± 25.
                for (int i = k * rate + rate / 4; i < k * rate + rate * 3 / 4; i++) {
                    if ((pcm[i] < 0) != (pcm[i + 1] < 0)) crossings++;
                }
                assertEquals(tone(start + k), crossings, tone(start + k) * 0.05);
            }
        }
    }

    @Test
    public void createFlowWritesTheClipAndOpensTheVideoList() throws Exception {
        // Saves a 64x48 picture at IMAGE_PATH and clears sourceBitmap, so the await below only
        // passes once CreateVideoActivity has loaded the picture itself.
        AppConstants.IMAGE_PATH = new File(dir, "picture.png").getPath();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(AppConstants.IMAGE_PATH));
        AppConstants.sourceBitmap = null;
        // as MainActivity.setpath
        AppConstants.MY_VIDEO_DIR = new File(dir, "MyVideo").getPath() + "/";
        new File(AppConstants.MY_VIDEO_DIR).mkdirs();
        CreateVideoActivity create = Robolectric.buildActivity(CreateVideoActivity.class).setup().get();
        Backend.await(() -> AppConstants.sourceBitmap != null);
        chooseMusic(4);
        // Chooses the range from 1000 to 3000 ms, which checkVideo below expects as start 1 and 2
        // seconds.
        create.updateseekbarvalue(1000, 3000);
        create.findViewById(R.id.tv_create).performClick();

        Intent start = shadowOf(create).getNextStartedActivity();
        ProcessingDialogActivity p = Robolectric.buildActivity(ProcessingDialogActivity.class, start).setup().get();
        // With no frame or effect chosen, both ready flags are already set after setup.
        assertTrue(p.setframe && p.seteffect);
        List<String> progress = run(p, () -> false);
        assertTrue(progress.size() > 10);
        // The first text must be 0% and every later one strictly higher; the last one seen is 98%.
        for (int i = 0, last = -1; i < progress.size(); i++) {
            int percent = Integer.parseInt(progress.get(i).replace("% Complete", ""));
            assertTrue(progress.toString(), i == 0 ? percent == 0 : percent > last);
            last = percent;
        }
        assertEquals("98% Complete", progress.get(progress.size() - 1));
        checkVideo(64, 48, 1, 2);

        // When finished, both the processing and the create screen close and the video list is
        // started.
        assertTrue(p.isFinishing() && create.isFinishing());
        Intent list = shadowOf(p).getNextStartedActivity();
        assertEquals(MyVideoActivity.class.getName(), list.getComponent().getClassName());
        // Storage is granted so MyVideoActivity lists the folder instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyVideoActivity videos = Robolectric.buildActivity(MyVideoActivity.class, list).setup().get();
        assertEquals(1, videos.myVideoDataModels.size());
        assertEquals(AppConstants.outputPath, videos.myVideoDataModels.get(0).getPath());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast asks the media scanner to index the new file.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(AppConstants.outputPath)), scan.getData());
    }

    /** Serves an effect once sent is counted down; effectUrl points at it. */
    private HttpServer effectServer(CountDownLatch sent) throws IOException {
        byte[] effect = Files.readAllBytes(new File("stubs/backend-data/effects/dot.json").toPath());
        // Port 0 lets the system choose a free port, which effectUrl then names.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/effect.json", x -> {
            try {
                // The handler blocks until the latch is counted down, so the test decides when the
                // effect arrives.
                sent.await();
            } catch (InterruptedException e) {
            }
            x.sendResponseHeaders(200, effect.length);
            x.getResponseBody().write(effect);
            x.close();
        });
        server.start();
        AppConstants.effectUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/effect.json";
        return server;
    }

    @Test
    public void waitsForFrameAndEffectThenEveryChoiceReachesItsFrame() throws Exception {
        File frame = new File(dir, "frame.png");
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", frame);
        CountDownLatch effectSent = new CountDownLatch(1);
        HttpServer server = effectServer(effectSent);
        // The picture is 64x32, starting at 1 s and lasting 6 s; the 7-second track covers that
        // range.
        choosePicture(64, 32, 1, 6, "choices.mp4");
        chooseMusic(7);
        AppConstants.frameUrl = frame.getPath();
        AppConstants.selectedFilter = 1;
        AppConstants.colorFilterEnabled = true;
        AppConstants.colorFilterColor = 0x5500ff00;
        AppConstants.colorEffectType = 1;
        AppConstants.visualizerEnabled = true;
        // Visualizer size and position in a 320x320 space, scaled to the 64x32 picture (see the
        // bounds check below).
        AppConstants.width = 100;
        AppConstants.height = 50;
        AppConstants.positionX = 20;
        AppConstants.positionY = 40;
        AppConstants.maxWidth = 320;
        AppConstants.maxHeight = 320;

        ProcessingDialogActivity p = Robolectric.buildActivity(ProcessingDialogActivity.class).setup().get();
        // The frame loads while the effect request is held, so the export must not start yet.
        Backend.await(() -> p.setframe);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(p.seteffect);
        assertEquals(Thread.State.NEW, p.videoMakingLoopThread.getState());
        // records what the exporter has set when it draws each frame
        List<Object[]> frames = new ArrayList<>();
        // The probe sits in the same container, so it draws with each exported frame and records
        // the state the exporter set for it.
        View probe = new View(p) {
            @Override
            protected void onDraw(Canvas canvas) {
                ColorMatrix m = new ColorMatrix();
                ((ColorMatrixColorFilter) p.iv_main.getColorFilter()).getColorMatrix(m);
                frames.add(new Object[]{VideoExporter.frameIndex, p.iv_main.getScaleX(), p.iv_main.getScaleY(),
                        m.getArray(), p.iv_wm1.getVisibility(), p.iv_wm2.getVisibility(), p.lav_effect.getFrame(),
                        ReflectionHelpers.getField(p.barVisualizer, "data"), p.barVisualizer.getLeft() + ","
                        + p.barVisualizer.getTop() + "," + p.barVisualizer.getRight() + "," + p.barVisualizer.getBottom()});
            }
        };
        p.fl_video_view.addView(probe);
        // Given a non-zero size so that it draws.
        probe.layout(0, 0, 1, 1);
        // Releases the effect; only now may the export thread start.
        effectSent.countDown();
        run(p, () -> false);
        server.stop(0);

        assertEquals(64, p.iv_main.getWidth());
        assertEquals(32, p.lav_effect.getHeight());
        assertEquals(64, p.iv_frame.getDrawable().getIntrinsicWidth());
        assertEquals(0x5500ff00, ((ColorDrawable) p.view_colorfilter.getBackground()).getColor());
        int[] expected = new int[64 * 32], actual = new int[64 * 32];
        // The main picture must equal the source run through BitmapFilter type 1.
        new BitmapFilter(app).apply(1, 0, AppConstants.sourceBitmap).getPixels(expected, 0, 64, 0, 0, 64, 32);
        ((BitmapDrawable) p.iv_main.getDrawable()).getBitmap().getPixels(actual, 0, 64, 0, 0, 64, 32);
        assertArrayEquals(expected, actual);
        // 6 s at 30 frames per second gives 180 frames.
        assertEquals(180, frames.size());
        for (int i = 0; i < 180; i++) {
            Object[] f = frames.get(i);
            // Frame i reads beat 30 + i because the range starts at 1 s, or 30 frames in.
            int beat = AppConstants.beatValues.get(30 + i);
            // Scale grows with the beat; for beat 37 it is 1 + 37*0.15/256 ≈ 1.0217, and
            // saturation is 1 - 37/256.
            float scale = 1 + beat * 0.15F / 256;
            assertEquals(i, f[0]);
            assertArrayEquals(new float[]{scale, scale}, new float[]{(float) f[1], (float) f[2]}, 1e-6F);
            ColorMatrix m = new ColorMatrix();
            m.setSaturation(1 - beat / 256F);
            assertArrayEquals(m.getArray(), (float[]) f[3], 1e-6F);
            // The first watermark shows for the first 150 frames (5 s) and the second one after
            // that.
            assertEquals(i < 150 ? View.VISIBLE : View.INVISIBLE, f[4]);
            assertEquals(i < 150 ? View.INVISIBLE : View.VISIBLE, f[5]);
            // The effect animation loops every maxFrame frames.
            assertEquals((int) (i % AppConstants.maxFrame), f[6]);
            // assertSame: the visualizer receives the very array from visualizerValues.
            assertSame(AppConstants.visualizerValues.get(30 + i), f[7]);
            // x scales by 64/320 = 0.2 and y by 32/320 = 0.1: left 20*0.2 = 4, top 40*0.1 = 4,
            // right 4 + 100*0.2 = 24, bottom 4 + 50*0.1 = 9.
            assertEquals("4,4,24,9", f[8]);
        }
        checkVideo(64, 32, 1, 6);
    }

    @Test
    public void cancelWhileRenderingStopsTheExportAndDeletesTheFile() throws Exception {
        choosePicture(1002, 32, 0, 2, "cancel.mp4");
        chooseMusic(3);
        ProcessingDialogActivity p = Robolectric.buildActivity(ProcessingDialogActivity.class).setup().get();
        assertEquals(200, p.iv_wm1.getWidth());
        // Cancels once five frames are drawn; by then the output file already exists.
        run(p, () -> VideoExporter.frameIndex >= 5);
        assertTrue(new File(AppConstants.outputPath).exists());
        p.btn_cancel.performClick();
        run(p, () -> false);

        assertFalse(p.videoMakingLoopThread.isAlive());
        // The thread stops well before all 60 frames, the partial file is removed, and no further
        // screen is started.
        assertTrue(VideoExporter.frameIndex < 60);
        assertFalse(new File(AppConstants.outputPath).exists());
        assertTrue(p.isFinishing());
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void cancelBeforeTheEffectLoadsNeverStartsTheExport() throws Exception {
        CountDownLatch effectSent = new CountDownLatch(1);
        HttpServer server = effectServer(effectSent);
        choosePicture(64, 32, 0, 1, "early.mp4");
        chooseMusic(2);
        ProcessingDialogActivity p = Robolectric.buildActivity(ProcessingDialogActivity.class).setup().get();
        // Cancels while the effect request is still held, then lets the effect arrive.
        p.btn_cancel.performClick();
        effectSent.countDown();
        Backend.await(() -> p.seteffect);
        Thread.sleep(300);
        server.stop(0);

        // The thread is never started, so no output file appears.
        assertEquals(Thread.State.NEW, p.videoMakingLoopThread.getState());
        assertFalse(new File(AppConstants.outputPath).exists());
    }

    @Test
    public void aFrameThatFailsOrUnreadableMusicClosesTheDialogWithAMessage() throws Exception {
        choosePicture(64, 32, 0, 1, "failed.mp4");
        chooseMusic(2);
        // A missing frame file closes the dialog with a toast before the thread ever starts.
        AppConstants.frameUrl = new File(dir, "missing.png").getPath();
        ProcessingDialogActivity noFrame = Robolectric.buildActivity(ProcessingDialogActivity.class).setup().get();
        Backend.await(noFrame::isFinishing);
        assertEquals(Thread.State.NEW, noFrame.videoMakingLoopThread.getState());
        assertEquals("Video could not be created, try again", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        AppConstants.frameUrl = "";
        // An unreadable track is found only after export begins; the dialog still closes with the
        // same toast and starts nothing.
        AppConstants.musicPath = new File(dir, "missing.wav").getPath();
        ProcessingDialogActivity noMusic = Robolectric.buildActivity(ProcessingDialogActivity.class).setup().get();
        run(noMusic, noMusic::isFinishing);
        assertTrue(noMusic.isFinishing());
        assertEquals("Video could not be created, try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noMusic).getNextStartedActivity());
    }
}
