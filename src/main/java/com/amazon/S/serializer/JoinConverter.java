package com.amazon.S.serializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.amazon.schema.Bridge;
import com.amazon.schema.Path2;
import com.amazon.schema.Values;
import com.amazon.S.builder.RuleBuilder;
import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

/**
 * JoinConverter is responsible for encoding and decoding join definitions.
 */
public final class JoinConverter {

    /**
     * Parse a join definition.
     *
     * @param source The value to parse.
     * @param path The current location in the document we are reading.
     *
     * @return the parsed Join.
     */
    public Bridge parseJoin(IonValue source, Path2 path) {
        RuleBuilder builder = new RuleBuilder();
        Values.requireNonNullValue(source, path);
        Values.requireType(source, IonType.STRUCT, path);

        // Unknown fields become bindings on the builder rather than causing an error.
        for (IonValue field: (IonStruct) source) {
            if (applyJoinProperty(builder, field, path)) {
                continue;
            }

            // Field order in the struct determines the order in which bindings are added.
            builder.putBinding(field.getFieldName(), field);
        }

        return Bridge.create(builder);
    }

    /**
     * Try and fill in the join specific fields.
     *
     * @param builder The Builder to write to.
     * @param value The field being read.
     * @param path The current location in the document we are reading.
     *
     * @return true if handled.
     */
    boolean applyJoinProperty(RuleBuilder builder, IonValue value, Path2 path) {
        String name = value.getFieldName();
        Path2 next = path.child(name);


        if (name.equals("left")) {
            builder.setLeftPath(this.registry.sides.read(value, next));
        } else if (name.equals("right")) {
            builder.setRightPath(this.registry.sides.read(value, next));
        } else if (name.equals("left_value")) {
            builder.setLeftValue(this.registry.values.read(value, next));
        } else if (name.equals("right_value")) {
            builder.setRightValue(this.registry.values.read(value, next));
        } else if (name.equals("left_condition")) {
            builder.setLeftSide(this.registry.sexps.read(value, next));
        } else if (name.equals("right_condition")) {
            builder.setRightSide(this.registry.sexps.read(value, next));
        } else if (name.equals("transform")) {
            builder.setCondition(this.registry.transformRefs.read(value, next));
        } else {
            return false;
        }

        return true;
    }

    /**
     * Serialize a join type definition.
     *
     * @param source The Join to serialize.
     *
     * @return the serialized IonStruct.
     */
    public IonStruct joinToStruct(Bridge source) {
        IonStruct result = registry.ionSystem.newEmptyStruct();
        this.writeJoin(result, source);
        return result;
    }

    /**
     * Write a join type into an Ion struct via a name.
     *
     * @param destination The struct to write the join type into.
     * @param fieldName The name of the field to write the join type into.
     * @param value The join type to write.
     */
    public void writeJoinField(IonStruct destination, String fieldName, Bridge value) {
        if (value == null) {
            return;
        }

        destination.put(fieldName, this.joinToStruct(value));
    }

    /**
     * Fill a struct with the fields of a join definition.
     *
     * @param source The struct to fill.
     * @param target The Join to serialize.
     */
    void writeJoin(IonStruct source, Bridge target) {
        this.registry.sides.write(source, "left", target.getLeft());
        this.registry.sides.write(source, "right", target.getRight());
        this.registry.values.write(source, "left_value", target.getLeftValue());
        this.registry.values.write(source, "right_value", target.getRightValue());
        this.registry.sexps.putSexp(source, "left_condition", target.getLeftBlob());
        this.registry.sexps.putSexp(source, "right_condition", target.getRightBlob());
        this.registry.transformRefs.writeField(source, "transform", target.getMetadata());
        // "doc" is written but never read back by applyJoinProperty, so on parsing it becomes a
        // binding.
        this.registry.symbols.write(source, "doc", target.getName());

        Map<String, IonValue> annotations = target.getAnnotations();

        for (String current: annotations.keySet()) {
            IonValue value = target.getAnnotation(current);
            this.registry.values.write(source, current, value);
        }
    }

    /**
     * Parse a join list.
     *
     * @param source The list to parse.
     * @param path The current location in the document we are reading.
     */
    public List<Bridge> parseJoinList(IonValue source, Path2 path) {
        Values.requireNonNullValue(source, path);
        Values.requireType(source, IonType.LIST, path);

        List<Bridge> results = new ArrayList<Bridge>();
        int index = 0;

        // Elements are parsed in order; the index path locates a failing element, and the first
        // failure aborts the list.
        for (IonValue value: (IonList) source) {
            Path2 next = path.child(index++);
            Values.requireNonNullValue(value, next);
            results.add(this.parseJoin(value, next));
        }

        return results;
    }

    /**
     * Write a list of joins to an IonList.
     *
     * @param value The join list to write.
     */
    public IonList joinListToValue(List<Bridge> value) {
        IonList result = this.registry.ionSystem.newEmptyList();

        // A null list throws here; writeJoinList checks for null before calling.
        for (Bridge next: value) {
            result.add(this.joinToStruct(next));
        }

        return result;
    }

    /**
     * Write a list of joins into an Ion struct via a name.
     *
     * @param destination The struct to write the join list into.
     * @param fieldName The name of the field to write the join list into.
     * @param value The join list to write.
     */
    void writeJoinList(IonStruct destination, String fieldName, List<Bridge> value) {
        if (value == null) {
            return;
        }

        destination.put(fieldName, this.joinListToValue(value));
    }

    /**
     * Constructor.
     */
    JoinConverter(SchemaSerializer registry) {
        this.registry = registry;
    }

    private final SchemaSerializer registry;
}
