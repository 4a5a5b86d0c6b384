package com.mm.neopanicguard.neopg.registration.validator;

/**
 * Runs its validators in order: a value is valid when it passes all of them, and the error message
 * is the one of the first validator it failed.
 */
public class ValidatorsComposer<T> implements Validator<T> {

    private final Validator<T>[] validators;
    private String errorMessage;

    public ValidatorsComposer(Validator<T>[] validators) {
        this.validators = validators;
    }

    @SafeVarargs
    public ValidatorsComposer(Validator<T> first, Validator<T>... others) {
        this.validators = new Validator[others.length + 1];
        this.validators[0] = first;
        System.arraycopy(others, 0, this.validators, 1, others.length);
    }

    @Override
    public boolean isValid(T value) {
        errorMessage = null;
        for (Validator<T> validator : validators) {
            if (!validator.isValid(value)) {
                errorMessage = validator.getErrorMessage();
                return false;
            }
        }
        return true;
    }

    /**
     * Null until a value has failed.
     */
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
