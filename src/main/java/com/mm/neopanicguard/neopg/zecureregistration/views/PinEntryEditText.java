package com.mm.neopanicguard.neopg.zecureregistration.views;

import android.content.Context;
import android.util.AttributeSet;

import com.mm.neopanicguard.neopg.registrationv2.views.PinEntryEditTextV2;

/**
 * The first version of the PIN entry; it is the same widget as {@link PinEntryEditTextV2}.
 */
public class PinEntryEditText extends PinEntryEditTextV2 {

    public interface OnPinEnteredListener extends PinEntryEditTextV2.OnPinEnteredListener {
    }

    public PinEntryEditText(Context context) {
        super(context);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
