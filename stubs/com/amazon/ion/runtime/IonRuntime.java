/* Stand-in for the maker's Ion runtime (see com.amazon.ion.engine.IonEngine): the default Ion system. */
package com.amazon.ion.runtime;

import com.amazon.ion.IonSystem;
import com.amazon.ion.system.IonSystemBuilder;

public final class IonRuntime {
    private static final IonRuntime DEFAULT = new IonRuntime(IonSystemBuilder.standard().build());

    private final IonSystem system;

    private IonRuntime(IonSystem system) {
        this.system = system;
    }

    public static IonRuntime getDefault() {
        return DEFAULT;
    }

    public static IonRuntime getInstance() {
        return getDefault();
    }

    public IonSystem getSystem() {
        return system;
    }

    public IonSystem getIonSystem() {
        return getSystem();
    }
}
