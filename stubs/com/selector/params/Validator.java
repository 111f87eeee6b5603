/* Stand-in: JCommander's IParameterValidator under another name, the validator of one option's
 * text. */
package com.selector.params;

import com.beust.jcommander.IParameterValidator;

public interface Validator extends IParameterValidator {

    @Override
    void validate(String name, String value) throws ValidationException;
}
