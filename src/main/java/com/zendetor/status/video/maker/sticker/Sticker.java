package com.zendetor.status.video.maker.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A picture placed on the StickerSeriesView. bounds holds the bitmap's own corners (top-left,
 * top-right, bottom-right, bottom-left as x, y pairs); startPoints are those corners mapped
 * through baseMatrix when a gesture starts and endPoints the same corners through currentMatrix.
 */
public class Sticker {
    public Bitmap bitmap;
    public Matrix baseMatrix = new Matrix();
    public Matrix currentMatrix = new Matrix();
    public float[] bounds;
    public float[] startPoints;
    public float[] endPoints;

    public Sticker(Bitmap bitmap) {
        this.bitmap = bitmap;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        bounds = new float[]{0f, 0f, w, 0f, w, h, 0f, h};
        startPoints = bounds.clone();
        endPoints = bounds.clone();
    }
}
