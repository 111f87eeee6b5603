/*
 * Gives every activity a step name equal to its fully qualified class name.
 */
package com.amazon.adapter.activity.task;

import com.amazon.adapter.transform.NamedStep;

public abstract class BaseActivity implements NamedStep {
    @Override
    public String name() {
      return getClass().getName();
    }
}
