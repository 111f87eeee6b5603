package com.amazon.validation4;

import com.amazon.ion.IonSystem;

/**
 * What the expression contexts of one run share: the Ion system that reads and builds values.
 */
final class ExpressionScope {

    /**
     * Fixed at construction; every context built on this scope uses this system.
     */
    private final IonSystem ionSystem;

    ExpressionScope(IonSystem ionSystem) {
        this.ionSystem = ionSystem;
    }

    IonSystem getIonSystem() {
        return ionSystem;
    }
}
