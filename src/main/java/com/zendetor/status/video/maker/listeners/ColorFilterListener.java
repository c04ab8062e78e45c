/*
 * One callback with no arguments; the implementer reads the current state itself.
 */
package com.zendetor.status.video.maker.listeners;

public interface ColorFilterListener {
    void updateColorFilter();
}
