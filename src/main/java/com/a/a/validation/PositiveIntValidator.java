package com.a.a.validation;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

/**
 * Accepts any decimal int of zero or more and rejects negatives, so "0" passes.
 */
public class PositiveIntValidator implements IParameterValidator {

    @Override
    public void validate(String name, String value) throws ParameterException {
       // Text that is not an int, such as "abc", "" or null, or that is out of int range, throws
       // NumberFormatException here rather than ParameterException.
       int intVal = Integer.parseInt(value);
       // Only values strictly below zero are rejected. For example, "-1" fails and "0" passes.
       if (intVal < 0) {
           throw new ParameterException("Parameter " + name
                   + " should be positive (found " + value + ")");
       }
    }
}
