/*
 * Declares keyed storage plus invoking, failing and applying a value against an opaque token.
 */
package app.workflow;

public interface Invoker
{
    void put(String key, Object value);

    Object invoke(Object token, Object[] closure);

    Object fail(Object token, Throwable ex);

    Object apply(Object token, Object value);
}
