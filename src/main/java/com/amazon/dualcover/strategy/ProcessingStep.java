/*
 * Single action that DualCoverRemover runs for either cover strategy.
 */
package com.amazon.dualcover.strategy;

public interface ProcessingStep {
    public void execute();
}
