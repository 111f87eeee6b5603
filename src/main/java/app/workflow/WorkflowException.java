/*
 * Unchecked exception that carries only the given message, with no cause.
 */
package app.workflow;

public class WorkflowException
    extends RuntimeException
{
    public WorkflowException(String message)
    {
        super(message);
    }
}
