/*
 * Draws a white outlined hexagon that grows one side at a time as a fractional progress value
 * rises. setProgress rebuilds the path from that value and requests a redraw, and onDraw only
 * strokes the path that was last built. The geometry reads mRadius, which onMeasure sets, so the
 * path uses whatever size was measured before the last setProgress call.
 */
package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

public class AnimatedHexagonView extends View {

    private static final int COUNT_OF_SIDES = 6;
    /**
     * A start angle of -120 degrees puts the first vertex up and to the left of centre, because
     * screen y grows downward; each 60-degree step then moves clockwise on screen.
     */
    private static final double ANGLE_START = -2 * Math.PI / 3;
    private static final double ANGLE_STEP = 2 * Math.PI / COUNT_OF_SIDES;
    /**
     * Also pulls the vertices inward by this amount, so the 30-pixel stroke stays inside the view.
     */
    private static final int STROKE_WIDTH = 30;


    private Paint mPaint;
    private Path mHexagonPath;
    private int mRadius;
    private int mWidth, mHeight;

    public AnimatedHexagonView(Context context) {
        super(context);
        init();
    }

    public AnimatedHexagonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedHexagonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mHexagonPath = new Path();
    }

    /**
     * The whole part of countdown gives the full sides and the fraction gives a partial side. For
     * example, 2.5 makes the loop place vertices 0, 1 and 2 (two full sides), then adds a line
     * halfway from vertex 2 toward vertex 3. At 6.0 the loop reaches vertex 6, which falls on
     * vertex 0 and closes the shape. The centre is (mRadius, mRadius), so the horizontal centre
     * equals half the height.
     */
    private void calculatePath(float countdown) {
        mHexagonPath.reset();
        int fullSidesCount = (int) countdown;
        float countdownTail = countdown - fullSidesCount;

        float x, y;
        float lastX = 0, lastY = 0;

        double angle = ANGLE_START;
        float radius = mRadius - STROKE_WIDTH;

        for (int i = 0; i <= fullSidesCount; i++) {
            x = (float) Math.cos(angle) * radius + mRadius;
            y = (float) Math.sin(angle) * radius + mRadius;
            if (i == 0)
                mHexagonPath.moveTo(x, y);
            else
                mHexagonPath.lineTo(x, y);
            angle += ANGLE_STEP;
        }

        // partial side: interpolate between the last full vertex and the next one
        lastX = (float) Math.cos(ANGLE_START + ANGLE_STEP * fullSidesCount) * radius + mRadius;
        lastY = (float) Math.sin(ANGLE_START + ANGLE_STEP * fullSidesCount) * radius + mRadius;
        x = (float) Math.cos(ANGLE_START + ANGLE_STEP * (fullSidesCount + 1)) * radius + mRadius;
        y = (float) Math.sin(ANGLE_START + ANGLE_STEP * (fullSidesCount + 1)) * radius + mRadius;
        // Linear interpolation along the next side; a tail of 0 adds a zero-length segment.
        x = lastX + (x - lastX) * countdownTail;
        y = lastY + (y - lastY) * countdownTail;
        mHexagonPath.lineTo(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        canvas.drawPath(mHexagonPath, mPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The radius comes from the height alone; the width is not used.
        mRadius = (int) Math.floor(mHeight / 2);
    }


    public void setProgress(float countdown) {
        calculatePath(countdown);
        Log.d("ANIMATED", "Countdown = " + countdown);
        invalidate();
    }
}
