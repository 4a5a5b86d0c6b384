/*
 * Validates a password against a length range of 10 to 20 characters and requires at least one
 * capital A to Z, one digit and one listed punctuation character. The checks run in a fixed order
 * with short-circuit evaluation. The first check to fail stores its localized message, which
 * getErrorMessage then returns.
 */
package com.mm.neopanicguard.neopg.registration.validator;

import android.content.res.Resources;

import com.mm.neopanicguard.neopg.R;

import java.util.regex.Pattern;

public class PasswordValidator implements Validator<String> {

    private final Resources resources;
    /**
     * Holds the message of the most recent failed check; it is null until a check fails and is not
     * cleared when a later call passes.
     */
    private String errorMessage;

    public PasswordValidator(Resources resources) {
        this.resources = resources;
    }


    @Override
    public boolean isValid(String value) {
        // A null value fails without setting any message.
        if (value == null) {
            return false;
        }
        // The order is min length, max length, capital, digit, special; for example, abc stops at
        // the minimum length check, while abcdefghij (10 chars) passes both length checks and
        // fails on the missing capital.
        return isPassLengthValid(value) && isPasswordContentValid(value);
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    private boolean isPassLengthValid(String payload) {
        return isMinPassLengthValid(payload) && isMaxPassLengthValid(payload);
    }

    private boolean isPasswordContentValid(String payload) {
        return isCapitalLatterCondition(payload) && isNumberRegExCondition(payload) && isSpecialCharacterRegExCondition(payload);
    }

    private boolean isMaxPassLengthValid(String payload) {
        // Length is counted in UTF-16 chars, so 20 is allowed and 21 fails.
        boolean valid = payload.length() <= 20;
        if (!valid) {
            errorMessage = resources.getString(R.string.password_field_error_max);
        }
        return valid;
    }

    private boolean isMinPassLengthValid(String payload) {
        boolean valid = payload.length() >= 10;
        if (!valid) {
            errorMessage = resources.getString(R.string.password_field_error_min);
        }
        return valid;
    }

    private boolean isSpecialCharacterRegExCondition(String payload) {
        // Pattern.quote makes the punctuation set literal inside the bracket class, and one of
        // those characters anywhere is enough, so Abcdefghi1! passes.
        final String SPECIAL_CHAR_REGEX = ".*[" + Pattern.quote("!\"#$%&'()*+,-./:;<=>?@^_`{|}~") + "]+.*";
        boolean isSpecialCharExist = Pattern.compile(SPECIAL_CHAR_REGEX).matcher(payload).matches();

        if (!isSpecialCharExist) {
            errorMessage = resources.getString(R.string.password_field_error_special);
        }
        return isSpecialCharExist;
    }

    private boolean isNumberRegExCondition(String payload) {
        final String NUMBERS_REGEX = ".*[0-9]+.*";
        boolean isNumberExist = Pattern.compile(NUMBERS_REGEX).matcher(payload).matches();

        if (!isNumberExist) {
            errorMessage = resources.getString(R.string.password_field_error_number);
        }
        return isNumberExist;
    }

    private boolean isCapitalLatterCondition(String payload) {
        // Only ASCII capitals count; an accented capital on its own does not satisfy this check.
        final String CAPITAL_REGEX = ".*[A-Z]+.*";
        boolean isCapitalOneExist = Pattern.compile(CAPITAL_REGEX).matcher(payload).matches();
        if (!isCapitalOneExist) {
            errorMessage = resources.getString(R.string.password_field_error_capital);
        }
        return isCapitalOneExist;
    }
}
