/*
 * Stand-in for Jackson's Ion object mapper (jackson-dataformat-ion), whose Ion format needs the
 * maker's Ion library, so this reads and writes the Ion stand-in's values itself. It reads structs
 * into maps and into objects built by their @JsonCreator constructor or factory from its
 * @JsonProperty parameters, a @JsonTypeInfo/@JsonSubTypes type picking the subtype by its type
 * property; lists into lists; texts, numbers and booleans into their Java values, enums by a
 * @JsonCreator factory or by name. Fields it has no parameter for are left out. It writes maps,
 * collections, texts, numbers, booleans, enums and objects (their fields named by @JsonProperty,
 * or else all their fields) as Ion values.
 */
package com.fasterxml.jackson.dataformat.ion;

import com.amazon.ion.IonBool;
import com.amazon.ion.IonDecimal;
import com.amazon.ion.IonFloat;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonSequence;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonText;
import com.amazon.ion.IonValue;
import com.amazon.ion.system.IonSystemBuilder;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reading walks the Ion value against the requested Java type, recursing into fields and items;
 * writing builds new values from the mapper's one IonSystem.
 */
public class IonObjectMapper {
    private final IonSystem ion = IonSystemBuilder.standard().build();

    public <T> T readValue(IonValue value, TypeReference<T> type) throws IOException {
        @SuppressWarnings("unchecked")
        T result = (T) read(value, type.getType());
        return result;
    }

    private Object read(IonValue value, Type type) throws IOException {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value == null || value.isNullValue()) {
            return raw == boolean.class ? Boolean.FALSE : raw.isPrimitive() ? read0(raw) : null;
        }
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
        // The key type argument is ignored and keys stay field-name strings, where Jackson
        // converts them to the declared key type.
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (IonValue child : (IonStruct) as(IonStruct.class, value)) {
                map.put(child.getFieldName(), read(child, args.length == 2 ? args[1] : Object.class));
            }
            return map;
        }
        // Any collection type, a Set included, comes back as an ArrayList, where Jackson builds
        // the declared kind.
        if (Collection.class.isAssignableFrom(raw)) {
            List<Object> list = new ArrayList<>();
            for (IonValue child : (IonSequence) as(IonSequence.class, value)) {
                list.add(read(child, args.length == 1 ? args[0] : Object.class));
            }
            return list;
        }
        if (raw == String.class) {
            return ((IonText) as(IonText.class, value)).stringValue();
        } else if (raw == int.class || raw == Integer.class) {
            return ((IonInt) as(IonInt.class, value)).intValue();
        } else if (raw == long.class || raw == Long.class) {
            return ((IonInt) as(IonInt.class, value)).longValue();
        } else if (raw == double.class || raw == Double.class) {
            return value instanceof IonDecimal ? ((IonDecimal) value).doubleValue() : ((IonFloat) as(IonFloat.class, value)).doubleValue();
        } else if (raw == boolean.class || raw == Boolean.class) {
            return ((IonBool) as(IonBool.class, value)).booleanValue();
        } else if (raw.isEnum()) {
            return readEnum(raw, ((IonText) as(IonText.class, value)).stringValue());
        }
        // A plain Object target, such as an untyped map value, fails here for lack of a creator,
        // where Jackson reads it as a map, list, text or number.
        return readObject(raw, (IonStruct) as(IonStruct.class, value));
    }

    private static Object read0(Class<?> primitive) {
        return primitive == int.class ? Integer.valueOf(0) : primitive == long.class ? Long.valueOf(0) : Double.valueOf(0);
    }

    private static IonValue as(Class<?> kind, IonValue value) throws IOException {
        if (!kind.isInstance(value)) {
            throw new IOException("Expected " + kind.getSimpleName() + " but found " + value.getType());
        }
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readEnum(Class<?> type, String name) throws IOException {
        Method factory = factory(type);
        return factory != null ? invoke(factory, null, name) : Enum.valueOf((Class<Enum>) type, name);
    }

    private Object readObject(Class<?> type, IonStruct struct) throws IOException {
        JsonTypeInfo typeInfo = type.getAnnotation(JsonTypeInfo.class);
        JsonSubTypes subtypes = type.getAnnotation(JsonSubTypes.class);
        // The type name is always read as a struct field and matched only against @JsonSubTypes
        // names; Jackson's defaultImpl and @JsonTypeName are not consulted.
        if (typeInfo != null && subtypes != null) {
            IonValue name = struct.get(typeInfo.property().isEmpty() ? typeInfo.use().getDefaultPropertyName() : typeInfo.property());
            String typeName = name instanceof IonText ? ((IonText) name).stringValue() : null;
            for (JsonSubTypes.Type subtype : subtypes.value()) {
                if (subtype.name().equals(typeName)) {
                    return readObject(subtype.value(), struct);
                }
            }
            throw new IOException("Unknown type '" + typeName + "' for " + type.getName());
        }
        Executable creator = creator(type);
        if (creator == null) {
            throw new IOException("No creator for " + type.getName());
        }
        Parameter[] parameters = creator.getParameters();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            JsonProperty property = parameters[i].getAnnotation(JsonProperty.class);
            if (property == null) {
                throw new IOException("Creator parameter " + i + " of " + type.getName() + " has no name");
            }
            args[i] = read(struct.get(property.value()), parameters[i].getParameterizedType());
        }
        return invoke(creator, null, args);
    }

    private static Executable creator(Class<?> type) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.isAnnotationPresent(JsonCreator.class)) {
                return constructor;
            }
        }
        return factory(type);
    }

    private static Method factory(Class<?> type) {
        for (Method factory : type.getDeclaredMethods()) {
            if (factory.isAnnotationPresent(JsonCreator.class) && Modifier.isStatic(factory.getModifiers())) {
                return factory;
            }
        }
        return null;
    }

    private static Object invoke(Executable creator, Object target, Object... args) throws IOException {
        try {
            creator.setAccessible(true);
            return creator instanceof Constructor ? ((Constructor<?>) creator).newInstance(args)
                    : ((Method) creator).invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create " + creator.getDeclaringClass().getName(), e);
        }
    }

    public IonValue writeValueAsIonValue(Object value) throws IOException {
        if (value == null) return ion.newNull();
        if (value instanceof IonValue) return ion.clone((IonValue) value);
        if (value instanceof String) return ion.newString((String) value);
        if (value instanceof Boolean) return ion.newBool((Boolean) value);
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte
                || value instanceof BigInteger) return ion.newInt((Number) value);
        // Doubles and floats become Ion decimals through their text, where Jackson's Ion generator
        // writes Ion floats.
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
            // Every non-static field is written, including private and @JsonIgnore ones, where
            // Jackson writes bean properties.
            for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                    JsonProperty name = field.getAnnotation(JsonProperty.class);
                    field.setAccessible(true);
                    s.add(name != null && !name.value().isEmpty() ? name.value() : field.getName(), writeValueAsIonValue(field.get(value)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
        return s;
    }
}
