/*
 * Keeps workflow tasks by id and, as a dispatcher, gathers dispatched values into a list.
 */
package com.amazon.adapter.activity.task;

import app.workflow.Task;
import app.workflow2.Binder;
import app.workflow2.Dispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultRegistry implements Dispatcher, Binder {

  private Map<String, Task> results;

  public ResultRegistry() {
    results = new HashMap<String, Task>();
  }

  @Override
  public Task lookup(String id) {
    return results.get(id);
  }

  @Override
  public void bind(String id, Task task) {
    // Binding an id again replaces the earlier task; looking up an unbound id gives null.
    results.put(id, task);
  }

  @Override
  public Object route(Object key, Object o) {
    return null;
  }

  @Override
  public Object dispatch(Object msg, Object[] o) {
    // Copies the values in order, so three values give a three-element list; the message argument
    // is not used.
    List<Object> result = new ArrayList<>(o.length);
    for (Object data : o) {
      result.add(data);
    }
    return result;
  }

  @Override
  public Object dispatchError(Object o, Throwable throwable) {
    return null;
  }
}
