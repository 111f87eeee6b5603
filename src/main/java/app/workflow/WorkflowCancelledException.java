/*
 * Unchecked exception whose message names the cancelled workflow's type and id, in that order.
 */
package app.workflow;

public class WorkflowCancelledException
    extends RuntimeException
{
    public WorkflowCancelledException(String workflowType, String workflowId)
    {
        super(String.format("Workflow %s with id %s was cancelled.", workflowType, workflowId));
    }
}
