/*
 * Rejects null and empty strings, with a localized message read from the given resources.
 */
package com.mm.neopanicguard.neopg.registration.validator;

import android.content.res.Resources;

import com.mm.neopanicguard.neopg.R;

/**
 * A value passes when it holds any text.
 */
public class NonEmptyValidator implements Validator<String> {

    private final Resources resources;

    public NonEmptyValidator(Resources resources) {
        this.resources = resources;
    }

    @Override
    public boolean isValid(String value) {
        // Only length is checked, so a value of spaces alone passes.
        return value != null && !value.isEmpty();
    }

    @Override
    public String getErrorMessage() {
        return resources.getString(R.string.enter_valid_data);
    }
}
