package com.mm.neopanicguard.neopg.zecureregistration.views.date;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker that gives the chosen day as text.
 */
public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The chosen day with the current time of day, written in the given format.
     */
    public String getDate(SimpleDateFormat format) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(getYear(), getMonth(), getDayOfMonth());
        return format.format(calendar.getTime());
    }
}
