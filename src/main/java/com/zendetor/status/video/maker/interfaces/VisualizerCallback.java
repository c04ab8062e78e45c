/*
 * Nine callbacks with no arguments; each implementer reads the changed value from its own state.
 */
package com.zendetor.status.video.maker.interfaces;

public interface VisualizerCallback {
    void updateFreqBank();

    void updateBarHeight();

    void updateStrockWidth();

    void updateColor();

    void updateRainbow();

    void updateRadius();

    void updateAngle();

    void updateRotation();

    void updateParameter();
}
