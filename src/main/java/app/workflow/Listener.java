/*
 * Declares callbacks for start, completion and failure, each given an opaque token.
 */
package app.workflow;

public interface Listener
{
    void onStart(Object token);

    void onComplete(Object token);

    void onFail(Object token);
}
