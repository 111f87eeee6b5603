package com.amazon.t;

/**
 * Raised by the module runtime when a module cannot be loaded or a name has no binding.
 */
public class ModuleException extends Exception {

    public ModuleException(String message) {
        super(message);
    }

    /**
     * The underlying read or reflection failure is kept as the cause.
     */
    public ModuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
