/*
 * Declares a single callback that receives a Token when a failure is handled.
 */
package app.workflow2;

public interface FailureListener
{
    public void onFailure(Token in);
}
