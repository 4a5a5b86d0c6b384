package com.mm.neopanicguard.neopg.registration.validator;

/**
 * A rule that a value of a registration field must pass; the message tells the user why it did not.
 */
public interface Validator<T> {

    boolean isValid(T value);

    String getErrorMessage();
}
