package com.zendetor.status.video.maker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zendetor.status.video.maker.utils.AppConstants;

/**
 * Draws one 1/30 s entry of the visualizer data as a row of bars. The entry holds a level 0..256 for
 * each frequency band, from low to high; level 256 gives a bar of the full maximum height. Shape,
 * alignment and rainbow are read from AppConstants (the visualizer tab writes them there) each time
 * the bars are drawn; the rotation of the whole row is the View's own.
 */
public class BarVisualizer extends View {

    private int[] data;
    // count of bars; 0 gives one bar for each band of the data
    private int freqBand;
    // height in px of a bar at level 256; 0 gives the height of the view
    private int maxHeight;
    // width in px of each bar; 0 gives two thirds of the room of a bar
    private int strokeWidth;
    private int color = Color.WHITE;
    private int radius;
    // tilt in degrees of each bar, turned about the point where it is anchored
    private int angle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarVisualizer(Context context) {
        super(context);
    }

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The bar levels of one 1/30 s; null (no music playing) draws no bars.
     */
    public void setData(int[] levels) {
        data = levels;
        invalidate();
    }

    public void setFreqBand(int count) {
        freqBand = count;
        invalidate();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        invalidate();
    }

    public void setStrockwidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * Sets the bars up again with the colour; whether they are drawn in rainbow hues is read from
     * AppConstants.rainbow. The hues go by bar index across the row, so they fit the row at any
     * size it is drawn and the width of the box needs no use here.
     */
    public void setRainbow(int width, int color) {
        this.color = color;
        invalidate();
    }

    /**
     * Corner radius in px, used when the shape is the rounded rectangle.
     */
    public void setRadious(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    int getBarCount() {
        if (data == null || data.length == 0) return 0;
        return freqBand > 0 ? freqBand : data.length;
    }

    /**
     * The rectangle of bar i, before its tilt, in a view of the given size. The bars share the width
     * equally; each takes the mean level of the bands that fall to it.
     */
    RectF getBarRect(int i, int width, int height) {
        int n = getBarCount();
        int from = i * data.length / n;
        int to = Math.max((i + 1) * data.length / n, from + 1);
        float level = 0;
        for (int j = from; j < to; j++) level += data[j];
        level /= to - from;
        float barHeight = level * (maxHeight > 0 ? maxHeight : height) / 256f;
        float room = (float) width / n;
        float barWidth = strokeWidth > 0 ? strokeWidth : room * 2 / 3;
        float left = room * i + (room - barWidth) / 2;
        float top;
        if (AppConstants.barAlignment == 0) {
            top = 0;
        } else if (AppConstants.barAlignment == 1) {
            top = (height - barHeight) / 2;
        } else {
            top = height - barHeight;
        }
        return new RectF(left, top, left + barWidth, top + barHeight);
    }

    /**
     * The colour of bar i: the one colour, or with rainbow a hue from red at the low end through
     * the spectrum to the high end.
     */
    int getBarColor(int i) {
        if (!AppConstants.rainbow) return color;
        return Color.HSVToColor(Color.alpha(color), new float[]{360f * i / getBarCount(), 1, 1});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = getBarCount();
        for (int i = 0; i < n; i++) {
            RectF rect = getBarRect(i, getWidth(), getHeight());
            // anchored at the top, the middle or the bottom as the bars are aligned
            float pivotY = AppConstants.barAlignment == 0 ? rect.top
                    : AppConstants.barAlignment == 1 ? rect.centerY() : rect.bottom;
            paint.setColor(getBarColor(i));
            canvas.save();
            canvas.rotate(angle, rect.centerX(), pivotY);
            if (AppConstants.visualizerShape == 1) {
                canvas.drawRoundRect(rect, radius, radius, paint);
            } else {
                canvas.drawRect(rect, paint);
            }
            canvas.restore();
        }
    }
}
