// Stand-in for what a device's media framework knows of a media file (its extractor and the media
// scanner), which Robolectric lacks: the real duration and video size of an audio or video file,
// read with FFmpeg (javacv), and the real size of a picture, read with BitmapFactory.
package com.zendetor.status.video.maker.device;

import android.graphics.BitmapFactory;

import org.bytedeco.javacv.FFmpegFrameGrabber;

import java.io.IOException;
import java.util.Locale;

public class MediaProbe {

    public long durationMs;
    public int width;
    public int height;
    public boolean hasVideo;
    public boolean hasAudio;

    /**
     * Opens an audio or video file (or URL) with FFmpeg. Throws IOException when FFmpeg cannot
     * open it, as a device's player does.
     */
    public static MediaProbe probe(String path) throws IOException {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
        MediaProbe probe = new MediaProbe();
        try {
            grabber.start();
            probe.durationMs = Math.max(0, grabber.getLengthInTime() / 1000);
            probe.hasVideo = grabber.hasVideo();
            probe.hasAudio = grabber.hasAudio();
            if (probe.hasVideo) {
                probe.width = grabber.getImageWidth();
                probe.height = grabber.getImageHeight();
            }
        } finally {
            grabber.close();
        }
        return probe;
    }

    /**
     * Reads a picture's size without decoding it; 0 x 0 when it is not a picture.
     */
    public static MediaProbe probeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        MediaProbe probe = new MediaProbe();
        probe.width = Math.max(0, options.outWidth);
        probe.height = Math.max(0, options.outHeight);
        return probe;
    }

    /**
     * The MIME type a media scanner gives a file by its extension, or null for other files.
     */
    public static String mimeType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "bmp":
                return "image/bmp";
            case "webp":
                return "image/webp";
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/x-wav";
            case "m4a":
            case "aac":
                return "audio/mp4";
            case "ogg":
                return "audio/ogg";
            case "mp4":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            case "webm":
                return "video/webm";
            default:
                return null;
        }
    }
}
