/*
 * Base for schema transforms that map between a left and a right type, with the side chosen by
 * Direction. A named lookup goes first through the directory. When that fails, a fallback turns a
 * plain snake_case name into a class name under a fixed transform package at version 1.0 and
 * builds a NativeTransform for it. Subclasses set both sides through a BinaryBuilder and reuse the
 * bind that validates only once.
 */
package com.amazon.schema;

import com.amazon.S.builder.BinaryBuilder;
import com.amazon.S.builder.NameBuilder;
import com.amazon.S.format.SdlFormat;

public abstract class Transform extends Definition {
    public enum Direction {
        TO_LEFT,
        TO_RIGHT;

    }

    private final TypeReference leftSide;
    private final TypeReference rightSide;

    //this is used to track if it was bound(linked) already
    private volatile boolean linked = false;

    public static Transform resolveTransform(VersionedName name) {
        return resolveTransform(null, name);
    }

    /**
     * Only resolveTransform has the native fallback; findTransform below returns null for an
     * unknown name.
     */
    public static Transform resolveTransform(ReferenceDirectory resolver, VersionedName name) {
        Definition transform = resolve(resolver, name);
        if (transform == null) {
            // Fall back to a native transform backed by a Java class
            VersionedName builtinName = toTransformName(name);
            if (builtinName != null) {
                // The fallback ignores the resolver passed in and looks the derived class name up
                // through the one-argument resolve.
                transform = loadTransform(builtinName);
            }
            if (transform == null) {
                return null;
            }
        }
        if (transform instanceof Transform) {
            return (Transform) transform;
        }
        throw new ClassCastException(name + " is not a Transform");
    }

    public static Transform findTransform(VersionedName name) {
        return findTransform(null, name);
    }

    public static Transform findTransform(ReferenceDirectory resolver, VersionedName name) {
        Definition transform = find(resolver, name);
        if (transform == null) {
            return null;
        }
        if (transform instanceof Transform) {
            return (Transform) transform;
        }
        throw new ClassCastException(name + " is not a Transform");
    }

    /**
     * Converts a snake_case transform name to a CamelCase class name in com.amazon.sdl.transform<br>
     *
     * @return the class name, or null if the simple name differs from the full name
     */
    /** Whether the name is a plain one that maps to a transform class of its own. */
    public static boolean isBuiltin(VersionedName name) {
        // True for any name whose simple name equals its full name. No class is checked for
        // existence here.
        return toTransformName(name) != null;
    }

    private static VersionedName toTransformName(VersionedName name) {
        String localName = name.getSimpleName();
        if (!localName.equals(name.getName().toString())) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        // Underscores are dropped, and the character after each one is uppercased, as is the first
        // character: "trim_left" becomes "TrimLeft" at version 1.0 under the package prefix.
        // Repeated or leading underscores add nothing, so "_a__b" becomes "AB". All other
        // characters keep their case.
        for (char ch : localName.toCharArray()) {
            if (ch == '_') {
                isFirst = true;
            } else {
                char newCh = ch;
                if (isFirst) {
                    newCh = Character.toUpperCase(ch);
                }
                isFirst = false;
                builder.append(newCh);
            }
        }
        String className = "com.amazon.sdl.transform." + builder.toString();
        return new VersionedName(className, 1, 0);
    }


    private static Transform loadTransform(VersionedName name) {
        Definition type = resolve(name);

        if (type != null) {
            // A definition already registered under the class name is cast directly, so a
            // non-Transform one raises ClassCastException here.
            return (Transform) type;
        }

        // Build a native transform for the class of that name
        String transformName = name.getName();
        NameBuilder builder = new NameBuilder();
        // Both name and name2 receive the derived class name, and the version is copied from it.
        builder.setName(name.getName());
        builder.setMajor(name.getMajor());
        builder.setMinor(name.getMinor());
        builder.setName2(transformName);
        Transform nativeTransform = NativeTransform.build(builder);

        return nativeTransform;
    }

    public TypeReference getLeftSide() {
        return leftSide;
    }

    public TypeReference getRightSide() {
        return rightSide;
    }

    /**
     * getSide returns the side matching the direction, and getOppositeSide returns the other. Any
     * direction other than TO_LEFT, null included, counts as TO_RIGHT.
     */
    public TypeReference getSide(Direction direction) {
        if (direction == Direction.TO_LEFT) {
            return leftSide;
        }
        return rightSide;
    }

    public TypeReference getOppositeSide(Direction direction) {
        if (direction == Direction.TO_LEFT) {
            return rightSide;
        }
        return leftSide;
    }

    public Transform toFormat(SdlFormat format) {
        throw new NotFoundException("toFormat not implemented for Transform");
    }

    @Override
    public String toString() {

        return "transform::" + super.toString();
    }

    /**
     * Validation runs after both sides are stored because validateBinary reads them from this
     * object.
     */
    protected Transform(final BinaryBuilder builder) {
        super(builder);
        this.leftSide = builder.getLeft();
        this.rightSide = builder.getRight();
        BinaryBuilder.validateBinary(this, builder.getLocation());
    }

    @Override
    public void bind(ReferenceDirectory resolver, Path2 path) {
        // The flag is private to Transform, so a subclass that overrides bind has to keep its own.
        if (linked) {
            return;
        }
        BinaryBuilder.validateBinaryResolved(this, resolver, path);
        linked = true;
    }

    /**
     * Empty constructor used by static instances
     */
    protected Transform() {
        this.leftSide = null;
        this.rightSide = null;
    }

    @Override
    public Definition convert(SdlFormat format) {
        return this.toFormat(format);
    }


}
