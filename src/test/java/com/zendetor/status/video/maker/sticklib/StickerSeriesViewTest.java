/*
 * Drives StickerSeriesView with built multi-pointer MotionEvents against one sticker and checks
 * where its corners land in endPoints. These are x, y pairs running clockwise from top-left,
 * starting at (50, 50), (150, 50), (150, 100), (50, 100) after setUp.
 */
package com.zendetor.status.video.maker.sticklib;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.zendetor.status.video.maker.sticker.BitmapSticker;
import com.zendetor.status.video.maker.sticker.Sticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A 100 x 50 sticker placed at (50, 50) as ImageUpdateActivity places it; its centre is (100, 75). */
@RunWith(RobolectricTestRunner.class)
public class StickerSeriesViewTest {
    StickerSeriesView v;
    Sticker s;

    @Before
    public void setUp() {
        v = new StickerSeriesView(RuntimeEnvironment.getApplication());
        v.layout(0, 0, 400, 400);
        s = new BitmapSticker(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        v.setStick(s);
        Matrix m = new Matrix();
        m.setTranslate(50, 50);
        s.baseMatrix.set(m);
        s.currentMatrix.set(m);
        v.applyMatrix(m, s.startPoints, s.bounds);
        v.applyMatrix(m, s.endPoints, s.bounds);
    }

    /** action with one pointer per x, y pair */
    void touch(int action, float... xy) {
        // Pointer ids run 0 to n-1 in pair order; an odd trailing value is dropped.
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        v.onTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void assertTopLeft(float x, float y) {
        assertEquals(x, s.endPoints[0], 0.01);
        assertEquals(y, s.endPoints[1], 0.01);
    }

    @Test
    public void touchSelectsAndDrags() {
        touch(ACTION_DOWN, 10, 10);
        assertNull(v.current);
        v.setFrameStutas(true);
        touch(ACTION_DOWN, 100, 75);
        assertSame(s, v.current);
        assertFalse(v.hideFrame);
        // A move of (30, 20) from the centre must shift every corner by that amount.
        touch(ACTION_MOVE, 130, 95);
        touch(ACTION_UP, 130, 95);
        assertArrayEquals(new float[]{80, 70, 180, 70, 180, 120, 80, 120}, s.endPoints, 0.01f);
    }

    @Test
    public void cornerHandleScalesAndRotates() {
        // (150, 100) is the bottom-right corner, 50 by 25 from the centre. At (200, 125) it is 100
        // by 50 away, a scale of 2 about the centre, so top-left lands at (100 - 100, 75 - 50) =
        // (0, 25).
        touch(ACTION_DOWN, 150, 100);
        touch(ACTION_MOVE, 200, 125);
        assertTopLeft(0, 25);
        // (75, 125) is (-25, 50) from the centre: the first offset turned 90 degrees at the same
        // length. So the expected result is scale 1, measured against touch-down and not the last
        // move, and rotated. Top-left goes to (125, 25) and the 100 px top edge turns vertical.
        touch(ACTION_MOVE, 75, 125);
        assertTopLeft(125, 25);
        assertEquals(100, s.endPoints[3] - s.endPoints[1], 0.01);
    }

    @Test
    public void twoFingersScale() {
        touch(ACTION_DOWN, 80, 75);
        // The second finger goes down as pointer index 1, 40 px from the first. Spreading the
        // fingers to 80 px with their midpoint on the centre doubles the size.
        touch(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 80, 75, 120, 75);
        touch(ACTION_MOVE, 60, 75, 140, 75);
        assertTopLeft(0, 25);
    }

    @Test
    public void deleteControlRemovesOnlyWhileFrameShows() {
        v.setFrameStutas(true);
        touch(ACTION_DOWN, 52, 52);
        touch(ACTION_UP, 52, 52);
        assertEquals(1, v.stickers.size());
        touch(ACTION_DOWN, 50, 50);
        assertTrue(v.stickers.isEmpty());
        assertNull(v.current);
    }
}
