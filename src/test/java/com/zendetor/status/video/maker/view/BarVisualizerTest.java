/*
 * Checks BarVisualizer's bar geometry and colours through getBarRect and getBarColor, and that
 * each setting changes what draw() sends to a recording Canvas. Alignment, shape and rainbow are
 * static fields of AppConstants, so setUp resets them before each test. The view is 120 by 100
 * with four levels, from 256, which is full height, down to 0.
 */
package com.zendetor.status.video.maker.view;

import static org.junit.Assert.*;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zendetor.status.video.maker.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarVisualizerTest {

    private BarVisualizer bars;

    @Before
    public void setUp() {
        AppConstants.barAlignment = 2;
        AppConstants.visualizerShape = 0;
        AppConstants.rainbow = false;
        bars = new BarVisualizer(RuntimeEnvironment.getApplication());
        bars.layout(0, 0, 120, 100);
        bars.setData(new int[]{256, 128, 64, 0});
    }

    // what draw() hands to the canvas
    private String drawn() {
        StringBuilder log = new StringBuilder();
        // Only rotate, drawRect and drawRoundRect are logged; a round rect logs its radius, then
        // goes through drawRect for its box and colour. Other Canvas calls leave no trace.
        bars.draw(new Canvas() {
            @Override
            public void rotate(float degrees) {
                log.append("rotate ").append(degrees).append(';');
            }

            @Override
            public void drawRect(RectF r, Paint p) {
                log.append(r.toShortString()).append(Integer.toHexString(p.getColor())).append(';');
            }

            @Override
            public void drawRoundRect(RectF r, float rx, float ry, Paint p) {
                log.append("round ").append(rx);
                drawRect(r, p);
            }
        });
        return log.toString();
    }

    private String changed(String before) {
        String now = drawn();
        assertNotEquals(before, now);
        return now;
    }

    @Test
    public void everySettingChangesTheDrawnBars() {
        String last = drawn();
        bars.setFreqBand(2);
        last = changed(last);
        bars.setMaxHeight(40);
        last = changed(last);
        bars.setStrockwidth(6);
        last = changed(last);
        bars.setColor(Color.RED);
        last = changed(last);
        bars.setRainbow(120, Color.BLUE);
        last = changed(last);
        bars.setAngle(15);
        last = changed(last);
        assertTrue(last.contains("rotate 15.0"));
        AppConstants.barAlignment = 0;
        last = changed(last);
        AppConstants.visualizerShape = 1;
        last = changed(last);
        bars.setRadious(8);
        last = changed(last);
        AppConstants.rainbow = true;
        changed(last);
        // Null data must draw nothing at all.
        bars.setData(null);
        assertEquals("", drawn());
    }

    @Test
    public void barsShareTheWidthAndGrowFromTheirAlignment() {
        // bottom: level 256 fills the view height, 128 half of it
        assertEquals(new RectF(5, 0, 25, 100), bars.getBarRect(0, 120, 100));
        // Four bars split 120 px into 30 px slots, and each 20 px bar is centred in its slot: slot
        // 1 spans 30 to 60, so the bar spans 35 to 55.
        assertEquals(new RectF(35, 50, 55, 100), bars.getBarRect(1, 120, 100));
        AppConstants.barAlignment = 0;
        assertEquals(new RectF(35, 0, 55, 50), bars.getBarRect(1, 120, 100));
        AppConstants.barAlignment = 1;
        bars.setMaxHeight(40);
        // With centre alignment and a 40 px maximum, 128 of 256 gives 20 px, placed 40 to 60
        // around the middle of 100.
        assertEquals(new RectF(35, 40, 55, 60), bars.getBarRect(1, 120, 100));
        // two bars over four bands take the mean level: (256 + 128) / 2 of 40 px
        bars.setFreqBand(2);
        bars.setStrockwidth(10);
        // A 10 px bar centred in the first 60 px slot spans 25 to 35; the 30 px height is centred
        // on 50, giving 35 to 65.
        assertEquals(new RectF(25, 35, 35, 65), bars.getBarRect(0, 120, 100));
    }

    @Test
    public void rainbowGivesEachBarItsOwnHue() {
        bars.setColor(Color.GREEN);
        assertEquals(Color.GREEN, bars.getBarColor(3));
        AppConstants.rainbow = true;
        // Red and cyan are hues 0 and 180 degrees, the half turn expected between bars 0 and 2 of
        // four.
        assertEquals(Color.RED, bars.getBarColor(0));
        assertEquals(Color.CYAN, bars.getBarColor(2));
        assertNotEquals(bars.getBarColor(1), bars.getBarColor(3));
    }
}
