/* Stand-in: JCommander's IValueValidator under another name, the validator of one option's
 * converted value. */
package com.selector.params;

import com.beust.jcommander.IValueValidator;

public interface TypedValidator<T> extends IValueValidator<T> {

    @Override
    void validate(String name, T value) throws ValidationException;
}
