/* Stand-in: Jackson's Ion object mapper under its short name. Jackson's Ion format needs the
 * maker's Ion library, so this reads the Ion stand-in's values itself: structs into maps and into
 * objects built by their @k (JsonCreator) constructor or factory from its @A (JsonProperty)
 * parameters, a @J/@H (JsonTypeInfo/JsonSubTypes) type picking the subtype by its type property;
 * lists into lists; texts, numbers and booleans into their Java values, enums by a @k factory or
 * by name. Fields it has no parameter for are left out. */
package com.c.a.d.a;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.amazon.ion.IonBool;
import com.amazon.ion.IonDecimal;
import com.amazon.ion.IonFloat;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonSequence;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonValue;
import com.c.a.a.A;
import com.c.a.a.H;
import com.c.a.a.J;
import com.c.a.a.k;
import com.c.a.b.i.b_2;

public class f {

    public <T> T a(IonValue value, b_2<T> type) throws IOException {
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
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (IonValue child : (IonStruct) as(IonStruct.class, value)) {
                map.put(child.getFieldName(), read(child, args.length == 2 ? args[1] : Object.class));
            }
            return map;
        }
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
        for (Method factory : type.getDeclaredMethods()) {
            if (factory.isAnnotationPresent(k.class) && Modifier.isStatic(factory.getModifiers())) {
                return invoke(factory, null, name);
            }
        }
        return Enum.valueOf((Class<Enum>) type, name);
    }

    private Object readObject(Class<?> type, IonStruct struct) throws IOException {
        J typeInfo = type.getAnnotation(J.class);
        H subtypes = type.getAnnotation(H.class);
        if (typeInfo != null && subtypes != null) {
            IonValue name = struct.get(typeInfo.c());
            String typeName = name instanceof IonText ? ((IonText) name).stringValue() : null;
            for (H.a_2 subtype : subtypes.a()) {
                if (subtype.b().equals(typeName)) {
                    return readObject(subtype.a(), struct);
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
            A property = parameters[i].getAnnotation(A.class);
            if (property == null) {
                throw new IOException("Creator parameter " + i + " of " + type.getName() + " has no name");
            }
            args[i] = read(struct.get(property.a()), parameters[i].getParameterizedType());
        }
        return invoke(creator, null, args);
    }

    private static Executable creator(Class<?> type) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.isAnnotationPresent(k.class)) {
                return constructor;
            }
        }
        for (Method factory : type.getDeclaredMethods()) {
            if (factory.isAnnotationPresent(k.class) && Modifier.isStatic(factory.getModifiers())) {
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
}
