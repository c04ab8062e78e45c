// Stand-in for a device's metadata extractor: Robolectric's MediaMetadataRetriever answers only
// what it is told, so when a path or URL is set this reads the real duration and video size with
// FFmpeg (MediaProbe). A source FFmpeg cannot open, or one a test has described itself
// (ShadowMediaMetadataRetriever.addMetadata), keeps Robolectric's answers.
package com.zendetor.status.video.maker.device;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.IOException;

@Implements(MediaMetadataRetriever.class)
public class ProbedMediaMetadataRetrieverShadow extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        if (extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) != null) {
            return;
        }
        try {
            MediaProbe probe = MediaProbe.probe(path);
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(probe.durationMs));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, probe.hasAudio ? "yes" : null);
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, probe.hasVideo ? "yes" : null);
            if (probe.hasVideo) {
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(probe.width));
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(probe.height));
            }
        } catch (IOException e) {
            // Not a media file FFmpeg can read.
        }
    }
}
