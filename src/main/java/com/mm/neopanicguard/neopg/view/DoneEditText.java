/*
 * Forces the soft keyboard's action to Done and lets Enter trigger it, by editing the EditorInfo
 * that the base EditText fills in before it returns its input connection.
 */
package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class DoneEditText extends EditText {
    public DoneEditText(Context context) {
        super(context);
    }

    public DoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DoneEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // The lower eight bits hold the action id. The test is a bitwise overlap with
        // IME_ACTION_DONE, and when it passes, XOR clears those bits before Done is set.
        int imeActions = outAttrs.imeOptions&0xff;

        if ((imeActions&EditorInfo.IME_ACTION_DONE) != 0) {
            outAttrs.imeOptions ^= imeActions;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }

        // Clearing this flag lets Enter perform the editor action instead of being left to insert
        // a newline.
        if ((outAttrs.imeOptions&EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return conn;
    }
}
