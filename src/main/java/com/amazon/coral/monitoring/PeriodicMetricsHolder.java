package com.amazon.coral.monitoring;

import com.amazon.coral.metrics.MetricRecorder;

import java.lang.ref.WeakReference;

/** Self-interface that provides holding onto a periodic metrics generator. */
final class PeriodicMetricsHolder implements PeriodicMetrics
{

    /**
     * Holds a WeakReference to the metrics when isWeak is set, and the metrics itself otherwise.
     */
    private final Object ref;
    /**
     * Cached at construction so hashCode stays the same after a weak referent is collected.
     */
    private final int hash;
    private final boolean isWeak;

    PeriodicMetricsHolder(final PeriodicMetrics metrics, final boolean weak)
    {

        this.isWeak = weak;
        this.ref = weak ? new WeakReference<>(metrics) : metrics;

        // we do not need to refresh the hashCode since the metric itself won't change
        this.hash = metrics.hashCode();
    }

    @Override
    public void emit(final MetricRecorder recorder)
    {
        final PeriodicMetrics  strong;
        if (isWeak)
        {
            strong = getWeak();
        }
        else
        {
            strong = getStrong();
        }
        // A weak holder whose referent was collected emits nothing.
        if (strong != null)
        {
            strong.emit(recorder);
        }
    }

    boolean lostRef()
    {
        return isWeak ? getWeak() == null : false;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == this)
        {
            return true;
        }
        // Requires the exact class, so a holder never equals a bare metrics object.
        if (other == null || other.getClass() != PeriodicMetricsHolder.class)
        {
            return false;
        }
        final PeriodicMetricsHolder otherCast = (PeriodicMetricsHolder) other;

        // If other is weak, get weak version, else get strong version
        final PeriodicMetrics otherRef = otherCast.isWeak ? otherCast.getWeak()
                                                          : otherCast.getStrong();
        // If we are weak
        if (isWeak)
        {
            final PeriodicMetrics selfRef = getWeak();
            // If either of the refs are null, then we are weak, our ref is dead, thus not equal
            if (selfRef == null || otherRef == null)
            {
                // A holder whose referent is gone equals only itself, through the identity check
                // above. lostRef is how such holders get removed.
                return false;
            }
            else
            {
                return selfRef.equals(otherRef);
            }
        }
        else
        {
            // We aren't weak, if the other's ref is gone, then not equal
            if (otherRef == null)
            {
                return false;
            }
        }
        // Reached only when this holder is strong.
        return getStrong().equals(otherRef);
    }

    private PeriodicMetrics getWeak()
    {
        // ref is a WeakReference when isWeak is set, can cast unchecked
        return ((java.lang.ref.WeakReference<PeriodicMetrics>) this.ref).get();
    }

    private PeriodicMetrics getStrong()
    {
        // ref is the metrics itself when isWeak is not set
        return (PeriodicMetrics) this.ref;
    }

    @Override
    public int hashCode()
    {
        return this.hash;
    }

}
