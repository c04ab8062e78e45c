/*
 * Robolectric tests call BitmapFilter.apply(id, 0, bitmap) on a 3x2 bitmap of six fixed colours.
 * They check that id 0 returns a separate bitmap with identical pixels and that every other id
 * from 1 to 35, except 7 and 18, gives a result unlike the source and unlike each other. They also
 * check that results never depend on earlier calls, that the source is left untouched, and that id
 * 14 is greyscale while id 28 keeps colour.
 */
package com.zendetor.status.video.maker.filters;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BitmapFilterTest {

    /**
     * Laid out row-major across 3 columns: the first three colours form the top row.
     */
    private static final int[] COLOURS = {Color.rgb(200, 100, 50), Color.rgb(30, 60, 90),
            Color.rgb(128, 128, 128), Color.rgb(250, 20, 120), Color.rgb(10, 200, 30), Color.rgb(240, 240, 200)};
    private final BitmapFilter filter = new BitmapFilter(RuntimeEnvironment.getApplication());

    private static Bitmap source() {
        Bitmap b = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        b.setPixels(COLOURS, 0, 3, 0, 0, 3, 2);
        return b;
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    @Test
    public void everyFilterIsDistinctAndNoneGivesACopy() {
        Bitmap src = source();
        Bitmap none = filter.apply(0, 0, src);
        assertNotSame(src, none);
        assertArrayEquals(COLOURS, pixels(none));
        Set<String> results = new HashSet<>();
        results.add(Arrays.toString(COLOURS));
        int filters = 0;
        // HashSet.add returns false on a repeat, and the source's own pixels are in the set first,
        // so a filter that copies the source or matches an earlier filter fails here.
        for (int id = 1; id <= 35; id++) {
            if (id == 7 || id == 18) continue;
            filters++;
            assertTrue("filter " + id, results.add(Arrays.toString(pixels(filter.apply(id, 0, src)))));
        }
        // 35 ids minus the two skipped leaves 33.
        assertEquals(33, filters);
        assertArrayEquals(COLOURS, pixels(src));
    }

    @Test
    public void filterIsComputedFromTheUntouchedSourceNotStacked() {
        Bitmap src = source();
        // Applying filter 15 in between must not change what filter 24 produces, so each filter
        // works from the source rather than from the last result.
        int[] vivid = pixels(filter.apply(24, 0, src));
        filter.apply(15, 0, src);
        assertArrayEquals(vivid, pixels(filter.apply(24, 0, src)));
        assertArrayEquals(COLOURS, pixels(src));
    }

    @Test
    public void colourEffectPreviewsAreBlackAndWhiteAndColour() {
        boolean coloured = false;
        // Greyscale means red, green and blue are equal in every pixel.
        for (int p : pixels(filter.apply(14, 0, source()))) {
            assertEquals(Color.red(p), Color.green(p));
            assertEquals(Color.green(p), Color.blue(p));
        }
        for (int p : pixels(filter.apply(28, 0, source()))) {
            coloured |= Color.red(p) != Color.green(p) || Color.green(p) != Color.blue(p);
        }
        assertTrue(coloured);
    }
}
