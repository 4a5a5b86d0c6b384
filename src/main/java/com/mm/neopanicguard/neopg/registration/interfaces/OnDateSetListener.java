package com.mm.neopanicguard.neopg.registration.interfaces;

import android.widget.DatePicker;

/**
 * Gets the date chosen in DatePickerFragment, and onDismiss whenever the picker closes.
 */
public interface OnDateSetListener {
    void onDateSet(DatePicker view, int year, int month, int dayOfMonth);

    void onDismiss();
}
