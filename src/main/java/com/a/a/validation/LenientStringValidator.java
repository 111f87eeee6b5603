package com.a.a.validation;

import com.selector.params.ValidationException;
import com.selector.params.Validator;

/**
 * Accepts every name and value. The empty validate body never throws ValidationException.
 */
public class LenientStringValidator implements Validator {

    /**
     * Left empty on purpose, so any string, including null, passes.
     */
    @Override
    public void validate(String name, String value) throws ValidationException {
    }
}
