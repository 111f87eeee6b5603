package com.a.a.validation;

import com.selector.params.ValidationException;
import com.selector.params.Validator;

/**
 * Accepts any decimal int of zero or more and rejects negatives, so "0" passes.
 */
public class PositiveIntValidator implements Validator {

    @Override
    public void validate(String name, String value) throws ValidationException {
       // Text that is not an int, such as "abc", "" or null, or that is out of int range, throws
       // NumberFormatException here rather than ValidationException.
       int intVal = Integer.parseInt(value);
       // Only values strictly below zero are rejected. For example, "-1" fails and "0" passes.
       if (intVal < 0) {
           throw new ValidationException("Parameter " + name
                   + " should be positive (found " + value + ")");
       }
    }
}
