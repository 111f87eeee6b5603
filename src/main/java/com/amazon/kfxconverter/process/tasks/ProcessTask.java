/*
 * Runs each conversion step on its own thread, after its parent steps. run joins every parent in
 * the tasks map and aborts without doing any work unless all of them finished; it then calls
 * doWork and marks itself finished only if doWork returns normally. done is set in every case when
 * run ends, while finished is what children check to decide whether to proceed. Subclasses fill
 * result and stats in doWork and reset state in cleanup.
 */
package com.amazon.kfxconverter.process.tasks;

import com.amazon.kfxconverter.app.ConversionOptions;
import com.amazon.kfxconverter.metrics.ConversionStep;
import com.amazon.kfxconverter.metrics.StepResult;
import com.amazon.kfxconverter.results.ResultBase;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ProcessTask is the class that all process steps extend.
 */
public abstract class ProcessTask<T extends ResultBase> extends Thread {

    protected ConversionOptions app;

    /**
     * Parent steps keyed by name; an empty map means the step has no dependencies.
     */
    protected Map<String, ProcessTask> tasks;

    protected String stepName;

    /**
     * True once run has ended, whether or not the work succeeded.
     */
    protected volatile boolean done;

    /**
     * True only when doWork returned without throwing; a child aborts when any of its parents has
     * it false.
     */
    protected volatile boolean finished;

    protected StepResult stats;

    /**
     * Stays -1 until work starts; the duration is recorded only after it is set.
     */
    protected long startTime = -1;

    protected Logger logger;

    /**
     * Set only after the parent check passes, so the duration and cleanup in the finally block
     * apply only to steps that attempted their work.
     */
    protected boolean completed;

    protected T result;

    public ProcessTask(ConversionOptions app, Map<String, ProcessTask> tasks, Logger logger,
                       ConversionStep step) {

        this.app = app;
        this.completed = false;
        this.done = false;
        this.finished = false;
        this.logger = logger;
        this.stats = new StepResult(step);

        if (tasks == null) {
            this.tasks = new HashMap<String, ProcessTask>();
        } else {
            this.tasks = tasks;
        }
    }

    public void run() {
        try {

            joinDependencies();

            // Check whether all parents have successfully completed
            // If not, abort processing
            for (String step : tasks.keySet()) {
                if (!tasks.get(step).isFinished()) {
                    // completed is still false here, so the finally block does not call cleanup a
                    // second time.
                    cleanup();
                    return;
                }
            }

            completed = true;

            // Preliminary setup
            startTime = System.currentTimeMillis();

            doWork();

            setFinished(true);
        } catch (Exception e) {
            if (!ConversionStep.ENDPROCESS.equals(stepName)) {
                logger.info(e.getMessage());
            } else {
                logger.log(Level.SEVERE, "Conversion failed for input " + app.inputFile, e);
            }
            // doWork threw, so setFinished(true) in the try was skipped, which tells children that
            // this step failed.
        } finally {
            // cleanup, if completed
            if (completed) {
                long timeSpent = (System.currentTimeMillis() - startTime);
                stats.setDuration(timeSpent);
                // Exceptions from cleanup are printed and swallowed so that markDone still runs.
                try {
                    cleanup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs last, so a waiting child sees done only after this step has fully ended.
            markDone();
        }
    }

    protected abstract void doWork() throws Exception;

    protected abstract void cleanup() throws Exception;

    private void joinDependencies() throws InterruptedException {
        // Join the parents, if not already done
        for (String step : tasks.keySet()) {
            // Skips steps that have already ended; join on a thread that has already ended returns
            // at once in any case.
            if (!tasks.get(step).isDone()) {
                tasks.get(step).join();
            }
        }
    }

    public void markDone() {
        done = true;
    }

    public void setFinished(boolean val) {
        this.finished = val;
    }

    public boolean isDone() {
        return done;
    }

    public StepResult getStats() {
        return stats;
    }

    public boolean isFinished() {
        return finished;
    }

    protected void logVerbose(String msg) {
        if (app.debug) {
            logger.info(msg);
        }
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

}
