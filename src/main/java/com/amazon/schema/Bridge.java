package com.amazon.schema;

import com.amazon.S.builder.RuleBuilder;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonString;
import com.amazon.ion.IonValue;

import java.util.Map;

/**
 * Bridges connect a left-side path with a right-side path, with
 * optional default values and path transforms for each side.
 */
public class Bridge {
    private final ValuePath left;
    private final ValuePath right;
    private final IonValue leftValue;
    private final IonValue rightValue;
    private final IonSexp leftBlob;
    private final IonSexp rightBlob;
    private final TransformReference metadata;
    private final String name;
    private final Map<String, IonValue> annotations;

    /** Gets the left-side data path. */
    public ValuePath getLeft() {
        return left;
    }

    /** Gets the right-side data path. */
    public ValuePath getRight() {
        return right;
    }

    /** Gets the bridge's side for the given direction. */
    public ValuePath leftFor(Transform.Direction d) {
        // Any direction other than TO_LEFT, including null, selects the right side; rightFor
        // always picks the other one.
        return (d == Transform.Direction.TO_LEFT ? left : right);
    }

    /** Gets the bridge's opposite side for the given direction. */
    public ValuePath rightFor(Transform.Direction d) {
        return (d == Transform.Direction.TO_LEFT ? right : left);
    }

    /** Gets the left-side default value, if any. */
    public IonValue getLeftValue() {
        return leftValue;
    }

    /** Gets the right-side default value, if any. */
    public IonValue getRightValue() {
        return rightValue;
    }

    /** Gets the bridge's side value for the given direction. */
    public IonValue leftValueFor(Transform.Direction d) {
        // Same rule as leftFor: TO_LEFT selects the left default value, anything else the right
        // one.
        return (d == Transform.Direction.TO_LEFT ? leftValue : rightValue);
    }

    /** Gets the bridge's opposite side value for the given direction. */
    public IonValue rightValueFor(Transform.Direction d) {
        return (d == Transform.Direction.TO_LEFT ? rightValue : leftValue);
    }

    /** Gets the left-side path transform, if any. */
    public IonSexp getLeftBlob() {
        return leftBlob;
    }

    /** Gets the right-side path transform, if any. */
    public IonSexp getRightBlob() {
        return rightBlob;
    }

    /** Gets the path transform for the given direction. */
    public IonSexp leftBlobFor(Transform.Direction d) {
        // Unlike leftFor and leftValueFor, TO_LEFT selects the right-side transform here and any
        // other direction the left one.
        return (d == Transform.Direction.TO_LEFT ? rightBlob : leftBlob);
    }

    /** Gets the condition, when conditional. */
    public TransformReference getMetadata() {
        return metadata;
    }

    /** Gets the name. */
    public String getName() {
        return name;
    }

    /**
     * Gets a map of all ion-schema annotations.
     *
     * @return The annotations (may be <code>null</code>).
     */
    public Map<String, IonValue> getAnnotations() {
        return annotations;
    }

    /**
     * Gets ion schema annotation.
     *
     * @return The value (may be <code>null</code>).
     */
    public IonValue getAnnotation(String name) {
        // The map may be null when the builder supplied no bindings, so every lookup checks for
        // that first.
        return (annotations == null ? null : annotations.get(name));
    }

    /**
     * Gets a string ion schema annotation.
     *
     * @return The value (may be <code>null</code>).
     */
    public String getString(String name) {
        // A missing annotation gives null, but one of another Ion type throws ClassCastException
        // instead of converting.
        if (annotations == null) return null;
        IonValue value = annotations.get(name);
        if (value == null) return null;
        if (!(value instanceof IonString))
            throw new ClassCastException(name + " is not a String");
        return ((IonString) value).stringValue();
    }

    /**
     * Gets an integer ion schema annotation.
     *
     * @return The value (may be <code>null</code>).
     */
    public Integer getInteger(String name) {
        if (annotations == null) return null;
        IonValue value = annotations.get(name);
        if (value == null) return null;
        if (!(value instanceof IonInt))
            throw new ClassCastException(name + " is not an Integer");
        return ((IonInt) value).integerValue();
    }

    /**
     * Gets a boolean ion schema annotation.
     *
     * @return The value (may be <code>null</code>).
     */
    public Boolean getBoolean(String name) {
        if (annotations == null) return null;
        IonValue value = annotations.get(name);
        if (value == null) return null;
        if (!(value instanceof IonBool))
            throw new ClassCastException(name + " is not a Boolean");
        return ((IonBool) value).booleanValue();
    }

    /**
     * Gets the bridge's "name" (e.g.,
     * "[left-name] &lt;-&gt; [right-name]").
     *
     * @return The name
     */
    @Override
    public String toString() {
        // Only the two paths appear; the name, defaults and transforms are left out, so distinct
        // bridges between the same paths print the same.
        return "[" + left + " <-> " + right + "]";
    }

    /** Factory method. */
    public static Bridge create(RuleBuilder b) {
        return new Bridge(b);
    }

    /** Constructor. */
    protected Bridge(RuleBuilder b) {
        this.left = b.getLeftPath();
        this.right = b.getRightPath();
        // Default values and transforms are copied so later changes to builder values cannot reach
        // the bridge; the paths and condition are taken as they are.
        this.leftValue = Values.copyValue(b.getLeftValue());
        this.rightValue = Values.copyValue(b.getRightValue());
        // A side transform that is not an IonSexp fails here with ClassCastException.
        this.leftBlob = (IonSexp) Values.copyValue((IonValue) b.getLeftSide());
        this.rightBlob = (IonSexp) Values.copyValue((IonValue) b.getRightSide());
        this.metadata = b.getCondition();
        this.name = b.getLabel();
        this.annotations = Values.wrapValueMap(b.getBindings());
    }
}
