// Stand-in for the ColorSeekBar library (com.rtugeek.android.colorseekbar, not served by any
// registry): a bar with a hue gradient; touching it picks the hue under the finger and tells the
// listener.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a full-saturation hue gradient across the view's width, with a circle at the chosen
 * position filled with that hue. Each down or move touch clamps x to the width, maps it to a
 * position from 0 to 100, redraws, and passes that position, an alpha position of 0 and the hue to
 * the listener.
 */
public class ColorSeekBar extends View {

    /** The colour bar position runs from 0 to this value. */
    private static final int MAX_POSITION = 100;

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener listener;
    private int position;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        listener = onColorChangeListener;
    }

    /** The hue at a fraction 0..1 of the bar. */
    private static int colorAt(float fraction) {
        return Color.HSVToColor(new float[]{360f * fraction % 360f, 1f, 1f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minHeight = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(minHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = colorAt(i / 6f);
        }
        barPaint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        canvas.drawRect(0, h / 4, getWidth(), h * 3 / 4, barPaint);
        thumbPaint.setColor(colorAt((float) position / MAX_POSITION));
        canvas.drawCircle((float) getWidth() * position / MAX_POSITION, h / 2, h / 2, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            float x = Math.max(0, Math.min(event.getX(), getWidth()));
            position = getWidth() == 0 ? 0 : Math.round(x * MAX_POSITION / getWidth());
            invalidate();
            if (listener != null) {
                listener.onColorChangeListener(position, 0, colorAt((float) position / MAX_POSITION));
            }
        }
        return true;
    }
}
