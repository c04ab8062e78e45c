// Stand-in for a device's media player engine: Robolectric's MediaPlayer answers only what it is
// told, so before a path or URL is set this reads its real duration with FFmpeg (MediaProbe). A
// source that FFmpeg cannot open makes setDataSource throw IOException, as on a device. A source
// that a test has described itself (ShadowMediaPlayer.addMediaInfo) is left as described.
package com.zendetor.status.video.maker.device;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@Implements(MediaPlayer.class)
public class ProbedMediaPlayerShadow extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        DataSource source = DataSource.toDataSource(path);
        if (getMediaInfo(source) == null) {
            try {
                addMediaInfo(source, new MediaInfo((int) MediaProbe.probe(path).durationMs, 0));
            } catch (IOException e) {
                addException(source, e);
            }
        }
        super.setDataSource(path);
    }
}
