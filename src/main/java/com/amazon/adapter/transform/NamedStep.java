/*
 * A workflow task that also exposes a name string.
 */
package com.amazon.adapter.transform;

import app.workflow.Task;

public interface NamedStep extends Task {
    String name();
}
