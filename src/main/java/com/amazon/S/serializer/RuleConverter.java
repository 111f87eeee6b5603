/*
 * Reads and writes a rule definition: an Ion struct with common definition fields, source and
 * destination names, and pre_condition and expression s-expressions. readStruct builds an
 * AssignmentBuilder and records the location and the scope currently on the scope stack. It then
 * routes every field through readField and keeps unknown ones with addField. read and readWithMap
 * turn the builder into a linked or unlinked Rule, and writeFields produces the same field names
 * in the other direction.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Definition;
import com.amazon.schema.Rule;
import com.amazon.schema.Path2;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.AssignmentBuilder;

import java.util.Map;

import static com.amazon.schema.Values.requireNonNullValue;
import static com.amazon.schema.Values.requireType;

/**
 * Converts a {@link Rule}.
 */
public final class RuleConverter {
    private final SchemaSerializer context;

    public Rule read(final IonValue ion, final Path2 inPath) {
        return Rule.create(readStruct(ion, inPath));
    }

    Rule readWithMap(final IonValue ion, final Map<VersionedName, Definition> refMap, final Path2 inPath) {
        return Rule.createUnlinked(readStruct(ion, inPath));
    }

    private AssignmentBuilder readStruct(final IonValue ion, final Path2 inPath) {
        Path2 path = inPath;
        // With no path, or only the root path, the struct's own schema name becomes the location
        // used in error reports.
        if ((path == null || path == Path2.ROOT) && ion instanceof IonStruct) {
            path = new Path2(context.readSchemaName((IonStruct)ion));
        }
        requireNonNullValue(ion, path);
        requireType(ion, IonType.STRUCT, path);
        AssignmentBuilder b = new AssignmentBuilder(context.errorReporter);
        b.setLocation(path);
        // The scope is captured once, before any field is read, so every field of this rule is
        // read against the same scope.
        b.setScope(context.scopeStack.current());
        for (IonValue element : (IonStruct)ion) {
            if (!readField(b, element, path)) {
                b.addField(element.getFieldName(), element);
            }
        }
        return b;
    }

    /**
     * Common definition fields are tried first and take precedence over the names below. source
     * and destination are decoded as names. pre_condition and expression are deserialized as
     * s-expressions into the builder's source and destination refs. Any of these four that holds
     * Ion null is rejected with the field's path.
     */
    boolean readField(final AssignmentBuilder b, final IonValue element, final Path2 path) {
        if (context.definitions.readCommon(b, element, path)) {
            return true;
        }
        String fieldName = element.getFieldName();
        Path2 fieldPath = path.child(fieldName);
        if (fieldName.equals("source")) {
            requireNonNullValue(element, fieldPath);
            b.setSource(context.names.read(element, fieldPath));
        } else if (fieldName.equals("destination")) {
            requireNonNullValue(element, fieldPath);
            b.setDestination(context.names.read(element, fieldPath));

        } else if (fieldName.equals("pre_condition")) {
            requireNonNullValue(element, fieldPath);
            b.setSourceRef(context.sexps.deserialize(element, fieldPath));
        } else if (fieldName.equals("expression")) {
            requireNonNullValue(element, fieldPath);
            b.setDestinationRef(context.sexps.deserialize(element, fieldPath));
        } else {
            return false;
        }
        return true;
    }

    public IonStruct write(final Rule rule) {
        final IonStruct ion = context.ionSystem.newEmptyStruct();
        writeFields(ion, rule);
        return ion;
    }

    void writeFields(final IonStruct ion, final Rule rule) {
        context.definitions.writeCommon(ion, rule);
        // tags the struct with the "rule" annotation
        ion.a("rule");
        // The model's target, source value and target value map back onto destination,
        // pre_condition and expression, the field names that read accepts.
        context.names.writeField(ion, "source", rule.getSource());
        context.names.writeField(ion, "destination", rule.getTarget());
        context.sexps.putSexp(ion, "pre_condition", rule.getSourceValue());
        context.sexps.putSexp(ion, "expression", rule.getTargetValue());
    }

    RuleConverter(final SchemaSerializer context) {
        this.context = context;
    }

    public IonStruct toStruct(final Rule rule) {
        return write(rule);
    }
}
