package com.mm.neopanicguard.neopg.registration.fragment.userdata;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing until a method is overridden.
 */
public abstract class EditFieldWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
