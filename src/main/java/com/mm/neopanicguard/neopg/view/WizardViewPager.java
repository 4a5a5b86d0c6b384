/*
 * Lets a wizard switch off finger swiping between pages. setPagingEnabled sets one flag that both
 * touch entry points check before ViewPager sees the event, so pages can still change from code.
 */
package com.mm.neopanicguard.neopg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off, so a wizard moves only when its code sets the page.
 */
public class WizardViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public WizardViewPager(Context context) {
        super(context);
    }

    public WizardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When paging is off, super is never called, so no drag starts and false hands the touch
        // back.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
