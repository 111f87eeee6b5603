package com.amazon.coral.metrics;

/** Makes the {@link j} measures of a new unit of work. */
public interface k {

    j b();
}
