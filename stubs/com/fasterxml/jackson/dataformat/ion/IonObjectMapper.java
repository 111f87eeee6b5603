/*
 * Stand-in for Jackson's Ion object mapper (jackson-dataformat-ion), whose Ion format needs the
 * maker's Ion library: it reads through the short-named mapper com.c.a.d.a.f on the Ion stand-in,
 * and writes maps, collections, texts, numbers, booleans, enums and objects (their fields named by
 * @A, JsonProperty, or else all their fields) as Ion values.
 */
package com.fasterxml.jackson.dataformat.ion;

import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.system.IonSystemBuilder;
import com.c.a.a.A;
import com.c.a.b.i.b_2;
import com.c.a.d.a.f;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Map;

public class IonObjectMapper extends f {
    private final IonSystem ion = IonSystemBuilder.standard().build();

    public <T> T readValue(IonValue value, TypeReference<T> type) throws IOException {
        return a(value, new b_2<T>() {
            @Override
            public Type getType() {
                return type.getType();
            }
        });
    }

    public IonValue writeValueAsIonValue(Object value) throws IOException {
        if (value == null) return ion.newNull();
        if (value instanceof IonValue) return ion.clone((IonValue) value);
        if (value instanceof String) return ion.newString((String) value);
        if (value instanceof Boolean) return ion.newBool((Boolean) value);
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte
                || value instanceof BigInteger) return ion.newInt((Number) value);
        if (value instanceof Number) return ion.newDecimal(new BigDecimal(value.toString()));
        if (value instanceof Enum) return ion.newString(((Enum<?>) value).name());
        if (value instanceof Map) {
            IonStruct s = ion.newEmptyStruct();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) s.add(String.valueOf(e.getKey()), writeValueAsIonValue(e.getValue()));
            return s;
        }
        if (value instanceof Collection) {
            IonList l = ion.newEmptyList();
            for (Object o : (Collection<?>) value) l.add(writeValueAsIonValue(o));
            return l;
        }
        IonStruct s = ion.newEmptyStruct();
        try {
            for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                    A name = field.getAnnotation(A.class);
                    field.setAccessible(true);
                    s.add(name != null && !name.a().isEmpty() ? name.a() : field.getName(), writeValueAsIonValue(field.get(value)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
        return s;
    }
}
