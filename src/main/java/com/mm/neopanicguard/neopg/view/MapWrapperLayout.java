package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lets an outside listener observe down and move events before the children handle them.
 */
public class MapWrapperLayout extends FrameLayout {

    /**
     * Listener notified of down and move touch events
     */
    private View.OnTouchListener onTouchListener;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The raw action is compared, so multi-touch actions carrying a pointer index never match.
        // The listener's return value is ignored, and the event always continues to normal
        // dispatch.
        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (this.onTouchListener != null) {
                    this.onTouchListener.onTouch(this, ev);
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Set the touch listener for this wrapper
     *
     * @param onTouchListener listener notified of down and move touch events
     */
    public void setTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

}
