package com.zendetor.status.video.maker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The preview frame: holds the picture, frame, effect, colour filter, visualizer and watermark
 * layers. CreateVideoActivity shows it as the live preview; ProcessingDialogActivity lays it out at
 * the video size and VideoExporter draws it into each frame.
 */
public class Container extends FrameLayout {

    public Container(Context context) {
        super(context);
    }

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Container(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
