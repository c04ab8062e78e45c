/*
 * Writes small media files for tests with JavaCV's FFmpegFrameRecorder and ImageIO. video records
 * an MPEG-4 clip of blank frames and then sets its modification time, audio records silent mono
 * samples, and image writes a PNG and pads it with zeros to a byte size. Each method creates
 * missing parent folders and returns the same File it was given.
 */
package com.zendetor.status.video.maker.device;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ShortBuffer;

import javax.imageio.ImageIO;

public class TestMedia {

    // an mp4, 10 frames a second
    public static File video(File file, int w, int h, int seconds, long modified) throws Exception {
        file.getParentFile().mkdirs();
        // The last argument is the audio channel count, so 0 gives a video-only file.
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, w, h, 0);
        recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
        recorder.setFrameRate(10);
        recorder.start();
        // seconds * 10 frames at 10 fps, e.g. one second is 10 frames.
        for (int i = 0; i < seconds * 10; i++) {
            recorder.record(new Frame(w, h, Frame.DEPTH_UBYTE, 3));
        }
        recorder.close();
        // Set after close, since writing the file would otherwise overwrite the timestamp.
        file.setLastModified(modified);
        return file;
    }

    // silence, in the format its name says
    public static File audio(File file, int ms) throws Exception {
        file.getParentFile().mkdirs();
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, 1);
        recorder.setSampleRate(8000);
        recorder.start();
        // At 8000 Hz each millisecond is 8 samples, so 500 ms records 4000 zero-valued shorts.
        recorder.recordSamples(8000, 1, ShortBuffer.allocate(ms * 8));
        recorder.close();
        return file;
    }

    // a PNG, padded with zeros up to the given length
    public static File image(File file, int w, int h, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            // Pads by the shortfall: a 100-byte PNG with bytes 1000 gains 900 zeros, and a PNG
            // already longer than bytes gets nothing.
            out.write(new byte[(int) Math.max(0, bytes - file.length())]);
        }
        return file;
    }
}
