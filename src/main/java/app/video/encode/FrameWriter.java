package app.video.encode;

import android.graphics.Bitmap;

import com.zendetor.status.video.maker.utils.AppConstants;

import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameRecorder;

/**
 * Records one rendered bitmap on its own thread so the UI thread does not wait on encoding. It
 * shares the recorder and static frame state with VideoExporter.
 */
public class FrameWriter extends Thread{
    public Bitmap bitmap;
    public FFmpegFrameRecorder recorder;
    public AndroidFrameConverter converter = new AndroidFrameConverter();
    public FrameWriter(FFmpegFrameRecorder recorder, Bitmap bitmap) {
        this.recorder = recorder;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        super.run();
        try {
            recorder.record(converter.convert(bitmap));
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
            // The exporter ends the export with an error once it sees this frame done.
            VideoExporter.recordError = e;
        }
        // the last frame closes the output file
        if (VideoExporter.frameIndex == AppConstants.durationSeconds * AppConstants.frameRate - 1){
            try {
                recorder.stop();
                recorder.release();
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }
            // The index advances only after the write, so the exporter never runs ahead of the
            // recorder.
            VideoExporter.frameIndex += 1;
        }
        else {
            // Counted before frameReady is set, so the next frame is drawn with the next index.
            VideoExporter.frameIndex += 1;
            // Lets the exporter's loop post the next frame only after this one is recorded.
            VideoExporter.frameReady = true;
        }
    }
}
