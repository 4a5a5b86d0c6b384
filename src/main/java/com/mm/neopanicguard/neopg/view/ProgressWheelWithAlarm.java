/*
 * Extends ProgressWheel with a progress value from 0 to 360, shown as a percentage. It steps up
 * one unit per increment and down by a caller-given speed.
 */
package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class ProgressWheelWithAlarm extends ProgressWheel {

    Context context;

    OnAppStateListener mListener;


    public ProgressWheelWithAlarm(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void incrementProgress() {

        isSpinning = false;
        progress++;

        // The percentage is progress over 360; for example, 90 shows 25%. The text is set before
        // the upper clamp, so a progress of 361 shows 100% and is then stored as 359.
        setText(String.valueOf(Math.round((float) progress / 360 * 100)) + "%");

        if (progress > 360) {
            progress = 359;
        }

        spinHandler.sendEmptyMessage(0);
    }

    public boolean decrementProgress(int decrementSpeed) {
        isSpinning = false;

        progress -= decrementSpeed;

        setText(String.valueOf(Math.round((float) Math.max(0, progress) / 360 * 100)) + "%");

        // At zero or below, progress is clamped to 0 and the method returns true without posting
        // to spinHandler. For example, 10 minus 15 shows 0% and returns true.
        if (progress <= 0) {
            progress = 0;

            return true;
        }

        spinHandler.sendEmptyMessage(0);

        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public int getProgress() {
        return progress;
    }

    public void setOnAppStateListener(OnAppStateListener eventListener){
        mListener = eventListener;
    }

    public interface OnAppStateListener{
        void appStateChange();
    }
}
