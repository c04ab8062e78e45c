/*
 * One callback, updateFrame, with no arguments; the implementer reads the state it needs itself.
 */
package com.zendetor.status.video.maker.interfaces;

public interface FrameUpdateListener {
    void updateFrame();
}
