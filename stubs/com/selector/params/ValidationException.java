/* Stand-in: JCommander's ParameterException under another name: a value or command line that
 * the parser or a validator rejects. */
package com.selector.params;

import com.beust.jcommander.ParameterException;

public class ValidationException extends ParameterException {

    public ValidationException(String message) {
        super(message);
    }
}
