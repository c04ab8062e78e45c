/*
 * Keeps an ordered list of stickers, drawn bottom to top, and edits one selected sticker by touch.
 * Each gesture begins by copying the sticker's currentMatrix into baseMatrix and recording the
 * touch point. Every later move rebuilds currentMatrix from baseMatrix plus the change since the
 * start, so small errors do not pile up over moves. After each change endPoints is recomputed from
 * bounds, and onDraw uses endPoints for the frame, the delete control on corner 0 and the handle
 * on corner 4. Hit tests on sticker bodies use the inverse of currentMatrix.
 */
package com.zendetor.status.video.maker.sticklib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zendetor.status.video.maker.sticker.Sticker;
import com.zendetor.status.video.maker.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its background and its stickers. A touch selects the sticker under it and drags it; two
 * fingers or the handle at the bottom-right corner scale and rotate it; the control at the
 * top-left corner deletes it. The selected sticker has a frame unless setFrameStutas(true).
 */
public class StickerSeriesView extends View {
    /**
     * The mode set at ACTION_DOWN or ACTION_POINTER_DOWN decides how ACTION_MOVE rebuilds the
     * matrix; NONE makes moves do nothing.
     */
    private static final int NONE = 0, DRAG = 1, HANDLE = 2, PINCH = 3;

    /**
     * List order is drawing order: later entries are drawn over earlier ones and are found first
     * by stickerAt.
     */
    public List<Sticker> stickers = new ArrayList<>();
    public Sticker current;
    public boolean hideFrame;
    private int mode = NONE;
    /**
     * Gesture start values: the first touch point, the pivot, and the distance and angle in
     * degrees, either from the pivot to the finger or between two fingers. Each move is measured
     * against them.
     */
    private float downX, downY, startDistance, startAngle, centerX, centerY;
    /**
     * Radius of the two corner controls; a touch within twice this distance counts as a hit on
     * one.
     */
    private final float handleRadius = AppUtils.dp(12);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerSeriesView(Context context) {
        this(context, null);
    }

    public StickerSeriesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerSeriesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(AppUtils.dp(1));
        deletePaint.setColor(Color.RED);
    }

    /** Adds the sticker on top of the others and selects it. */
    public void setStick(Sticker sticker) {
        stickers.add(sticker);
        current = sticker;
        hideFrame = false;
        invalidate();
    }

    /** Maps the x, y pairs of src through matrix into dst. */
    public void applyMatrix(Matrix matrix, float[] dst, float[] src) {
        matrix.mapPoints(dst, src);
    }

    /** true hides the selection frame (for the snapshot), false shows it. */
    public void setFrameStutas(boolean hide) {
        hideFrame = hide;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker s : stickers) {
            canvas.drawBitmap(s.bitmap, s.currentMatrix, bitmapPaint);
        }
        if (current == null || hideFrame) {
            return;
        }
        float[] p = current.endPoints;
        // Joins each corner to the next. (i + 2) % 8 wraps the last corner (indices 6, 7) back to
        // the first to close the outline.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
        }
        // Delete control: a red circle with a cross on the top-left corner, the same corner
        // ACTION_DOWN tests for deletion.
        canvas.drawCircle(p[0], p[1], handleRadius, deletePaint);
        canvas.drawLine(p[0] - handleRadius / 2, p[1] - handleRadius / 2, p[0] + handleRadius / 2, p[1] + handleRadius / 2, framePaint);
        canvas.drawLine(p[0] - handleRadius / 2, p[1] + handleRadius / 2, p[0] + handleRadius / 2, p[1] - handleRadius / 2, framePaint);
        // Scale and rotate handle on the bottom-right corner.
        canvas.drawCircle(p[4], p[5], handleRadius, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                // The controls are tested before the sticker body, and only while the frame shows.
                // A hit on corner 0 removes the selected sticker and leaves nothing selected, so
                // the block below is skipped.
                if (current != null && !hideFrame && near(current.endPoints, 0, x, y)) {
                    stickers.remove(current);
                    current = null;
                } else if (current != null && !hideFrame && near(current.endPoints, 4, x, y)) {
                    mode = HANDLE;
                } else {
                    // Any other touch reselects: the topmost sticker under the finger, or none,
                    // which clears the selection.
                    current = stickerAt(x, y);
                    hideFrame = false;
                    mode = current == null ? NONE : DRAG;
                }
                if (current != null) {
                    start(x, y);
                    // The midpoint of the top-left and bottom-right corners is the sticker's
                    // centre, the pivot for the handle. Corners at (0, 0) and (200, 100) give
                    // (100, 50).
                    centerX = (current.startPoints[0] + current.startPoints[4]) / 2;
                    centerY = (current.startPoints[1] + current.startPoints[5]) / 2;
                    startDistance = distance(centerX, centerY, x, y);
                    startAngle = angle(centerX, centerY, x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the gesture into a pinch about the midpoint between the
                // fingers; a third finger does not restart it.
                if (current != null && event.getPointerCount() == 2) {
                    mode = PINCH;
                    start(event.getX(0), event.getY(0));
                    centerX = (event.getX(0) + event.getX(1)) / 2;
                    centerY = (event.getY(0) + event.getY(1)) / 2;
                    startDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The startDistance check keeps the scale divisions below from dividing by zero.
                // That happens when the finger lands exactly on the pivot or both fingers share a
                // point.
                if (current == null || mode == NONE || (mode != DRAG && startDistance == 0)) {
                    break;
                }
                Matrix m = current.currentMatrix;
                // Each move starts again from the gesture's start rather than adding the latest
                // step.
                m.set(current.baseMatrix);
                if (mode == DRAG) {
                    m.postTranslate(x - downX, y - downY);
                } else if (mode == HANDLE) {
                    // Scale is the finger's distance from the centre now over that distance at the
                    // start: 100 px out growing to 150 px gives 1.5. The rotation is the change in
                    // angle, so going from 0 to 90 degrees turns the sticker a quarter turn
                    // clockwise, because screen y grows downward.
                    float scale = distance(centerX, centerY, x, y) / startDistance;
                    m.postScale(scale, scale, centerX, centerY);
                    m.postRotate(angle(centerX, centerY, x, y) - startAngle, centerX, centerY);
                } else if (event.getPointerCount() >= 2) {
                    float scale = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / startDistance;
                    m.postScale(scale, scale, centerX, centerY);
                    m.postRotate(angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startAngle, centerX, centerY);
                    // The pinch also carries the sticker along with the midpoint of the fingers.
                    m.postTranslate((event.getX(0) + event.getX(1)) / 2 - centerX, (event.getY(0) + event.getY(1)) / 2 - centerY);
                }
                // Keeps the frame and the controls on the transformed corners.
                applyMatrix(m, current.endPoints, current.bounds);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the gesture; moves do nothing until the next ACTION_DOWN
                // or second finger.
                mode = NONE;
                break;
        }
        invalidate();
        return true;
    }

    /** The gesture starts from the sticker's present place. */
    private void start(float x, float y) {
        // Fixes the starting transform and the corners it gives; ACTION_DOWN takes the centre from
        // startPoints.
        current.baseMatrix.set(current.currentMatrix);
        applyMatrix(current.baseMatrix, current.startPoints, current.bounds);
        downX = x;
        downY = y;
    }

    /** The topmost sticker whose picture holds the point, or null. */
    private Sticker stickerAt(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = new float[2];
        // Searches from the end of the list so the sticker drawn on top wins. Mapping the touch
        // back through the inverse matrix puts it in the bitmap's own pixels, so a rotated or
        // scaled sticker is tested by a plain rectangle check. A sticker whose matrix cannot be
        // inverted is skipped.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker s = stickers.get(i);
            point[0] = x;
            point[1] = y;
            if (s.currentMatrix.invert(inverse)) {
                inverse.mapPoints(point);
                if (point[0] >= 0 && point[1] >= 0 && point[0] <= s.bitmap.getWidth() && point[1] <= s.bitmap.getHeight()) {
                    return s;
                }
            }
        }
        return null;
    }

    private boolean near(float[] points, int i, float x, float y) {
        // True within two radii of corner i, whose x is at index i and y at i + 1.
        return distance(points[i], points[i + 1], x, y) <= handleRadius * 2;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Angle of the line from the first point to the second, in degrees from -180 to 180, with
        // 0 pointing right.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
