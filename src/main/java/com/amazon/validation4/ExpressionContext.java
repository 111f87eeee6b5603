package com.amazon.validation4;

import com.amazon.ion.IonSystem;

/**
 * Where expressions are compiled and evaluated; copies share the scope.
 */
abstract class ExpressionContext {

    private final ExpressionScope scope;

    ExpressionContext(ExpressionScope scope) {
        this.scope = scope;
    }

    ExpressionContext(ExpressionContext that) {
        // A copy holds the same scope object, so it shares its Ion system.
        this.scope = that.scope;
    }

    abstract ExpressionContext copy();

    /**
     * The factory that turns this context's compiled expressions into evaluation nodes.
     */
    ContentStyleSerializer createFactory() {
        // Each call makes a new factory with its own target map.
        return new ContentStyleSerializer(this);
    }

    IonSystem getIonSystem() {
        return scope.getIonSystem();
    }
}
