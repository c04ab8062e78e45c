/*
 * Renders a video on a background thread in two stages. It first copies the audio of the selected
 * range from the music file into the recorder. It then steps through the frames: for each one it
 * updates the preview layout on the UI thread, draws the layout into a bitmap and hands that
 * bitmap to a FrameWriter thread, which records it. The static frameReady, frameIndex and
 * recordError fields are shared with FrameWriter, so only one frame is in flight at a time.
 * Progress, finish and errors reach the handler as Bundle messages under percent_key, finish_key
 * and error_key.
 */
package app.video.encode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.view.BarVisualizer;

import com.zendetor.status.video.maker.utils.AppConstants;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

public class VideoExporter extends Thread {

    public FFmpegFrameGrabber grabber;
    public FFmpegFrameRecorder recorder;
    public Activity activity;
    public FrameLayout container;
    public ImageView scaleImage;
    public BarVisualizer visualizer;
    public LottieAnimationView animationView;
    public ImageView firstIcon;
    public ImageView secondIcon;
    /**
     * True when the next frame may be rendered; this loop clears it before dispatching a frame and
     * FrameWriter sets it again after recording.
     */
    public static volatile Boolean frameReady;
    /**
     * Clearing this from another thread makes the render loop release the recorder and quit
     * without sending a finish message.
     */
    public static volatile Boolean running;
    public Handler handler;
    /**
     * Index of the frame being rendered, counted from the start of the range; only FrameWriter
     * advances it.
     */
    public static volatile int frameIndex;
    /** Set by a FrameWriter whose frame could not be recorded. */
    public static volatile FrameRecorder.Exception recordError;
    /**
     * The fields reset here are static, so this resets them for every exporter; two exporters
     * running together would share one frame state.
     */
    public VideoExporter(Activity activity, FrameLayout container, Handler handler){
        this.activity = activity;
        this.container = container;
        scaleImage = container.findViewById(R.id.iv_main);
        visualizer = container.findViewById(R.id.barVisualizer);
        animationView = container.findViewById(R.id.lav_effect);
        firstIcon = container.findViewById(R.id.iv_wm1);
        secondIcon = container.findViewById(R.id.iv_wm2);
        this.handler = handler;
        frameReady = true;
        running = true;
        frameIndex = 0;
        recordError = null;
    }

    @Override
    public void run() {
        super.run();
        try {
            grabber = new FFmpegFrameGrabber(AppConstants.musicPath);
            grabber.start();
            // The recorder uses the grabber's audio channel count so that the copied audio frames
            // fit it.
            recorder = new FFmpegFrameRecorder(AppConstants.outputPath, AppConstants.videoWidth, AppConstants.videoHeight, grabber.getAudioChannels());
            recorder.setFormat(AppConstants.outputFormat);
            recorder.setFrameRate(AppConstants.frameRate);
            recorder.setVideoOption("crf", "14");
            recorder.setVideoOption("preset", "ultrafast");
            recorder.setVideoOption("tune", "stillimage");
            recorder.setSampleRate(grabber.getSampleRate());
            recorder.startUnsafe();
            // The timestamp is in microseconds, so a start of 12 seconds seeks to 12,000,000.
            grabber.setTimestamp(AppConstants.startSeconds * 1000 * 1000);
            // copy the audio of the selected range
            while (true){
                Frame frame = grabber.grabFrame();
                // Integer division turns the timestamp into whole seconds; with start 10 and
                // duration 15 the loop stops at the first frame at 25 s or later, or at the end of
                // the file.
                if (frame == null || grabber.getTimestamp() / 1000 / 1000 > AppConstants.startSeconds + AppConstants.durationSeconds - 1)
                    break;
                recorder.record(frame);
            }
            grabber.release();
            // render the video frames one at a time from the preview layout
            while (true){
                // The frame count is durationSeconds * frameRate, so 15 s at 30 fps gives indices
                // 0 to 449.
                if (frameIndex < AppConstants.durationSeconds * AppConstants.frameRate){
                    if (frameReady){
                        // A frame that FrameWriter failed to record is rethrown here, which sends
                        // control to the release-and-report catch below.
                        if (recordError != null) throw recordError;
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        // Uses integer percent, so frame 225 of 450 reports "50".
                        bundle.putString("percent_key", "" + (frameIndex * 100)/(AppConstants.frameRate * AppConstants.durationSeconds));
                        message.setData(bundle);
                        handler.sendMessage(message);
                        // Cleared before dispatch so this loop starts no further frame until
                        // FrameWriter has recorded this one.
                        frameReady = false;
                        if (!running) {
                            recorder.release();
                            frameReady = true;
                            break;
                        }
                        // View changes must run on the UI thread. This runnable reads frameIndex
                        // when it runs, which is still this frame because FrameWriter advances the
                        // index only after recording.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = Bitmap.createBitmap(AppConstants.videoWidth, AppConstants.videoHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                if (AppConstants.animationType == "1"){
                                    // beatValues is indexed by absolute frame: start 10 s at 30
                                    // fps and frame 5 gives index 305. A value of 128 scales the
                                    // image by 1.075, and negative values leave it at 1.
                                    float intensity = AppConstants.beatValues.get(AppConstants.startSeconds * AppConstants.frameRate + frameIndex) * 0.15F / 256.0F;
                                    if (intensity < 0)
                                        scaleImage.setScaleX(1);
                                    else
                                        scaleImage.setScaleX(1 + intensity);
                                    if (intensity < 0)
                                        scaleImage.setScaleY(1);
                                    else
                                        scaleImage.setScaleY(1 + intensity);
                                }
                                if (!AppConstants.effectUrl.equals(""))
                                    animationView.setFrame((int) (frameIndex % AppConstants.maxFrame));
                                // Type 1 lowers saturation as the beat rises and type 2 raises it:
                                // a value of 64 gives 0.75 and 0.25.
                                if (AppConstants.colorEffectType == 1){
                                    float intensity = (float) AppConstants.beatValues.get(AppConstants.startSeconds * AppConstants.frameRate + frameIndex) / 256;
                                    ColorMatrix matrix = new ColorMatrix();
                                    matrix.setSaturation(1 - intensity);
                                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                    scaleImage.setColorFilter(filter);
                                }else if (AppConstants.colorEffectType == 2){
                                    float intensity = (float) AppConstants.beatValues.get(AppConstants.startSeconds * AppConstants.frameRate + frameIndex) / 256;
                                    ColorMatrix matrix = new ColorMatrix();
                                    matrix.setSaturation(intensity);
                                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                    scaleImage.setColorFilter(filter);

                                }
                                if (AppConstants.visualizerEnabled){
                                    visualizer.setData(AppConstants.visualizerValues.get(AppConstants.startSeconds * AppConstants.frameRate + frameIndex));
                                }
                                // The two icons swap every five seconds; frame 150 at 30 fps is
                                // second 5, which shows the second icon.
                                if ((frameIndex / AppConstants.frameRate) % 10 < 5){
                                    firstIcon.setVisibility(View.VISIBLE);
                                    secondIcon.setVisibility(View.INVISIBLE);
                                }else {
                                    firstIcon.setVisibility(View.INVISIBLE);
                                    secondIcon.setVisibility(View.VISIBLE);
                                }
                                container.draw(canvas);
                                // Recording runs on its own thread so the UI thread is not blocked
                                // while FFmpeg encodes; the bitmap passes to the writer.
                                FrameWriter writer = new FrameWriter(recorder, bitmap);
                                writer.start();
                            }
                        });
                    }
                    try {
                        // Polls every 10 ms for FrameWriter to set frameReady.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Ends once FrameWriter has advanced frameIndex past the last frame, which it
                    // does after stopping the recorder, so the finish message names a whole file.
                    if (recordError != null) throw recordError;
                    // This is reached only once frameIndex has passed the last frame, which
                    // FrameWriter does after stopping the recorder.
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("finish_key", "true");
                    m.setData(b);
                    handler.sendMessage(m);
                    break;
                }
            }
        } catch (FrameGrabber.Exception | FrameRecorder.Exception e) {
            e.printStackTrace();
            // Frees what was opened and tells the handler, which drops the partial file.
            try {
                // Errors raised while releasing are ignored so that the error message below is
                // still sent.
                grabber.release();
                if (recorder != null) recorder.release();
            } catch (FrameGrabber.Exception | FrameRecorder.Exception ignored) {
            }
            Message m = new Message();
            Bundle b = new Bundle();
            // The handler receives only the exception's toString text.
            b.putString("error_key", e.toString());
            m.setData(b);
            handler.sendMessage(m);
        }
    }
}
