package app.context;

import com.amazon.coral.metrics.Metrics;

/**
 * Supplies the current time and accepts Metrics registrations.
 */
public interface Clock
{
    void register(Metrics target);
    long now();
}
