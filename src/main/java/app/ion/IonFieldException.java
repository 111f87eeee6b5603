package app.ion;

/**
 * Exception that indicates an ion deserialization issue specific to an expected field in an ion structure.
 */
public class IonFieldException extends RuntimeException {

    /**
     * This is unchecked, so callers of the accessors need not declare it.
     */
    public IonFieldException(String message) {
        super(message);
    }

}
