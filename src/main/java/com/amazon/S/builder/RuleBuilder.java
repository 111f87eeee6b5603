package com.amazon.S.builder;

import com.amazon.schema.Bridge;
import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.SchemaException;
import com.amazon.schema.TransformReference;
import com.amazon.schema.ValuePath;
import com.amazon.schema.Values;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A builder for building a {@link Bridge} by adding component fragments.
 */
public class RuleBuilder
{
    /**
     * Each side of the rule may be given as a path, a literal value or both; validate requires at
     * least one of the path or value per side.
     */
    private ValuePath         leftPath;

    private ValuePath         rightPath;

    private IonValue                 leftValue;

    private IonValue                 rightValue;

    private IonSexp                 leftSide;

    private IonSexp                 rightSide;

    private TransformReference condition;

    private String            label;

    /**
     * Never null: reset and replaceBindings clear this map in place rather than replacing it.
     */
    private Map<String,IonValue>     bindings = new HashMap<>();


    /** Get the leftPath field. */
    public ValuePath getLeftPath()
    {
        return leftPath;
    }


    /** Get the rightPath field. */
    public ValuePath getRightPath()
    {
        return rightPath;
    }


    /** Get the leftValue field. */
    public IonValue getLeftValue()
    {
        return leftValue;
    }


    /** Get the rightValue field. */
    public IonValue getRightValue()
    {
        return rightValue;
    }


    /** Get the left field. */
    public IonSexp getLeftSide()
    {
        return leftSide;
    }


    /** Get the right field. */
    public IonSexp getRightSide()
    {
        return rightSide;
    }


    /** Get the condition field. */
    public TransformReference getCondition()
    {
        return condition;
    }


    /** Get the label field. */
    public String getLabel()
    {
        return label;
    }


    /** Get the bindings field. */
    public Map<String,IonValue> getBindings()
    {
        // Returns the live map, so changes made through it are visible to the builder and to the
        // next build.
        return bindings;
    }


    /**
     * Get the value of a binding from the mutable {@link Map} directly.
     */
    public IonValue getBinding(String key)
    {
        return bindings.get(key);
    }


    /** Set the leftPath field. */
    public RuleBuilder setLeftPath(ValuePath leftPath)
    {
        this.leftPath = leftPath;
        return this;
    }


    /** Set the rightPath field. */
    public RuleBuilder setRightPath(ValuePath rightPath)
    {
        this.rightPath = rightPath;
        return this;
    }


    /** Set the leftValue field. */
    public RuleBuilder setLeftValue(IonValue leftValue)
    {
        this.leftValue = leftValue;
        return this;
    }


    /** Set the rightValue field. */
    public RuleBuilder setRightValue(IonValue rightValue)
    {
        this.rightValue = rightValue;
        return this;
    }


    /** Set the left field. */
    public RuleBuilder setLeftSide(IonSexp left)
    {
        this.leftSide = left;
        return this;
    }


    /** Set the right field. */
    public RuleBuilder setRightSide(IonSexp right)
    {
        this.rightSide = right;
        return this;
    }


    /** Set the condition field. */
    public RuleBuilder setCondition(TransformReference condition)
    {
        this.condition = condition;
        return this;
    }


    /** Set the label field. */
    public RuleBuilder setLabel(String label)
    {
        this.label = label;
        return this;
    }


    /** Add a binding. */
    public RuleBuilder putBinding(String key, IonValue value)
    {
        bindings.put(key, value);
        return this;
    }


    /**
     * Copy the key/value pairs from the supplied {@link Map} into the builder
     * instance's mutable {@link Map} replacing any existing keys in the builder
     * instance's mutable {@link Map} with those in the supplied {@link Map} with
     * the same key.
     */
    public RuleBuilder putAllBindings(Map<String,IonValue> map)
    {
        // A null map adds nothing and leaves existing bindings untouched.
        if (map == null) return this;
        bindings.putAll(map);
        return this;
    }


    /**
     * Copy the key/value pairs from the supplied {@link Map} into the builder
     * instance's mutable {@link Map} removing all pre-existing key/value pairs.
     */
    public RuleBuilder replaceBindings(Map<String,IonValue> map)
    {
        // Cleared first, so passing null leaves the builder with no bindings at all.
        bindings.clear();
        return putAllBindings(map);
    }


    /** Remove the binding with the specified key. */
    public RuleBuilder removeBinding(String key)
    {
        bindings.remove(key);
        return this;
    }


    /** Remove all bindings. */
    public RuleBuilder clear()
    {
        bindings.clear();
        return this;
    }


    /** Create a new {@link Bridge} with the fields supplied to the builder. */
    public Bridge build()
    {
        // Fields are read by Bridge.create before reset runs; swapping these two lines would build
        // an empty Bridge.
        Bridge result = Bridge.create(this);
        reset();
        return result;
    }


    /** Reset the fields in the builder without building a new {@link Bridge}. */
    public RuleBuilder reset()
    {
        this.leftPath  = null;
        this.rightPath = null;
        this.leftValue = null;
        this.rightValue = null;
        this.leftSide  = null;
        this.rightSide = null;
        this.condition = null;
        this.label     = null;
        bindings.clear();
        return this;
    }


    /** Create a new instance with no field values assigned. */
    public RuleBuilder()
    {
    }


    /** Create a new instance and assign field values from the supplied {@link Bridge}. */
    public RuleBuilder(Bridge instance)
    {
        // A null source leaves every field unset and bindings empty, same as the no-argument
        // constructor.
        if (instance == null) return;
        setLeftPath(instance.getLeft());
        setRightPath(instance.getRight());
        setLeftValue(instance.getLeftValue());
        setRightValue(instance.getRightValue());
        setLeftSide(instance.getLeftBlob());
        setRightSide(instance.getRightBlob());
        setCondition(instance.getMetadata());
        setLabel(instance.getName());
        // Replaces rather than merges, so bindings copied from the Bridge are the only ones
        // present.
        replaceBindings(instance.getAnnotations());
    }


    /**
     * Checks structure only; reference resolution is left to validateResolved.
     */
    public static void validate(Bridge node, Path2 location) {
        // Check at least one of the bridge's params is set.
        if (node.getLeft() == null && node.getLeftValue() == null) {
            throw new SchemaException("Must specify at least one of leftPath or leftValue", location);
        }
        if (node.getRight() == null && node.getRightValue() == null) {
            throw new SchemaException("Must specify at least one of rightPath or rightValue", location);
        }
        // A null condition is allowed; validateOperand returns at once for it.
        OperandValidator.validateOperand(node.getMetadata(), location);
        Values.requireNoNullMapValues( node.getAnnotations(), location);
    }


    public static void validateDefault(Bridge node, Path2 location) {
        // A null directory is passed through as the resolution context.
        validateResolved(node, null, location);
    }


    public static void validateResolved(Bridge node, ReferenceDirectory directory,
        Path2 location) {
        OperandValidator.validateOperandResolved(node.getMetadata(), directory, location);
    }


    public static void validateAll(List<Bridge> all, Path2 location) {
        if (all == null) return;

        // Each element is reported at the list location plus its index, e.g. location.child(0) for
        // the first item.
        int i = 0;
        for (Bridge item: all) {
            validate(item, location.child(i++));
        }

    }


    public static void validateAllDefault(List<Bridge> all, Path2 location) {
        validateAllResolved(all, null, location);
    }


    public static void validateAllResolved(
            List<Bridge> all, ReferenceDirectory directory, Path2 location) {

        if (all == null) return;

        int i = 0;
        for (Bridge item: all) {
            validateResolved(item, directory, location.child(i++));
        }

    }

}
