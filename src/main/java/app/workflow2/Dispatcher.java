/*
 * Declares Task lookup by key, plus dispatching, routing and error handling for a token.
 */
package app.workflow2;

import app.workflow.Task;

public interface Dispatcher
{
    Task lookup(String key);
    Object dispatch(Object token, Object[] closure);
    Object route(Object token, Object value);
    Object dispatchError(Object in, Throwable ex);
}
