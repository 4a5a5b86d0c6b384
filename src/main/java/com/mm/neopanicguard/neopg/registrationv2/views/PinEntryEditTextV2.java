/*
 * Replaces the platform text drawing with its own: the background is removed, and onDraw paints
 * each character centred above its own underline without calling super. onTextChanged forwards
 * every edit to the listener, and onSelectionChanged keeps the caret at the end. playRed and
 * playGreen set the underline colour that the next onDraw reads. playRed finishes by clearing the
 * text, so the listener is called once more with an empty string.
 */
package com.mm.neopanicguard.neopg.registrationv2.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * PIN / code entry drawn as one underlined slot per character. The number of slots is
 * android:maxLength (4 when not set); it grows if more is typed. The listener gets the whole text
 * after every change, so callers decide which length completes the entry.
 */
public class PinEntryEditTextV2 extends AppCompatEditText {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence str);
    }

    private OnPinEnteredListener onPinEnteredListener;
    private final int numChars;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineColor = Color.GRAY;

    public PinEntryEditTextV2(Context context) {
        this(context, null);
    }

    public PinEntryEditTextV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The raw XML attribute is read only once, here. A length filter set later in code does
        // not change the slot count.
        numChars = attrs == null ? 4 : attrs.getAttributeIntValue(ANDROID_NS, "maxLength", 4);
        // The stroke is 2 dp turned into pixels; at a density of 3 the underlines are 6 px thick.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // With no background only the underlines show. Hiding the cursor and blocking long clicks
        // keeps the caret and the selection menu off the slots.
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        this.onPinEnteredListener = listener;
    }

    public OnPinEnteredListener getOnPinEnteredListener() {
        return onPinEnteredListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs for every edit, including the setText("") at the end of playRed, so the listener
        // also sees shorter and empty texts.
        if (onPinEnteredListener != null) {
            onPinEnteredListener.onPinEntered(text);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The caret always stays after the last character.
        CharSequence text = getText();
        // Any other caret or selection position is replaced by a caret at the end. The
        // setSelection call comes back here with both ends at the end of the text and then falls
        // through to super.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null text is drawn as empty slots.
        CharSequence text = getText() == null ? "" : getText();
        TransformationMethod transformation = getTransformationMethod();
        if (transformation != null) {
            // With a password transformation the masked characters are drawn, not the typed ones.
            text = transformation.getTransformation(text, this);
        }
        // Characters beyond numChars add slots. For example, 4 slots with 5 characters gives 5
        // narrower slots.
        int slots = Math.max(numChars, text.length());
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float slotWidth = width / slots;
        // A quarter of each slot stays blank, half on each side. For example, an inner width of
        // 400 with 4 slots gives a slotWidth of 100, so the first underline runs from 12.5 to 87.5
        // past the left padding.
        float space = slotWidth / 4;
        float bottom = getHeight() - getPaddingBottom();
        Paint textPaint = getPaint();
        // Reuses the EditText's own paint with the current text colour. Centre alignment makes the
        // x passed to drawText the middle of the slot.
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(lineColor);
        for (int i = 0; i < slots; i++) {
            float left = getPaddingLeft() + i * slotWidth + space / 2;
            float right = left + slotWidth - space;
            canvas.drawLine(left, bottom, right, bottom, linePaint);
            if (i < text.length()) {
                // The baseline sits two stroke widths plus the descent above the underline, so
                // descenders stay clear of the line.
                canvas.drawText(text, i, i + 1, (left + right) / 2, bottom - linePaint.getStrokeWidth() * 2 - textPaint.descent(), textPaint);
            }
        }
    }

    /**
     * Shakes the slots in red, then clears the entry so it can be typed again.
     */
    public void playRed() {
        lineColor = Color.RED;
        invalidate();
        // Moves the whole view sideways through these pixel offsets over 500 ms, ending back at 0.
        ObjectAnimator shake = ObjectAnimator.ofFloat(this, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        shake.setDuration(500);
        shake.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting the colour and then calling setText("") makes the next redraw show
                // grey, empty slots.
                lineColor = Color.GRAY;
                setText("");
            }
        });
        shake.start();
    }

    /**
     * Shows the slots in green for an accepted entry.
     */
    public void playGreen() {
        // Nothing here switches back to grey; only the end of playRed does.
        lineColor = Color.GREEN;
        invalidate();
    }

    /**
     * Takes the focus and opens the soft keyboard.
     */
    public void focus() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the input method service is unavailable, only the focus is taken.
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
