package com.amazon.validation4;

/**
 * The state of one run that evaluation nodes pass on to the nodes they wrap.
 */
final class ExecutionState {
}
