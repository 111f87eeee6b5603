package a.c.process;

/**
 * This exception can be thrown by operations on the ProcessInfo class.
 * <p>
 * Use {@link Exception#getMessage()} to get the text.
 */
public class ProcessInfoException extends Exception
{
    /**
     * A simple constructor.
     * 
     * @param message
     *            the message to associate with this exception. Use {@link Exception#getMessage()} to retrieve the text.
     */
    public ProcessInfoException(final String message)
    {
        // The message is the only state this exception carries; there is no cause and no error
        // code.
        super(message);
    }
}
