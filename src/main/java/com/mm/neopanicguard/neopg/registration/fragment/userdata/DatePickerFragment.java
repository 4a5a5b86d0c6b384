/*
 * Shows a non-cancelable date picker that opens on today's month and day in the year 1992 and
 * blocks any date after the present moment. The chosen date and the dialog's dismissal are both
 * passed on to the listener given to setListener, which must be set before either event fires.
 */
package com.mm.neopanicguard.neopg.registration.fragment.userdata;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.registration.interfaces.OnDateSetListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings("deprecation")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private OnDateSetListener fragmentListener;
    DatePickerDialog datePickerDialog;

    public void setListener(final OnDateSetListener listener) {
        fragmentListener = listener;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance(Locale.getDefault());
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Only the year is fixed. Month and day come from today, so on a day in March the picker
        // opens on that March day of 1992. The month is zero-based, as Calendar reports it and as
        // DatePickerDialog expects it.
        datePickerDialog = new DatePickerDialog(Objects.requireNonNull(getActivity()), android.R.style.Theme_Holo_Light_Dialog, this, 1992, month, day);
        // The maximum is the current time in milliseconds, so future dates cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

        // Back presses and outside touches do not close the dialog, so it ends only through its
        // own buttons.
        setCancelable(false);
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker dialog, int year, int month, int day) {
        // The month is forwarded unchanged and stays zero-based.
        fragmentListener.onDateSet(dialog, year, month, day);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs after the base dismissal on every close, including one that follows a date
        // being set.
        fragmentListener.onDismiss();
    }
}
