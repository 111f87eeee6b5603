/*
 * Declares work run with one parameter and a Listener; it may throw any Exception.
 */
package app.workflow;

public interface Task
{
    void execute(Object param, Listener listener) throws Exception;
}
