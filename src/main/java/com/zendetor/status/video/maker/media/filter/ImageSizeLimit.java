package com.zendetor.status.video.maker.media.filter;

import java.io.Serializable;

/**
 * A picker filter: an image passes when it is at least minWidth x minHeight pixels and at most
 * maxBytes long. Serializable, so that it travels to the picker screen in its intent.
 */
public class ImageSizeLimit implements Serializable {

    private final int minWidth;
    private final int minHeight;
    private final long maxBytes;

    public ImageSizeLimit(int minWidth, int minHeight, long maxBytes) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxBytes = maxBytes;
    }

    public boolean accepts(int width, int height, long bytes) {
        return width >= minWidth && height >= minHeight && bytes <= maxBytes;
    }
}
