/*
 * Declares a keyed object that takes a value, can start and reports whether it is active.
 */
package app.workflow;

public interface Instance
{
    void setValue(Object value);

    void start();

    boolean isActive();

    String getKey();
}
