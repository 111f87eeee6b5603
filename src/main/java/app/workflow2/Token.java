/*
 * Carries one flow of workflow state through the Node2 graph. The owning WorkflowInstance queues a
 * token through run and calls step until the token stops. Each step hands the token to its current
 * node, which either moves it on at once or starts a Task through execute; the task's callbacks
 * (onStart, onFail, onComplete) then store the new state and status. The running flag decides who
 * resumes the token: if the callback arrives before step returns, stepping simply continues, and
 * otherwise the callback re-enqueues the token. Forks share one sequence counter and each gets its
 * own copy of the failure-handler stack.
 */
package app.workflow2;

import app.context.ScopedContext;
import app.ion.CloseListener;
import app.ion.ListenerSupplier;
import app.ion.ObjectStack;
import app.ion.TimingListenerFactory;
import app.workflow.Listener;
import app.workflow.Task;
import app.workflow.node.Node2;

import com.amazon.coral.metrics.Metrics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.measure.unit.Unit;

import org.apache.log4j.Logger;

/**
 * Represents a single flow of state across a graph of nodes.
 * Tokens can be forked into child tokens.
 * Their statuses are represented by the TokenStatus enum.
 */
public class Token implements Listener
{
    public static enum TokenStatus { ENDED, ERROR, READY, CANCELLED, SUSPENDED, COMPLETED }

    /**
     * Creates the root token at node 0 and queues it. Because the counter starts at 1, the root
     * gets seq 1 with parentSeq 0, and later forks get 2, 3 and so on in creation order.
     */
    public static void start(WorkflowInstance workflow, Object state)
    {
        new Token(workflow, 0, 0, new AtomicInteger(1), state, 0, null).run();
    }

    /**
     * Shared by the root token and every fork, so each token of one run gets a distinct seq.
     */
    private final AtomicInteger seqCounter;
    private final int seq;
    private final int parentSeq;
    private final int depth;
    private volatile Node2 currentNode;
    /**
     * The rendezvous this token is tied to; once it has fired, isSuspendedFlag reports true and
     * advance stops the token.
     */
    private Rendezvous rendezvous;
    private final WorkflowInstance workflow;

    /**
     * Created on first push by pushHandler; null means no handler.
     */
    private ObjectStack<FailureListener> handlerStack;
    private Object state;
    private volatile TokenStatus status;
    /**
     * Holds the failure payload while the status is ERROR; bindRendezvous also writes it.
     */
    private Object failure;
    /**
     * step sets this true and execute(Task) sets it false. After execute(Task), the first of
     * step's return and a task callback to swap it sees false and does nothing more; the second
     * sees true and resumes the token.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Set by cancellation and never cleared in this class.
     */
    private volatile boolean suspendedFlag;
    /**
     * Metrics for the task in flight; null between tasks.
     */
    private Metrics metrics;
    private List<CloseListener> metricSinks;

    private final static ListenerSupplier TIMER_FACTORY = new TimingListenerFactory("Time");
    private final static Logger LOG = Logger.getLogger(Token.class);

    /**
     * Constructor used to instantiate the top-level (not forked) token.
     * Its currentNode is taken from the workflow's nodes at startNodeIdx.
     */
    private Token(WorkflowInstance workflow, int depth, int parentSeq,
                  AtomicInteger seqCounter,
                  Object state, int startNodeIdx, Rendezvous rendezvous)
    {
        // A null state is rejected up front, so every token carries a value.
        if (state == null)
        {
            throw new RuntimeException("Token created with null state.");
        }
        this.workflow = workflow;
        this.depth = depth;
        this.parentSeq = parentSeq;
        this.seq = seqCounter.getAndIncrement();
        this.seqCounter = seqCounter;
        // Precondition: startNodeIdx must be a valid index into the workflow's node list.
        this.currentNode = workflow.getNodes().get(startNodeIdx);
        this.rendezvous = rendezvous;
        this.state = state;
        this.status = TokenStatus.READY;
        if (LOG.isTraceEnabled()) LOG.trace("created " + toString());
    }

    /**
     * Constructor used to instantiate a new token during fork().
     * Its currentNode is set from the current token's currentNode.
     */
    private Token(WorkflowInstance workflow, int depth, int parentSeq,
                  AtomicInteger seqCounter,
                  Node2 currentNode, Object state, ObjectStack<FailureListener> errorHandlers)
    {
        if (state == null)
        {
            throw new RuntimeException("Token created with null state.");
        }

        this.workflow = workflow;
        this.depth = depth;
        this.parentSeq = parentSeq;
        this.seq = seqCounter.getAndIncrement();
        this.seqCounter = seqCounter;
        this.currentNode = currentNode;
        this.status = TokenStatus.READY;

        this.state = state;
        // The child gets its own stack object, so pushes and pops in a fork do not change the
        // parent's stack; the handler objects themselves are shared.
        this.handlerStack = copyHandlers(errorHandlers);
        if (LOG.isTraceEnabled()) LOG.trace("created fork " + toString());
    }

    /**
     * Forks a new flow of execution with a new state, one level deeper.
     */
    public Token fork(Object state)
    {
        if (LOG.isTraceEnabled())
            LOG.trace("forking with " + state + " " + toString());
        // The child starts at the parent's current node, one level deeper, with the parent's seq
        // as its parentSeq; its rendezvous starts unset.
        return new Token(workflow, depth + 1, seq, seqCounter, currentNode, state, handlerStack);
    }

    /**
     * Applies the Invoker to the rendezvous's base state and collected results, forks a token
     * carrying that value, and ties the fork to the enclosing (parent) rendezvous.
     */
    public Token forkWithRendezvous(Rendezvous rendezvous)
    {
        Object baseNodes = rendezvous.getBaseState();
        Object failure = workflow.invoke(baseNodes, rendezvous.getResults());
        Token retVal = this.fork(failure);
        // parent expr rendezvous
        retVal.setRendezvous(rendezvous.getParent());
        return retVal;
    }

    /**
     * Runs the given rendezvous's baseState against this token's state and stores the
     * result into this token.
     */
    public void bindRendezvous(Rendezvous rendezvous)
    {
        // The result is stored both as the failure and as the state.
        this.failure = workflow.invoke(rendezvous.getBaseState(), state);
        this.state = failure;
    }

    public void run()
    {
        // Only queues the token; the workflow decides when step is called.
        workflow.enqueue(this);
    }

    /**
     * Opens per-task metrics tagged with the workflow and token identity, and pushes them on the
     * telemetry scope while the task runs. It then clears running so that step knows a callback is
     * pending. A thrown exception goes through fail, which closes the metrics and ends the token.
     */
    public void execute(Task task)
    {
        ScopedContext scoped = workflow.getTelemetry();
        this.metricSinks = new ArrayList<>(1);
        this.metricSinks.add(TIMER_FACTORY.createListener());
        metrics = scoped.getDelegate().newMetrics();
        metrics.addProperty("Program", workflow.getWorkflowName());
        metrics.addProperty("WorkflowId", workflow.getKey());
        metrics.addProperty("TokenSeq", Integer.toString(seq));
        metrics.addProperty("TokenParentSeq", Integer.toString(parentSeq));
        scoped.push(metrics);
        running.set(false);
        try
        {
            task.execute(state, this);
        }
        catch (Exception e)
        {
            fail(e);
        }
        finally
        {
            // The metrics stay open after the pop; finishMetrics closes them in whichever callback
            // arrives.
            scoped.pop();
        }
    }

    public void moveTo(Node2 node)
    {
        if (LOG.isTraceEnabled())
        {
            LOG.trace("token = " + this + " moving to node " + node);
        }
        else if (LOG.isTraceEnabled())
        {
            LOG.trace(identity() + " moving from " + this.currentNode + " to node " + node);
        }
        this.currentNode = node;
    }

    public int getDepth()
    {
        return depth;
    }

    public int getSeq()
    {
        return seq;
    }

    public int getParentSeq()
    {
        return parentSeq;
    }

    public AtomicInteger getSeqCounter()
    {
        return seqCounter;
    }

    public Object getState()
    {
        return state;
    }

    @Override
    public void onStart(Object startState)
    {
        finishMetrics();
        state = startState;
        markReady();
        if (running.getAndSet(true))
        {
            run();
        }
    }

    /**
     * Turns the throwable into an output value through the Invoker and ends the token with it;
     * advance then finishes the whole workflow with that state.
     */
    public void fail(Throwable t)
    {
        onFail(workflow.handleFailure(state, t));
    }

    @Override
    public void onFail(Object state)
    {
        finishMetrics();
        this.state = state;
        markEnded();
        if (running.getAndSet(true))
        {
            run();
        }
    }

    @Override
    public void onComplete(Object state)
    {
        finishMetrics();
        if (LOG.isTraceEnabled()) LOG.trace("error: " + state);
        failure = state;
        status = TokenStatus.ERROR;
        if (running.getAndSet(true))
        {
            run();
        }
    }

    /**
     * Returns the token to READY and drops the failure, so advance steps it again.
     */
    public void retry()
    {
        markReady();
        failure = null;
    }

    public boolean isError()
    {
        return status == TokenStatus.ERROR;
    }

    public Object getFailure()
    {
        return failure;
    }

    public void markSuspendedFlag()
    {
        this.suspendedFlag = true;
    }

    public boolean isSuspendedFlag()
    {
        // also stop once the awaited rendezvous has fired
        return suspendedFlag ||
            ((rendezvous != null) && rendezvous.isFired());
    }

    public void markEnded()
    {
        status = TokenStatus.ENDED;
    }

    public boolean isEnded()
    {
        return status == TokenStatus.ENDED;
    }

    public void markSuspended()
    {
        status = TokenStatus.SUSPENDED;

    }

    public boolean isCompleted()
    {
        return status == TokenStatus.COMPLETED;

    }

    public void markCompleted()
    {
        status = TokenStatus.COMPLETED;
    }

    public void markReady()
    {
        status = TokenStatus.READY;
    }

    public boolean isSuspended()
    {
        return status == TokenStatus.SUSPENDED;
    }

    public Rendezvous getRendezvous()
    {
        return rendezvous;
    }

    public void setRendezvous(Rendezvous rendezvous)
    {
        if (LOG.isTraceEnabled())
        {
            LOG.trace("setRendezvous " + toString() + " -> " + rendezvous);
        }
        this.rendezvous = rendezvous;
    }

    public Node2 getCurrentNode()
    {
        return currentNode;
    }

    /**
     * Hands the failure to the top error handler, with the failure as the
     * token's state. Returns false when there is no handler or handling fails.
     */
    public boolean handleError()
    {
        try
        {
            if (LOG.isTraceEnabled()) LOG.trace("handleError " + this);
            // The handler is peeked rather than popped, so it stays on the stack for later
            // failures; peekHandler is the method that removes it.
            FailureListener handler = topHandler();
            if (handler == null)
            {
                LOG.error("No error handler defined for workflow - " + this);
                return false;
            }

            state = this.failure;
            handler.onFailure(this);
        } catch (Exception ex)
        {
            LOG.error("handleError failed", ex);
            return false;
        }
        return true;
    }

    private FailureListener topHandler()
    {
        return handlerStack == null ? null : handlerStack.peek();
    }

    /**
     * Removes and returns the top handler, or returns null when no handler was ever pushed.
     */
    public FailureListener peekHandler()
    {
        return handlerStack == null ? null : handlerStack.pop();
    }

    public void pushHandler(FailureListener handler)
    {
        if (handlerStack == null)
        {
            handlerStack = new ObjectStack<FailureListener>(1);
        }
        handlerStack.push(handler);
    }

    /**
     * Closes the current task's metrics exactly once: it adds a completed count, notifies each
     * sink and closes them. Nulling both fields makes later callbacks skip this.
     */
    private void finishMetrics()
    {
        if (metrics != null)
        {
            metrics.addCount("completed", 1.0, Unit.ONE, 1);
            for (CloseListener sink : metricSinks) {
                sink.onClose(metrics);
            }
            metrics.close();
            metrics = null;
            metricSinks = null;
        }
    }

    /**
     * Builds a new stack sized to the source and pushes each handler in the source's iteration
     * order.
     */
    private static ObjectStack<FailureListener> copyHandlers(ObjectStack<FailureListener> handlers)
    {
        if (handlers == null)
        {
            return null;
        }
        else
        {
            ObjectStack<FailureListener> clone = new ObjectStack<FailureListener>(handlers.size());
            FailureListener handler;
            for (FailureListener aHandler : handlers)
            {
                handler = aHandler;
                clone.push(handler);
            }
            return clone;
        }
    }

    public String identity()
    {
        // identityHashCode values are not guaranteed unique, so this serves as a log label, not a
        // key.
        return "Token@" + Integer.toString(System.identityHashCode(this));
    }

    @Override
    public String toString()
    {
        return buildString(false).toString();
    }

    public String toDetailString()
    {
        return buildString(true).toString();
    }

    /**
     * With includeNode, the current node's dump output replaces its toString, and that branch
     * needs currentNode to be non-null.
     */
    private StringBuilder buildString(boolean includeNode)
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(identity());
        buffer.append("{");
        buffer.append("status:" + this.status);
        buffer.append(", rendezvous:" + this.rendezvous);
        buffer.append(", state:" + this.state);
        buffer.append(", handlerStack:" + this.handlerStack);
        if (includeNode)
        {
            buffer.append(", currentNode:" + currentNode.dump());
        }
        else
        {
            buffer.append(", currentNode:" + currentNode);
        }
        if (this.failure != null)
        {
            buffer.append(", failure:");
            buffer.append(this.failure);
        }
        buffer.append("}");
        return buffer;
    }

    /**
     * Runs one node. Returns true when the node finished synchronously or its task already called
     * back, and false while a callback is still pending. For example, a node starts an
     * asynchronous task, execute(Task) sets running to false, the getAndSet here returns false and
     * stores true, and the later onStart sees true and calls run.
     */
    public boolean step()
    {
        if (LOG.isTraceEnabled()) LOG.trace("currentNode = " + currentNode + ", token = " + this);
        running.set(true);
        currentNode.execute(this);
        return running.getAndSet(true);
    }
}
