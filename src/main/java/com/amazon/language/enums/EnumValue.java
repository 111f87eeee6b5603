package com.amazon.language.enums;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the classes whose values are their own public static final fields, each with a label.
 */
public abstract class EnumValue {

    private final String label;

    protected EnumValue(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }

    /** The number of values TYPE declares. */
    protected static int count(Class<? extends EnumValue> type) {
        // Each call reflects over the fields again; nothing is cached.
        return values(type).size();
    }

    /** The values TYPE declares, in declaration order, in ARRAY (or a new array of its type). */
    protected static Object[] getValues(Class<? extends EnumValue> type, Object[] array) {
        return values(type).toArray(array);
    }

    /** The value TYPE declares under the field name NAME. */
    protected static EnumValue getValue(Class<? extends EnumValue> type, String name) {
        for (Field field : type.getDeclaredFields()) {
            if (isValue(type, field) && field.getName().equals(name)) {
                return read(field);
            }
        }
        // An unknown name throws rather than returning null.
        throw new IllegalArgumentException("No value " + name + " in " + type.getName());
    }

    private static List<EnumValue> values(Class<? extends EnumValue> type) {
        List<EnumValue> values = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (isValue(type, field)) {
                values.add(read(field));
            }
        }
        return values;
    }

    private static boolean isValue(Class<?> type, Field field) {
        int modifiers = field.getModifiers();
        // Only fields declared on TYPE itself count, and only those whose declared type is TYPE or
        // a subtype of it.
        return Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers)
                && type.isAssignableFrom(field.getType());
    }

    private static EnumValue read(Field field) {
        try {
            return (EnumValue) field.get(null);
        } catch (IllegalAccessException e) {
            // Wrapped in an unchecked exception so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }
}
