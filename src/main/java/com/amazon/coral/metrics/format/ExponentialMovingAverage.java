/*
 * Moving average that behaves as a plain running mean for the first window updates, then switches
 * to a fixed weight of 1/window per new value. Example: updates 10 then 20 give 10 then 15.
 */
package com.amazon.coral.metrics.format;

/**
 * An averaging class designed to give large weights to initial data points.
 */
class ExponentialMovingAverage {

    private final int window;
    private volatile double average;
    private int count;

    public ExponentialMovingAverage(int window) {
        super();
        this.window = window;
    }

    public double getAverage() {
        return this.average;
    }

    /**
     * Synchronized because count is not volatile and the update must be atomic.
     */
    public synchronized double update(double value) {
        final double alpha;

        if (this.count < this.window) {
            this.count++;
            alpha = 1d / (double) this.count;
        } else {
            alpha = 1d / (double) this.window;
        }

        this.average = (alpha * value) + ((1.0 - alpha) * this.average);

        return this.average;
    }

}
