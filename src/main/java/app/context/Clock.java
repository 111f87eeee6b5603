package app.context;

import com.amazon.coral.metrics.j;

/**
 * Supplies the current time and accepts j registrations.
 */
public interface Clock
{
    void register(j target);
    long now();
}
