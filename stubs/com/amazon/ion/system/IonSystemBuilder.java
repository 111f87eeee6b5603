/* Stand-in for the Ion library's system builder (see com.amazon.ion.IonValue): a() and standard() start one, k() and build() make the system. */
package com.amazon.ion.system;

import com.amazon.ion.IonSystem;
import com.amazon.ion.impl.IonSystemImpl;

public class IonSystemBuilder {
    public static IonSystemBuilder standard() {
        return new IonSystemBuilder();
    }

    public static IonSystemBuilder a() {
        return standard();
    }

    public IonSystem build() {
        return new IonSystemImpl();
    }

    public IonSystem k() {
        return build();
    }
}
