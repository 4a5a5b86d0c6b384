/*
 * Null or empty input is rejected before the platform email pattern is matched against the whole
 * text.
 */
package com.mm.neopanicguard.neopg.util;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidation {

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
