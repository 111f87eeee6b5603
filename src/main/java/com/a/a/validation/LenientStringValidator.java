package com.a.a.validation;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

/**
 * Accepts every name and value. The empty validate body never throws ParameterException.
 */
public class LenientStringValidator implements IParameterValidator {

    /**
     * Left empty on purpose, so any string, including null, passes.
     */
    @Override
    public void validate(String name, String value) throws ParameterException {
    }
}
