/*
 * Accepts every typed value for any parameter name, since validate has an empty body and never
 * throws.
 */
package com.a.a.validation;

import com.beust.jcommander.IValueValidator;
import com.beust.jcommander.ParameterException;

public class LenientTypedValidator<T> implements IValueValidator<T> {

    @Override
    public void validate(String name, T value) throws ParameterException {
    }
}
