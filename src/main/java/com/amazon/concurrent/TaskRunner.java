/*
 * Declares two ways, execute and submit, of handing off a Runnable to be run.
 */
package com.amazon.concurrent;

public interface TaskRunner
{
    public void execute(Runnable runnable);
    
    public void submit(Runnable runnable);
}
