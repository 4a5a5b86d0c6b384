package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One-line text view that shrinks its text until it fits its width. The smallest size reached by
 * any instance is kept in {@link #TEXT_SIZE} (pixels), so other rows can use the same size.
 */
public class SingleLineTextView extends AppCompatTextView {

    /**
     * Shared text size in pixels; -1 while no view has set it.
     */
    public static int TEXT_SIZE = -1;

    public SingleLineTextView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || getText().length() == 0) {
            return;
        }
        float original = getTextSize();
        float size = original;
        while (size > 1 && getPaint().measureText(getText().toString()) > available) {
            size -= 1;
            getPaint().setTextSize(size);
        }
        if (size != original) {
            getPaint().setTextSize(original);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        if (TEXT_SIZE == -1 || size < TEXT_SIZE) {
            TEXT_SIZE = (int) size;
        }
    }
}
