/*
 * A unit of work that is run without arguments or result.
 */
package com.amazon.yj.v.stage;

public interface Task
{
    public void run();
}
