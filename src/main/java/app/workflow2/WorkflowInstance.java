/*
 * Runs one workflow request by scheduling its tokens on an executor. setValue creates the root
 * token and starts scheduling. Each run call takes the highest-priority queued token, submits
 * another run while tokens remain, and advances the token until it ends, stops or waits on a task
 * callback. The first call to finish stops the instance, flags every known token, cancels the
 * submitted futures and stores the output in the Invoker under the request id. The instance lock
 * guards the queue, the thread map and the flags, and cancelled is atomic so that finish acts
 * once.
 */
package app.workflow2;

import app.context.ScopedContext;
import app.workflow.Instance;
import app.workflow.Invoker;
import app.workflow.WorkflowCancelledException;
import app.workflow.node.Node2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/**
 * This is the driver of the workflow, interleaving token runs on the executor and
 * tracking completion/cancellation.
 */
public class WorkflowInstance implements Instance, Runnable
{
    private final static String REQUEST_ID_KEY = "RequestId";
    private static Comparator<Token> TOKEN_ORDER = new TokenComparator();
    private final static Logger LOG = Logger.getLogger(WorkflowInstance.class);

    /**
     * Orders deeper tokens first, then lower seq. For example, a depth-2 token comes before any
     * depth-1 token, and at equal depth seq 3 comes before seq 5.
     */
    private static class TokenComparator implements Comparator
    {
        public int compareTokens(Token t1, Token t2)
        {
            if (t1.getDepth() < t2.getDepth())
            {
                return 1;
            }
            if (t1.getDepth() > t2.getDepth())
            {
                return -1;
            }
            if (t1.getSeq() < t2.getSeq())
            {
                return -1;
            }
            if (t1.getSeq() > t2.getSeq())
            {
                return 1;
            }

            return 0;
        }

        @Override
        public int compare(Object t1, Object t2)
        {
            return compareTokens((Token) t1, (Token) t2);
        }
    }

    private final String workflowName;
    private final String requestId;
    private final List<Node2> nodes;
    private final Invoker context;
    private final ExecutorService executor;
    /**
     * Tokens taken by a run call, mapped to the thread advancing them; a null value means the
     * token is waiting on a callback.
     */
    private final Map<Token, Thread> threadsByToken = new HashMap<>();
    private final PriorityQueue<Token> tokenQueue;
    private final ScopedContext telemetry;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set when scheduleIfNeeded submits a run, and cleared by run when it empties the queue, so
     * that the next enqueue submits again.
     */
    private boolean scheduled = false;
    /**
     * Enqueues made before this is set do not schedule; setValue schedules once the flag is true.
     */
    private boolean started = false;
    private boolean stopped = false;
    private final List<Future<?>> futures = new ArrayList<>();
    /**
     * The original input, used to build the output when the whole workflow fails.
     */
    private Object input = null;

    public WorkflowInstance(String workflowName, String requestId, List<Node2> nodes, Invoker context,
        ExecutorService executor, ScopedContext telemetry)
    {
        this.workflowName = workflowName;
        this.requestId = requestId;
        this.nodes = nodes;
        this.context = context;
        this.executor = executor;
        this.tokenQueue = new PriorityQueue<Token>(11, TOKEN_ORDER);
        this.telemetry = telemetry;
    }

    @Override
    public synchronized void setValue(Object value)
    {
        this.input = value;
        // Token.start enqueues the root token while started is still false, so scheduling happens
        // only once, just below.
        Token.start(this, value);
        started = true;
        scheduleIfNeeded();
    }

    public synchronized void enqueue(Token token)
    {
        if (stopped)
        {
            return;
        }
        // A re-enqueued token is no longer held by any thread.
        threadsByToken.remove(token);
        tokenQueue.add(token);
        if (started)
        {
            scheduleIfNeeded();
        }
    }

    public synchronized void enqueueAll(Collection<? extends Token> tokens)
    {
        if (stopped)
        {
            return;
        }
        for (Token token : tokens)
        {
            threadsByToken.remove(token);
        }
        tokenQueue.addAll(tokens);
        if (started)
        {
            scheduleIfNeeded();
        }
    }

    @Override
    public synchronized void start()
    {
        // Marks the instance stopped so that further enqueues are dropped, then finishes it with
        // the output built from a WorkflowCancelledException.
        stopped = true;
        fail(new WorkflowCancelledException(workflowName, requestId));
    }

    @Override
    public boolean isActive()
    {
        return !stopped;
    }

    @Override
    public void run()
    {
        try
        {
            MDC.put(REQUEST_ID_KEY, requestId);
            Object output = null;
            Token token;
            boolean yielded = true;
            synchronized (this)
            {
                // Takes one token per run. If more remain, another run is submitted right away, so
                // queued tokens can be advanced concurrently on the executor.
                token = tokenQueue.poll();
                if (token != null)
                {
                    threadsByToken.put(token, Thread.currentThread());
                }
                if (tokenQueue.isEmpty())
                {
                    // Clearing scheduled lets the next enqueue submit a fresh run.
                    scheduled = false;
                }
                else
                {
                    futures.add(executor.submit(this));
                }
            }

            if (token == null)
            {
                LOG.info("Token queue empty for workflow " + requestId);
                return;
            }

            // advance returns false only when a node's task callback is still pending.
            yielded = !advance(token);

            synchronized (this)
            {
                if (yielded)
                {
                    // Clears the entry only if no re-enqueue has removed it since this thread took
                    // the token.
                    if (threadsByToken.get(token) == Thread.currentThread())
                    {
                        threadsByToken.put(token, null);
                    }
                }
                else
                {
                    threadsByToken.remove(token);
                }
            }
        }
        catch (Throwable t)
        {
            LOG.error("Exception while running workflow - " + requestId, t);
            try
            {
                // Any throwable that escapes ends the whole workflow with a failure output built
                // from the input.
                fail(t);
            }
            catch (Throwable t2)
            {
                LOG.error("Failed to cancel workflow - " + requestId, t2);
            }
        }
        finally
        {
            MDC.remove(REQUEST_ID_KEY);
        }
    }

    /**
     * Drives one token until it must stop. Returns true when the token is done or stopped (ended,
     * completed, suspended, flagged, or an error with no working handler) and false when it waits
     * for a task callback. An ended token, or an error that no handler takes, finishes the whole
     * instance with the token's value.
     */
    private boolean advance(Token token)
    {
        while (true)
        {
            if (token.isEnded())
            {
                finish(token.getState());
                return true;
            }
            if (token.isCompleted())
            {
                return true;
            }
            if (token.isSuspended())
            {
                return true;
            }
            if (token.isSuspendedFlag())
            {
                return true;
            }
            if (token.isError())
            {
                // A handled error loops again and continues from whatever status the handler left.
                if (!token.handleError())
                {
                    finish(token.getFailure());
                    return true;
                }
            }
            else
            {
                try
                {
                    if (!token.step())
                    {
                        // token waiting for execution; stop processing and wait for callback
                        return false;
                    }
                }
                catch (Exception ex)
                {
                    LOG.error(ExceptionUtils.getFullStackTrace(ex));
                    // fail ends the token, so the next pass takes the ended branch and finishes
                    // the workflow.
                    token.fail(ex);
                }
            }
        }
    }

    private void finish(Object output)
    {
        // getAndSet lets only the first finish record output and cancel; later calls do nothing.
        if (!cancelled.getAndSet(true))
        {
            synchronized (this)
            {
                this.stopped = true;
                for (Token token : tokenQueue)
                {
                    // Queued and running tokens are only flagged; a running advance loop sees
                    // isSuspendedFlag on its next pass.
                    cancelToken(token);
                }
                tokenQueue.clear();

                for (Token token : threadsByToken.keySet())
                {
                    cancelToken(token);
                }
                threadsByToken.clear();

                for (Future f : futures)
                {
                    // Passing true interrupts run tasks that are already executing.
                    f.cancel(true);
                }

                context.put(requestId, output);
            }
        }

    }

    private void fail(Throwable t)
    {
        Object output = handleFailure(input, t);
        finish(output);
    }

    private void cancelToken(Token token)
    {
        token.markSuspendedFlag();
    }

    public String getWorkflowName()
    {
        return workflowName;
    }

    @Override
    public String getKey()
    {
        return requestId;
    }

    public List<Node2> getNodes()
    {
        return nodes;
    }

    public ScopedContext getTelemetry()
    {
        return telemetry;
    }

    public Object invoke(Object node, Object[] args)
    {
        return context.invoke(node, args);
    }

    public Object invoke(Object node, Object arg)
    {
        return context.apply(node, arg);
    }

    public Object handleFailure(Object node, Throwable t)
    {
        return context.fail(node, t);
    }

    /**
     * Called with the lock held; submits one run only when work is queued and no run is already
     * scheduled.
     */
    private void scheduleIfNeeded()
    {
        if (!tokenQueue.isEmpty() && !scheduled)
        {
            scheduled = true;
            futures.add(executor.submit(this));
        }
    }
}
