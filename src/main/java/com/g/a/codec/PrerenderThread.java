/*
 * Coordinates at most one background worker thread. Scheduling a new task stops and joins the
 * current one, then hands the start to the executor. The task, thread and scheduled fields are
 * shared between callers and the deferred runnable, which holds lock while starting the thread.
 */
package com.g.a.codec;

import com.amazon.V.d.DeferredExecutor;
import com.app.core.log.Logger2;

/**
 * Runs at most one task thread at a time. Scheduling a new task interrupts
 * the launched one and waits for its completion, then defers the start of the
 * new task to the executor. Scheduling again before that start only replaces
 * the task that will be started.
 */
public class PrerenderThread
{
    public static interface Interruptible extends Runnable
    {
	public void interrupt();
    }

    /**
     * The deferred runnable reads this field when it runs, so the most recent assignment is the
     * task that starts.
     */
    private Interruptible task;
    private final DeferredExecutor executor;
    private Object lock;
    private Thread thread;
    /**
     * True from scheduling until the deferred runnable runs, and while it is true, hasPendingTask
     * reports false.
     */
    private boolean scheduled;

    public PrerenderThread(DeferredExecutor taskExecutor, Object givenLock)
    {
	executor = taskExecutor;
	scheduled = false;
	if (givenLock == null)
	    lock = new Object();
	else
	    lock = givenLock;
    }

    public void scheduleForLaunch(Interruptible newTask)
    {
	// A start is already queued, so only the task it will launch is replaced.
	if (scheduled)
	{
	    Logger2.logFeature("PRERENDERING_THREAD",
		    "scheduleForLaunch: Changing the runnable of the thread @"
			    + newTask);
	    task = newTask;
	} else
	{
	    Logger2.logFeature("PRERENDERING_THREAD",
		    "scheduleForLaunch: Stacking the thread @" + newTask);
	    stop();
	    task = newTask;
	    executor.invokeLater(new Runnable()
	    {
		public void run()
		{
		    synchronized (lock)
		    {
			Logger2.logFeature("PRERENDERING_THREAD",
				"Invoke later thread @" + task);
			scheduled = false;
			if (task != null)
			{
			    Logger2.logFeature("PRERENDERING_THREAD",
				    "Starting thread @" + task);
			    thread = new Thread(task);
			    thread.start();
			}
		    }
		}
	    });
	}
	scheduled = true;
    }

    public void stop()
    {
	Logger2.logFeature("PRERENDERING_THREAD",
		"stop: Stopping the thread @" + task);
	if (hasPendingTask())
	{
	    Logger2.logFeature("PRERENDERING_THREAD",
		    "request to interrupt launched task");
	    task.interrupt();
	    waitForCompletion();
	}
	// If a start is still queued, clearing task here makes that start launch nothing.
	task = null;
    }

    public void waitForCompletion()
    {
	Logger2.logFeature("PRERENDERING_THREAD",
		"waitForLaunchedTaskCompletion: waiting the thread @" + task);
	if (hasPendingTask())
	{
	    if (thread != null)
	    {
		try
		{
		    Logger2.logFeature("PRERENDERING_THREAD",
			    "waitForLaunchedTaskCompletion: joining the two thread @"
				    + task + " and @" + thread);
		    // An interruption of the waiting thread is ignored, and the fields are cleared anyway.
		    thread.join();
		} catch (InterruptedException e)
		{
		}
		thread = null;
	    }
	    task = null;
	}
    }

    public boolean hasPendingTask()
    {
	return (task != null) && (!scheduled);
    }

}
