/*
 * Gathers results from a fixed number of branches and reacts at most once to failure or firing.
 * complete stores each result under a lock in the order calls arrive and returns the running
 * count, which callers can compare with getSize. A shared fired flag means whichever of onFailure
 * and fire runs first wins, and later calls to either do nothing. The parent and base state are
 * stored and returned as given.
 */
package app.workflow2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class Rendezvous
    implements FailureListener
{
    private static final Logger LOG = Logger.getLogger(Rendezvous.class);

    private final int size;
    private final AtomicInteger completed = new AtomicInteger(0);
    private final Object[] results;
    private final AtomicBoolean fired = new AtomicBoolean();
    private final Rendezvous parent;
    private final Object baseState;

    public Rendezvous(int size, Rendezvous parent, Object baseState)
    {
        this.size = size;
        this.parent = parent;
        this.results = new Object[this.size];
        this.baseState = baseState;
    }

    public int complete(Object result)
    {
        int numCompleted = 0;

        synchronized (this)
        {
            numCompleted = completed.incrementAndGet();
            // The slot index follows arrival, not branch identity: with size 3, the third call
            // stores at results[2] and returns 3, while a call beyond size would index past the
            // array and throw ArrayIndexOutOfBoundsException.
            results[numCompleted - 1] = result;
            if (LOG.isTraceEnabled())
            {
               LOG.trace("completed with " + result + " -- " + toString());
            }
        }

        return numCompleted;
    }

    @Override
    public void onFailure(Token in)
    {
        if (LOG.isTraceEnabled())
        {
            LOG.trace("handleFailure" + " " + this + " " + in);
        }

        // Only the first failure is handled.
        if (!fired.getAndSet(true))
        {
            if (LOG.isTraceEnabled())
            {
                LOG.trace("fired with " + toString());
            }

            // Before the error is handled, the token is told this rendezvous is complete and the
            // failure passes to the parent; the assertion then expects this rendezvous to be the
            // token's current handler.
            in.onComplete(this);
            in.onFail(parent);

            FailureListener popped = in.peekHandler();
            assert(popped == this);

            in.handleError();
        }
    }

    public int getSize()
    {
        return size;
    }

    public Object[] getResults()
    {
        // Returns the live array, so writes from later complete calls show through.
        return results;
    }

    public Object getBaseState()
    {
        return baseState;
    }

    public Rendezvous getParent()
    {
        return parent;
    }

    public boolean isFired()
    {
        return fired.get();
    }

    public void fire()
    {
        if (!fired.getAndSet(true))
        {
            if (LOG.isTraceEnabled())
            {
                LOG.trace("fired with " + toString());
            }
        }
    }

    @Override
    public String toString()
    {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("Rendezvous@").append(System.identityHashCode(this));
        strBuilder.append("{");
        strBuilder.append("size:").append(size);
        strBuilder.append(", numCompleted:").append(completed.get());
        strBuilder.append(", allStarted:").append(fired.get());
        strBuilder.append(", fired:").append(fired);
        strBuilder.append(", forkedStates:").append(results);
        strBuilder.append(", baseState:").append(baseState);
        strBuilder.append("}");

        return strBuilder.toString();
    }
}
