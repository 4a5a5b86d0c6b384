/*
 * Measures how long the alert button is held and shows it as a red fill rising inside a hexagon.
 * startAnimate records the touch-down time and starts a Timer that calls postInvalidate every 100
 * ms. Each onDraw then computes the elapsed time, broadcasts it in seconds under COUNTDOWN
 * together with the RUNNING flag, and paints the fill. When the elapsed time reaches getMaxTimeout
 * seconds, the broadcast path calls stopAnimate, and the next draw that is not filling cancels the
 * timer.
 */
package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.mm.neopanicguard.neopg.cache.Session;

import java.util.Timer;
import java.util.TimerTask;

public class TouchAndHoldView extends View {

    private static final String TAG = "TouchAndHoldView";

    public static final String COUNTDOWN = "countdown";
    public static final String RUNNING = "running";

    /**
     * Hold length in seconds, read from Session on every call.
     */
    public static int getMaxTimeout() {
        return Session.PROFILE_TOUCH_AND_HOLD_LENGTH;
    }

    private boolean mFillState = false;
    private long mTouchDownTime = 0;

    private Paint mPaint;
    private Path mHexagonPath;
    private int mRadius;
    private int mWidth, mHeight;
    private Timer mFillTimer;

    private class FillTimerTask extends TimerTask {
        @Override
        public void run() {
            // A TimerTask runs on the Timer's own thread, so postInvalidate is used to schedule
            // the redraw on the UI thread.
            TouchAndHoldView.this.postInvalidate();
        }
    }

    public TouchAndHoldView(Context context) {
        super(context);
        init();
    }

    public TouchAndHoldView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchAndHoldView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each call replaces any running Timer with a new one. stopAnimate() does not cancel it; the
     * next onDraw with mFillState false does.
     */
    public void startAnimate() {
        mFillState = true;
        mTouchDownTime = System.currentTimeMillis();
        cancelFillTimer();
        mFillTimer = new Timer();
        mFillTimer.schedule(new FillTimerTask(), 0, 100);
    }

    public void stopAnimate() {
        mFillState = false;
        // Sends max - 1 rather than 0, with RUNNING false. For example, a maximum of 5 sends 4,
        // which leaves one second remaining, so a release does not trigger a listener that acts on
        // zero remaining.
        sendBroadcast(getMaxTimeout() - 1);
    }

    private void init() {
        mPaint = new Paint();
        mHexagonPath = new Path();
    }

    private void cancelFillTimer() {
        if (mFillTimer != null) {
            mFillTimer.cancel();
            mFillTimer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes ticking if a hold was in progress when the view was detached and its timer was
        // cancelled.
        if (mFillState && mFillTimer == null) {
            mFillTimer = new Timer();
            mFillTimer.schedule(new FillTimerTask(), 0, 100);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelFillTimer();
        super.onDetachedFromWindow();
    }

    private void sendBroadcast(float countdown) {
        Intent intent = new Intent(COUNTDOWN);
        intent.setPackage(getContext().getPackageName());
        intent.putExtra(COUNTDOWN, countdown);
        intent.putExtra(RUNNING, mFillState);
        getContext().sendBroadcast(intent);
        // Reaching the timeout calls stopAnimate. Its own broadcast of max - 1 is below the
        // timeout, so the recursion stops after one step.
        if (countdown >= getMaxTimeout())
            stopAnimate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A disabled view draws nothing; the timer is cancelled here only when no hold is in
        // progress.
        if (!isEnabled()) {
            if (!mFillState)
                cancelFillTimer();
            return;
        }

        calculatePath();

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(mPaint);

        // Clipping treats the open hexagon path as closed, so the red rectangle below shows only
        // inside the hexagon.
        canvas.clipPath(mHexagonPath);
        canvas.save();

        mPaint.setColor(Color.TRANSPARENT);
        canvas.drawRect(new Rect(0, 0, mWidth, mHeight), mPaint);

        if (mFillState) {
            long delta = System.currentTimeMillis() - mTouchDownTime;
            // Elapsed time is capped at the timeout, so the broadcast value never exceeds
            // getMaxTimeout(). For example, a maximum of 5 and 2500 ms held gives 2.5 s and fills
            // half the height.
            if (delta > getMaxTimeout() * 1000)
                delta = getMaxTimeout() * 1000L;

            sendBroadcast((float) delta / 1000);

            // fill the hexagon from the bottom in proportion to the elapsed hold time
            int quotient = (int) (mHeight * (delta / (getMaxTimeout() * 1000.0)));
            mPaint.setColor(Color.RED);
            canvas.drawRect(new Rect(0, mHeight - quotient, mWidth, mHeight), mPaint);
        } else {
            if (mFillTimer != null) {
                mFillTimer.cancel();
                mFillTimer = null;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The hexagon radius is 85% of half the height; for example, a height of 200 gives 100 *
        // 0.85 = 85.
        mRadius = (int) ((mHeight / 2) * 0.85f);
    }

    /**
     * Places six vertices 60 degrees apart, starting at angle 0, so the first is straight to the
     * right of the view centre and the shape has flat top and bottom edges.
     */
    private void calculatePath() {
        int trianglesCount = 6;
        double angle = 0;
        float x, y;
        for (int i = 0; i < trianglesCount; i++) {
            x = (float) Math.cos(angle) * mRadius + mWidth / 2;
            y = (float) Math.sin(angle) * mRadius + mHeight / 2;
            if (i == 0)
                mHexagonPath.moveTo(x, y);
            else
                mHexagonPath.lineTo(x, y);
            angle += 2 * Math.PI / trianglesCount;
        }
    }
}
