/*
 * Declares registration of a Task under a string key.
 */
package app.workflow2;

import app.workflow.Task;

public interface Binder
{
    void bind(String key, Task task);
}
