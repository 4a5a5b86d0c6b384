/*
 * Draws a gradient backdrop over the whole view and, on top of it, a bitmap snapshot of one chosen
 * view at its screen position, framed by a nine-patch highlight. setFocusView captures the
 * target's on-screen rect and its drawing cache, then invalidates. onDraw paints the background,
 * then the snapshot, then the frame, so the frame overlays the snapshot's edges. Each drawable
 * gets its bounds only on its first qualifying draw.
 */
package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;

public class FocusView extends View{

    private GradientDrawable bgDrawable;
    private NinePatchDrawable highLightDrawable;
    private Rect focusRect;
    private Rect innerNinePatchRect;
    private Bitmap viewCache;
    private Paint viewCachePaint;
    private int statusBarHeight;

    public FocusView(Context context) {
        super(context);
        init();
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        bgDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.tutorial_bg_gradient);
        highLightDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.tutorial_highlight);
        viewCachePaint = new Paint();
        focusRect = new Rect();
        innerNinePatchRect = new Rect();

        statusBarHeight = 0;
        // The status bar height is read from the system dimension when it exists and stays 0
        // otherwise; Session.unwrappedContext must be set before a FocusView is constructed.
        int resourceId = Session.unwrappedContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight =  Session.unwrappedContext.getResources().getDimensionPixelSize(resourceId);
    }

    public void setFocusView(View view){
        //get the view's global rect on the screen
        view.getGlobalVisibleRect(focusRect);
        // getGlobalVisibleRect gives screen coordinates; moving top and bottom up by the status
        // bar height measures the rect from the bottom of the status bar instead.
        focusRect.top -= statusBarHeight;
        focusRect.bottom -= statusBarHeight;
        //cache this view (bitmap)
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The bitmap is kept by reference and drawn at focusRect's top-left corner on every frame.
        viewCache = view.getDrawingCache();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds whose bottom is 0 have never been set, so the gradient is sized to the view on
        // its first draw and keeps that size after any later resize.
        super.onDraw(canvas);
        /*
        #1 draw background
         */
        if(bgDrawable.getBounds().bottom == 0)//only set bounds once
            bgDrawable.mutate().setBounds(0,0,getWidth(),getHeight());      //set all the bounds of our gradient to size of view
        bgDrawable.draw(canvas);

        // The snapshot and frame are drawn only after setFocusView has captured a bitmap.
        if(null != viewCache){

            /*
            #2 draw the highlight nine patch drawable
             */
            if(highLightDrawable.getBounds().bottom == 0){
                // The highlight bounds are the focus rect grown on each side by the nine-patch's
                // padding, so the padded content area lines up with the snapshot. For example, a
                // left edge of 100 with padding 12 gives 88. These bounds are computed once, from
                // the focusRect current at that draw.
                highLightDrawable.mutate();
                //offset our content box with highlight's inner padding
                highLightDrawable.getPadding(innerNinePatchRect);
                highLightDrawable.setBounds(focusRect.left - innerNinePatchRect.left,
                        focusRect.top - innerNinePatchRect.top,
                        focusRect.right + innerNinePatchRect.right,
                        focusRect.bottom + innerNinePatchRect.bottom);
            }

            /*
            #3 now draw the cached bitmap view
             */
            canvas.drawBitmap(viewCache,focusRect.left,focusRect.top,viewCachePaint);

            /*
            #4 finally draw the highlight drawable to frame our focus view
             */
            highLightDrawable.draw(canvas);

        }
    }

}
