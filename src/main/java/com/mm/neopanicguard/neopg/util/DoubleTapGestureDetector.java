/*
 * Turns a double tap into a call of the given click listener, passing null as the view.
 */
package com.mm.neopanicguard.neopg.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DoubleTapGestureDetector extends GestureDetector.SimpleOnGestureListener {

    public DoubleTapGestureDetector(View.OnClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    private View.OnClickListener onDoubleClickListener;

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming onDown lets GestureDetector keep receiving the tap sequence it needs to
        // recognise a double tap.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if(onDoubleClickListener != null)
            onDoubleClickListener.onClick(null);
        return true;
    }

}
