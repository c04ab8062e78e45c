package com.zendetor.status.video.maker.sticker;

import android.graphics.Bitmap;

/**
 * A text or emoji sticker: the text rendered to a bitmap, and the text itself.
 */
public class TextSticker extends Sticker {
    public String text;

    public TextSticker(Bitmap bitmap, String text) {
        super(bitmap);
        this.text = text;
    }
}
