/*
 * Declares scheduling a handler with an Ion s-expression body, then completing, taking,
 * cancelling, waiting for idle, and reporting counts and elapsed time.
 */
package app.workflow;

import com.amazon.ion.IonSexp;

public interface Scheduler
{
    Token schedule(String handler, IonSexp body);

    void complete(Token in, Object out, String workflow, long elapsed);

    Object take(String workflow) throws InterruptedException;

    void cancel(String id);

    void awaitIdle() throws InterruptedException;

    int pendingCount();

    int activeCount();

    long elapsedTime();
}
