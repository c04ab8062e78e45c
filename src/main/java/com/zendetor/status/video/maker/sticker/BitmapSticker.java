package com.zendetor.status.video.maker.sticker;

import android.graphics.Bitmap;

/**
 * A picture sticker from the sticker sheet.
 */
public class BitmapSticker extends Sticker {

    public BitmapSticker(Bitmap bitmap) {
        super(bitmap);
    }
}
