/*
 * Draws a ring-shaped progress indicator. onSizeChanged fits a square box, inside the padding,
 * once per size change. onDraw paints the whole grey ring, then the red arc, then text centred in
 * that box. incrementProgress advances the count and asks the main-looper handler to redraw, while
 * setText redraws at once.
 */
package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress view: a grey rim, an arc of {@link #progress} degrees (0 to 360) and a text
 * in the middle. The arc is redrawn whenever a message reaches {@link #spinHandler}.
 */
public class ProgressWheel extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private String text = "";

    protected int progress = 0;
    protected boolean isSpinning = false;

    /**
     * Each message redraws the wheel on the main thread.
     */
    protected Handler spinHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.RED);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(8 * density);
        rimPaint.setColor(Color.LTGRAY);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(8 * density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A stroke is centred on the oval's edge, so the box is inset by half its width; without
        // this the outer half of the ring would be clipped at the view's edge.
        float inset = barPaint.getStrokeWidth() / 2;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        // Example: a 200×100 view with no padding and density 2 gives size 100, left 50, top 0 and
        // inset 8, so the bounds are (58, 8, 142, 92).
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        circleBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
        // A start of -90 puts the arc's start at the top, and a positive sweep runs clockwise, so
        // progress 90 fills the top-right quarter.
        canvas.drawArc(circleBounds, -90, progress, false, barPaint);
        // ascent is negative, so subtracting the mean of descent and ascent lowers the baseline by
        // half the glyph height and centres the text vertically on the circle.
        float y = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, circleBounds.centerX(), y, textPaint);
    }

    /**
     * Moves the arc one degree on and redraws it.
     */
    public void incrementProgress() {
        isSpinning = false;
        progress++;
        // The count runs from 0 to 360 inclusive: the call after 360 gives 361, which wraps to 0
        // and empties the arc.
        if (progress > 360) {
            progress = 0;
        }
        spinHandler.sendEmptyMessage(0);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }
}
