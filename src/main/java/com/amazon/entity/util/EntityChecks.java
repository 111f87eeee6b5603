package com.amazon.entity.util;

import com.amazon.ion.IonValue;
import com.amazon.kfx.features.StructTypes;

/**
 * Entity kinds of a value, as feature detection names them; StructTypes holds the checks.
 */
public final class EntityChecks {
    /**
     * Not instantiable. Both checks hand the value to StructTypes unchanged.
     */
    private EntityChecks() {
    }

    /** Whether the value is a container object (a typed struct). */
    public static boolean isContainer(IonValue value) {
        return StructTypes.isTypedStruct(value);
    }

    /** Whether the value is a reading order object (a struct with a reading order name). */
    public static boolean isReadingOrder(IonValue value) {
        return StructTypes.hasReadingOrderName(value);
    }
}
