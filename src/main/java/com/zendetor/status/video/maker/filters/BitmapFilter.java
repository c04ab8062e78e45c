package com.zendetor.status.video.maker.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * Colour filters of the filter tab. The ids are those of CreateVideoMenuFilterFragment (0 None ...
 * 35 Forrest; 7 and 18 are not used). Each filter is a colour matrix applied to the pixel array of
 * the source, so the source is never changed and a filter never stacks on an earlier one. Ids 14
 * (Moon, black and white) and 28 (Perpetua, strong colour) also make the colour effect previews.
 */
public class BitmapFilter {

    public Context context;

    public BitmapFilter(Context context) {
        this.context = context;
    }

    /**
     * Returns a new ARGB_8888 bitmap: the source with the filter applied. None, and an id that no
     * filter has, give a copy of the source. The option is not used (the callers pass 0).
     */
    public Bitmap apply(int filter, int option, Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] m = matrix(filter);
        if (m != null) {
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                pixels[i] = (p & 0xff000000)
                        | clamp(m[0] * r + m[1] * g + m[2] * b + m[4]) << 16
                        | clamp(m[5] * r + m[6] * g + m[7] * b + m[9]) << 8
                        | clamp(m[10] * r + m[11] * g + m[12] * b + m[14]);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }

    /**
     * The 4x5 colour matrix of a filter (as android.graphics.ColorMatrix), or null for none.
     */
    static float[] matrix(int filter) {
        switch (filter) {
            case 1: return tone(1.1f, 1.0f, 20, 1.1f, 1.05f, 0.9f);      // Aglow: warm glow
            case 2: return tone(1.5f, 1.15f, 0, 1f, 1f, 1f);             // Zesty: punchy
            case 3: return tone(0.8f, 0.95f, 5, 1.05f, 1f, 0.95f);       // Tepid: lukewarm
            case 4: return tone(1.0f, 1.0f, 10, 1.1f, 0.95f, 1.05f);     // Charm: pink
            case 5: return tone(0.5f, 0.9f, 15, 1.1f, 1.0f, 0.75f);      // Vintage: faded yellow
            case 6: return tone(0.8f, 0.7f, 30, 1f, 1f, 1f);             // Fade: lifted blacks
            case 8: return tone(0.8f, 1.05f, 25, 0.9f, 1.0f, 1.15f);     // Polar: icy white
            case 9: return tone(0.6f, 1.0f, 0, 0.9f, 0.95f, 1.2f);       // Wintry: cold
            case 10: return tone(0.7f, 0.85f, 10, 1.05f, 1.1f, 0.8f);    // Retro: green-yellow cast
            case 11: return tone(1.2f, 1.1f, 0, 1.3f, 1.0f, 0.6f);       // Fiery: red-orange
            case 12: return tone(1.3f, 1.3f, 15, 1f, 1f, 1f);            // Dazzle: bright, vivid
            case 13: return tone(1.1f, 1.2f, 5, 1f, 1f, 1f);             // Lucid: clear
            case 14: return tone(0f, 1.1f, 10, 1f, 1f, 1f);              // Moon: black and white
            case 15: return sepia();                                      // 1914: sepia
            case 16: return tone(0.7f, 0.9f, 20, 1.15f, 0.95f, 0.8f);    // 1971: faded orange
            case 17: return tone(0.85f, 1.05f, 0, 1f, 1f, 1f);           // Candid: natural
            case 19: return tone(1.0f, 1.0f, 0, 0.85f, 1.1f, 1.1f);      // Beryl: aquamarine
            case 20: return tone(0.5f, 0.8f, 30, 1f, 1f, 1.05f);         // Cloudy: grey, soft
            case 21: return tone(0.7f, 1.0f, -40, 0.9f, 0.95f, 1.05f);   // Gloom: dark
            case 22: return tone(1.1f, 1.0f, 10, 1.2f, 0.95f, 0.8f);     // Sunset: orange-pink
            case 23: return tone(1.0f, 1.5f, -40, 1f, 1f, 1f);           // Eclipse: dark, hard
            case 24: return tone(1.8f, 1.0f, 0, 1f, 1f, 1f);             // Vivid: saturated
            case 25: return tone(0f, 1.6f, 0, 1f, 1f, 1f);               // Neopan: hard black and white
            case 26: return tone(0.9f, 0.9f, 15, 1.05f, 1f, 1f);         // Beauty: soft, bright skin
            case 27: return duotone();                                    // Duotone: navy to pink
            case 28: return tone(1.6f, 1.1f, 0, 1.0f, 1.05f, 0.95f);     // Perpetua: strong colour
            case 29: return tone(0.9f, 1.15f, 0, 0.95f, 1.05f, 1.05f);   // Mountain: cool, crisp
            case 30: return tone(0.7f, 0.85f, 15, 1.1f, 0.9f, 1.05f);    // Hipster: faded magenta
            case 31: return tone(0.6f, 0.75f, 50, 1f, 1f, 1f);           // Pastel: soft, light
            case 32: return tone(0.9f, 0.85f, 5, 1.08f, 1f, 0.95f);      // Mellow: soft, warm
            case 33: return tone(1f, 1f, 0, 1.4f, 1.4f, 1.4f);           // Expose: overexposed
            case 34: return tone(1f, 1f, 40, 1f, 1f, 1f);                // Bright: lighter
            case 35: return tone(1.1f, 1.0f, 0, 0.9f, 1.2f, 0.85f);      // Forrest: green
            default: return null;                                         // None (0), 7, 18
        }
    }

    /**
     * Saturation, then a scale of each channel, then contrast around mid-grey and a brightness
     * offset (0..255 units).
     */
    private static float[] tone(float saturation, float contrast, float brightness, float r, float g, float b) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        ColorMatrix scale = new ColorMatrix();
        scale.setScale(r, g, b, 1);
        cm.postConcat(scale);
        float t = 128 * (1 - contrast) + brightness;
        cm.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, t,
                0, contrast, 0, 0, t,
                0, 0, contrast, 0, t,
                0, 0, 0, 1, 0}));
        return cm.getArray();
    }

    private static float[] sepia() {
        return new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0};
    }

    /**
     * Luminance mapped from navy (20, 30, 90) in the shadows to pink (255, 150, 190) in the lights.
     */
    private static float[] duotone() {
        float[] lum = {0.213f, 0.715f, 0.072f};
        float[] dark = {20, 30, 90};
        float[] light = {255, 150, 190};
        float[] m = new float[20];
        for (int c = 0; c < 3; c++) {
            float span = (light[c] - dark[c]) / 255f;
            m[c * 5] = lum[0] * span;
            m[c * 5 + 1] = lum[1] * span;
            m[c * 5 + 2] = lum[2] * span;
            m[c * 5 + 4] = dark[c];
        }
        m[18] = 1;
        return m;
    }
}
