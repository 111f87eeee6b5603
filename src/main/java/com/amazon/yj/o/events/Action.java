/*
 * Single-method callback contract: implementers do their work when execute is called.
 */
package com.amazon.yj.o.events;

public interface Action {
    public void execute();
}
