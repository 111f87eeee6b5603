package com.amazon.publisher.messaging.types;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements a helper to convert from values, to the mapped Java enum type.
 *
 * @param <E> The Enum to introspect
 * @param <T> The value type to use from Enum#getValue().
 */
class EnumValueLookup<E extends Enum<E>, T> {
    /**
     * The map holds mixed key types (Long codes and String names) under the single type T, so a
     * lookup works for either.
     */
    private final Map<T, E> valueMap = new HashMap<T, E>();

    /**
     * Constructor that reflects on the Enum of the specified enumClass, and
     * produces a lookup that is based off of the values of the enum
     * (getValue() and, where present, getValueStr()).
     *
     * @param enumClass The enum to class into a HashMap against its values
     */
    @SuppressWarnings("unchecked")
    public EnumValueLookup(Class<E> enumClass) {
        try {
            // Numeric values are stored first, so an enum without getValueStr still has its
            // numeric entries when the method lookup below throws.
            Method mInt  = enumClass.getDeclaredMethod("getValue");
            for (E e : enumClass.getEnumConstants()) {
                // If two constants share a value, the later constant replaces the earlier one in
                // the map.
                valueMap.put((T) mInt.invoke(e), e);
            }
            // getDeclaredMethod throws rather than returning null when the method is missing, so a
            // missing getValueStr ends the constructor through the catch below.
            Method mStringInt = enumClass.getDeclaredMethod("getValueStr");
            if (mStringInt != null) {
                for (E e : enumClass.getEnumConstants()) {
                    valueMap.put((T) mStringInt.invoke(e), e);
                }
            }
        } catch (final NoSuchMethodException ignore) {

        } catch (final InvocationTargetException ignore) {

        } catch (final IllegalAccessException ignore) {

        }
    }

    /**
     * Looks up and returns the enum value that corresponds to the value.
     *
     * @param value The value to lookup
     *
     * @return The Enum value instance of the specified parameter value.
     */
    public E lookup(T value) {
        // Returns null for any value not registered, including null.
        return valueMap.get(value);
    }
}
