package app.context;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.metrics.MetricsFactory;

import java.util.Stack;

/**
 * A context wrapper that allows temporarily pushing and popping metrics targets on a per-thread stack.
 * When the current thread's stack is empty, the delegate's target is used.
 */
public class ScopedContext implements MetricsFactory
{
    /**
     * Serves b() whenever the current thread has nothing pushed.
     */
    private final MetricsFactory delegate;
    /**
     * Each thread has its own stack, so push and pop calls must be paired on the same thread.
     */
    private final ThreadLocal<Stack<ContextFrame>> frames = new ThreadLocal<Stack<ContextFrame>>();

    public ScopedContext(MetricsFactory delegate)
    {
        this.delegate = delegate;
    }

    public MetricsFactory getDelegate()
    {
        return delegate;
    }

    /**
     * Returns the innermost pushed frame, or the delegate's newMetrics() result when nothing is pushed.
     */
    public Metrics newMetrics()
    {
        Stack<ContextFrame> current = frames.get();
        if (current == null || current.isEmpty())
        {
            return delegate.newMetrics();
        }

        return current.peek();
    }

    public void push(Metrics target)
    {
        Stack<ContextFrame> current = frames.get();
        if (current == null)
        {
            current = new Stack<ContextFrame>();
            frames.set(current);
        }

        current.push(new ContextFrame(target));
    }

    /**
     * Returns null, rather than throwing, when the stack is empty.
     */
    public Metrics pop()
    {
        Stack<ContextFrame> current = frames.get();
        if (current == null || current.isEmpty())
        {
            return null;
        }

        return current.pop().getTarget();
    }

    /**
     * Forwards each call to the wrapped target, but getMetricsFactory() returns this ScopedContext and close()
     * does nothing, so the target isn't closed through the frame.
     */
    private class ContextFrame extends Metrics
    {
        private final Metrics target;

        public ContextFrame(Metrics target)
        {
            this.target = target;
        }

        public Metrics getTarget()
        {
            return target;
        }

        public void addCount(String metricName, double value, javax.measure.unit.Unit<?> unit, int options)
        {
            target.addCount(metricName, value, unit, options);
        }

        public void addDate(String metricName, double value)
        {
            target.addDate(metricName, value);
        }

        public void addLevel(String metricName, double value, javax.measure.unit.Unit<?> unit, int options)
        {
            target.addLevel(metricName, value, unit, options);
        }

        public void addProperty(String metricName, CharSequence value)
        {
            target.addProperty(metricName, value);
        }

        public void addTime(String metricName, double value, javax.measure.unit.Unit<?> unit, int options)
        {
            target.addTime(metricName, value, unit, options);
        }

        public void close()
        {
        }

        public MetricsFactory getMetricsFactory()
        {
            return ScopedContext.this;
        }

        public Metrics newMetrics(MetricSource child)
        {
            return target.newMetrics(child);
        }
    }
}
