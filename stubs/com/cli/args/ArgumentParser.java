/* Stand-in: a small reflective command-line parser, no registry serves it. Each field of the
 * options object that is marked as an option is set from the argument that bears its name: a
 * boolean field by the name alone (or by a following "true"/"false"), any other field by the
 * argument after the name, converted to the field's type. */
package com.cli.args;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class ArgumentParser {

    private final Object options;

    public ArgumentParser(Object options) {
        this.options = options;
    }

    public ArgumentParser(Object options, String[] args) {
        this(options);
        parse(args);
    }

    private Map<String, Field> options() {
        Map<String, Field> byName = new LinkedHashMap<>();
        for (Class<?> c = options.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                CommandLineOption option = field.getAnnotation(CommandLineOption.class);
                if (option != null) {
                    field.setAccessible(true);
                    byName.put(option.name().isEmpty() ? option.value() : option.name(), field);
                }
            }
        }
        return byName;
    }

    public void parse(String[] args) {
        Map<String, Field> byName = options();
        for (int i = 0; i < args.length; i++) {
            Field field = byName.get(args[i]);
            if (field == null) {
                throw new IllegalArgumentException("Unknown option: " + args[i]);
            }
            Class<?> type = field.getType();
            String value;
            if (type == boolean.class || type == Boolean.class) {
                boolean given = i + 1 < args.length
                        && (args[i + 1].equalsIgnoreCase("true") || args[i + 1].equalsIgnoreCase("false"));
                value = given ? args[++i] : "true";
            } else if (i + 1 < args.length) {
                value = args[++i];
            } else {
                throw new IllegalArgumentException("Option " + args[i] + " needs a value");
            }
            try {
                field.set(options, convert(type, value));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Class<?> type, String value) {
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(value);
        } else if (type == File.class) {
            return new File(value);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, value);
        }
        return value;
    }

    public void printUsage() {
        System.out.println("Usage: " + options.getClass().getSimpleName() + " [options]");
        for (Map.Entry<String, Field> option : options().entrySet()) {
            System.out.println("  " + option.getKey() + "\t"
                    + option.getValue().getAnnotation(CommandLineOption.class).description());
        }
    }
}
