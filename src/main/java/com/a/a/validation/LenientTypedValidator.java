package com.a.a.validation;

import com.selector.params.TypedValidator;
import com.selector.params.ValidationException;

/**
 * Accepts every typed value for any T, including null, and never throws.
 */
public class LenientTypedValidator<T> implements TypedValidator<T> {

    /**
     * Left empty on purpose, so every value passes unchecked.
     */
    @Override
    public void validate(String name, T value) throws ValidationException {
    }
}
