/*
 * Decides whether two schema model objects (types, operations, packages, entity-relationship
 * documents or references to them) state the same constraints, and can collect every difference it
 * finds. The public equivalent overloads resolve their arguments and hand a root Path2 to private
 * compare methods that call each other recursively. A type reference either returns true at once
 * on an identical versioned name or is resolved to a definition and dispatched by kind. The
 * compare methods share one convention: with a null mismatch list they return false at the first
 * difference, and with a list they append a Difference, record the failure and mostly carry on.
 * Type recursion carries a history of pairs under comparison so reference cycles end as matches,
 * and an optional UserEquivalence hook runs caller-defined checks after the built-in ones.
 */
package com.amazon.S.transform;

import com.amazon.ion.IonType;
import com.amazon.schema.Cardinality;
import com.amazon.schema.Component;
import com.amazon.schema.ERDocument;
import com.amazon.schema.NotFoundException;
import com.amazon.schema.Operation;
import com.amazon.schema.PackageDefinition;
import com.amazon.schema.Path2;
import com.amazon.schema.Reference;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.Relationship;
import com.amazon.schema.RelationshipEnd;
import com.amazon.schema.RelationshipReference;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.schema.Definition;
import com.amazon.S.transform.TypeHelpers.Equalizer;
import com.amazon.S.transform.TypeHelpers.MatchingIterable;
import com.amazon.S.transform.TypeHelpers.MatchingIterable.Pair2;
import com.amazon.S.transform.TypeHelpers.SortedMergeIterable;
import com.amazon.S.transform.TypeHelpers.SortedMergeIterable.MergePair;
import com.amazon.S.transform.TypeHelpers.TypePair;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * Util to compare whether different definitions of types have the same semantics.
 */
public class TypeEquivalence {
    /**
     * Shared instance with no user hook, so only the built-in checks run. Each call builds its own
     * history list and the only field is final, so one instance can serve every caller.
     */
    private static final TypeEquivalence INSTANCE = new TypeEquivalence(null);

    /**
     * Hook consulted at the end of each compare method when non-null; null turns caller-defined
     * checks off entirely.
     */
    private final UserEquivalence userEquivalence;

    public static TypeEquivalence getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new instance on every call. Passing null gives the same behaviour as getInstance.
     */
    public static TypeEquivalence withUserEquivalence(UserEquivalence userEquivalence) {
        return new TypeEquivalence(userEquivalence);
    }

    /**
     * Fail-fast form: it passes null as the mismatch list, so the first differing constraint ends
     * the comparison. It delegates to the three-argument overload, which calls getResolved on the
     * already resolved values again and starts at the root path "<type>".
     */
    public boolean equivalent(SchemaType left, SchemaType right) {
        return equivalent(left.getResolved(), right.getResolved(), null);
    }

    /**
     * A non-null list receives one Difference per differing constraint and keeps growing across
     * calls, so the caller owns clearing it. Passing null history makes compareGuarded start a
     * fresh cycle record.
     */
    public boolean equivalent(SchemaType left, SchemaType right, List<Difference> mismatches) {
        return compareGuarded(left.getResolved(), right.getResolved(), new Path2("<type>"), mismatches, null);
    }

    /**
     * Each reference is turned into a SchemaType with resolveRef, and the SchemaType overload then
     * compares the getResolved forms.
     */
    public boolean equivalent(TypeReference left, TypeReference right) {
        return equivalent(left.resolveRef(), right.resolveRef(), null);
    }

    /**
     * Same as the SchemaType path but resolving through resolveRef first; differences are rooted
     * at "<type>".
     */
    public boolean equivalent(TypeReference left, TypeReference right, List<Difference> mismatches) {
        return compareGuarded(left.resolveRef(), right.resolveRef(), new Path2("<type>"), mismatches, null);
    }

    public boolean equivalent(Operation left, Operation right) {
        return equivalent(left, right, null);
    }

    /**
     * Operations are compared by input, output and step type references, with paths rooted at
     * "<op>".
     */
    public boolean equivalent(Operation left, Operation right, List<Difference> mismatches) {
        return compareRange(left, right, new Path2("<op>"), mismatches);
    }

    public boolean equivalent(PackageDefinition left, PackageDefinition right) {
        return equivalent(left, right, null);
    }

    /**
     * Packages are compared by their imports and exports, resolved within each package's own
     * scope, under the root "<pkg>".
     */
    public boolean equivalent(PackageDefinition left, PackageDefinition right, List<Difference> mismatches) {
        return compareImports(left, right, new Path2("<pkg>"), mismatches);
    }

    public boolean equivalent(ERDocument left, ERDocument right) {
        return equivalent(left, right, null);
    }

    /**
     * Documents are compared entity by entity and relationship by relationship, keyed by name,
     * under the root "<type>".
     */
    public boolean equivalent(ERDocument left, ERDocument right, List<Difference> mismatches) {
        return compareEntities(left, right, new Path2("<type>"), mismatches);
    }

    public boolean equivalent(Reference left, Reference right) {
        return equivalent(left, right, null);
    }

    /**
     * resolve() yields another Reference here, which compareTypePair compares either by versioned
     * name or, when one side is unnamed, by its resolved document.
     */
    public boolean equivalent(Reference left, Reference right, List<Difference> mismatches) {
        return compareTypePair(left.resolve(), right.resolve(), new Path2("<type>"), mismatches);
    }

    /**
     * Wraps compareTypes with cycle detection. history is a stack of the type pairs currently
     * being compared on this recursion path, shared by every nested call made from one top-level
     * comparison.
     */
    private boolean compareGuarded(SchemaType left, SchemaType right, Path2 context, List<Difference> mismatches,
                                   List<TypeHelpers.TypePair> history) {
        if (history == null) {
            history = new ArrayList<>();
        }

        // The history is only filled here, always right side first, so the contains lookup below
        // stays consistent. Its result depends on TypePair's equals.
        TypePair key = new TypePair(right, left);
        // Finding the pair already on the stack means this comparison is nested inside itself, for
        // example a struct whose field type refers back to the struct. Answering true stops
        // infinite recursion and leaves the verdict to the constraints checked further up.
        if (history.contains(key)) {
            // found a type reference cycle!
            return true; // treat it as a match
        }

        history.add(key);
        boolean result = compareTypes(left, right, context, mismatches, history);
        // Popping keeps the history equal to the current path. If the entry stayed, a later
        // sibling comparison of the same pair would count as a cycle and return true without being
        // checked.
        history.remove(history.size() - 1); // always removing the last added key
        return result;
    }

    /**
     * Compares every constraint of the two types. Without a mismatch list it returns at the first difference,
     * with one it collects all differences.
     */
    private boolean compareTypes(SchemaType left, SchemaType right, Path2 context, List<Difference> mismatches,
                                 List<TypeHelpers.TypePair> history) {
        // Holds whether any difference has been recorded in collecting mode. In fail-fast mode the
        // method returns at the first difference instead, so result stays true until the end.
        boolean result = true;

        // Shape checks nest in a fixed order: union, then intersection, then any, then null. Ion
        // types are compared only when neither side is a union, an intersection, the any type or
        // the null type.
        if (!(right.isUnion() || left.isUnion())) {
            if (!(right.isIntersection() || left.isIntersection())) {
                if (!(left.isAny() || right.isAny())) {
                    if (!(left.isNull() || right.isNull())) {
                        // Two plain types with different Ion types, for example INT against
                        // STRING, differ at "ion_data_type" and end the comparison, since none of
                        // the later constraints would be meaningful.
                        if (left.getIonType() != right.getIonType()) {
                            if (mismatches != null) {
                                Path2 childContext = context.child("ion_data_type");
                                mismatches.add(new Difference(childContext, TypeHelpers.typeLabel(right),
                                                              TypeHelpers.typeLabel(left)));
                            }
                            return false;
                        }
                    } else {
                        // Reached when at least one side is the null type; it passes only if both
                        // are.
                        if (left.isNull() != right.isNull()) {
                            if (mismatches != null) {
                                Path2 childContext = context.child("ion_data_type");
                                mismatches.add(new Difference(childContext, TypeHelpers.typeLabel(right),
                                                              TypeHelpers.typeLabel(left)));
                            }
                            return false;
                        }
                    }
                } else {
                    // Reached when at least one side is the any type; it passes only if both are,
                    // and then the later constraint checks still run.
                    if (left.isAny() != right.isAny()) {
                        if (mismatches != null) {
                            Path2 childContext = context.child("ion_data_type");
                            mismatches.add(new Difference(childContext, TypeHelpers.typeLabel(right),
                                                          TypeHelpers.typeLabel(left)));
                        }
                        return false;
                    }
                }
            } else {

                // A side that is not an intersection is wrapped as a one-member list via
                // toTypeRef, so an intersection of just A can match a plain A.
                List<TypeReference> rightBrands = right.getIntersectionTypes();

                if (rightBrands == null) {
                    rightBrands = Collections.singletonList(TypeHelpers.toTypeRef(right));
                }

                List<TypeReference> leftBrands = left.getIntersectionTypes();

                if (leftBrands == null) {
                    leftBrands = Collections.singletonList(TypeHelpers.toTypeRef(left));
                }

                // In fail-fast mode, unequal member counts return false before any member is
                // resolved. In collecting mode the matching loop reports the unpaired members
                // instead.
                if (mismatches == null && leftBrands.size() != rightBrands.size()) {
                    return false;
                }

                // Members are paired with ContextualTypeComparator, which compares them without
                // collecting and shares this comparison's history. A pair with both sides set is a
                // matched member; a pair with one side null is an unpaired member from the other
                // list.
                for (Pair2<TypeReference> differingBrand : new MatchingIterable<TypeReference>(
                        rightBrands, leftBrands,
                        new ContextualTypeComparator(context, history))) {
                    if (differingBrand.a != null && differingBrand.b != null) {
                        continue;
                    }
                    if (mismatches == null) {
                        return false;
                    }

                    // An unpaired member is located at "intersection"/index in its own list, but
                    // only when its side really is an intersection. A wrapped plain type keeps the
                    // type's own path.
                    Path2 childContext = context;
                    if (differingBrand.a != null && right.isIntersection()) {
                        int identifier = rightBrands.indexOf(differingBrand.a);
                        childContext = context.child("intersection").child(identifier);
                    }
                    if (differingBrand.b != null && left.isIntersection()) {
                        int identifier = leftBrands.indexOf(differingBrand.b);
                        childContext = context.child("intersection").child(identifier);
                    }
                    mismatches.add(new Difference(childContext, differingBrand.a, differingBrand.b));
                    result = false;
                }

                // Any intersection difference ends the method here, so constraints after the shape
                // check are not reported for this pair.
                if (!result) {
                    return false;
                }
            }
        } else {

            // Union members are matched like intersection members. Example: right is a union of
            // int and string, left is plain int, so left becomes a list of one. Fail-fast mode
            // returns false on the counts 2 and 1; collecting mode reports the unmatched string
            // member at "union"/1.
            List<TypeReference> rightBrands = right.getUnionTypes();

            if (rightBrands == null) {
                rightBrands = Collections.singletonList(TypeHelpers.toTypeRef(right));
            }

            List<TypeReference> leftBrands = left.getUnionTypes();

            if (leftBrands == null) {
                leftBrands = Collections.singletonList(TypeHelpers.toTypeRef(left));
            }

            if (mismatches == null && leftBrands.size() != rightBrands.size()) {
                return false;
            }

            for (Pair2<TypeReference> differingBrand : new MatchingIterable<TypeReference>(
                    rightBrands, leftBrands,
                    new ContextualTypeComparator(context, history))) {
                if (differingBrand.a != null && differingBrand.b != null) {
                    continue;
                }
                if (mismatches == null) {
                    return false;
                }

                Path2 childContext = context;
                if (differingBrand.a != null && right.isUnion()) {
                    int identifier = rightBrands.indexOf(differingBrand.a);
                    childContext = context.child("union").child(identifier);
                }
                if (differingBrand.b != null && left.isUnion()) {
                    int identifier = leftBrands.indexOf(differingBrand.b);
                    childContext = context.child("union").child(identifier);
                }
                mismatches.add(new Difference(childContext, differingBrand.a, differingBrand.b));
                result = false;
            }

            // As with intersections, union differences stop the comparison before nullability and
            // the remaining constraints.
            if (!result) {
                return false;
            }
        }

        // Nullability is checked for every shape, including unions, intersections and any.
        boolean rightNullable = right.isNullable();
        boolean leftNullable = left.isNullable();

        if (leftNullable != rightNullable) {
            if (mismatches == null) {
                return false;
            }

            Path2 childContext = context.child("nullable");
            mismatches.add(new Difference(childContext, rightNullable, leftNullable));
            result = false;
        }

        // Struct-only checks depend on the left side's Ion type. Plain types reach this point only
        // with equal Ion types, so both sides agree there.
        if (left.getIonType() == IonType.STRUCT) {

            boolean rightOpenFields = right.isOpenFields();
            boolean leftOpenFields = left.isOpenFields();

            if (leftOpenFields != rightOpenFields) {
                if (mismatches == null) {
                    return false;
                }

                Path2 childContext = context.child("open_fields");
                mismatches.add(new Difference(childContext, rightOpenFields, leftOpenFields));
                result = false;
            }

            // indexProperties keys each side's fields in a SortedMap, which lets the merge below
            // walk both name sets in order.
            SortedMap<String, Component> rightFields = TypeHelpers.indexProperties(right.getFields());
            SortedMap<String, Component> leftFields = TypeHelpers.indexProperties(left.getFields());

            // Fail-fast shortcut: different field counts cannot line up name for name.
            if (mismatches == null && leftFields.size() != rightFields.size()) {
                return false;
            }

            for (MergePair<String> differingField :
                    new SortedMergeIterable<String>(rightFields.keySet(), leftFields.keySet())) {
                // A field name present on only one side arrives with null on the other and is
                // reported at "fields", holding the name.
                if (differingField.a == null || differingField.b == null) {
                    if (mismatches == null) {
                        return false;
                    }

                    Path2 childContext = context.child("fields") ;
                    mismatches.add(new Difference(childContext, differingField.a, differingField.b));
                    result = false;
                } else {
                    // Both sides are set only for equal names, so the right-side key fetches both
                    // components.
                    String key = differingField.a;
                    Component rightComponent = rightFields.get(key);
                    Component leftComponent = leftFields.get(key);

                    // Passed as compareElement's unique flag, so the user hook for struct fields
                    // always runs. Field paths are "fields"/name.
                    boolean optional = false;
                    Path2 childContext = context.child("fields").child((Object) key);
                    if (!compareElement(leftComponent, rightComponent, optional,
                                        childContext, mismatches, history)) {
                        if (mismatches == null) {
                            return false;
                        }
                        result = false;
                    }
                }
            }

            // Invalid field names are merged as sets. An unmatched name is reported at
            // "invalid_fields"/index in its own list; indexOf returns the first occurrence if a
            // name repeats.
            List<String> rightInvalidFields = Values.nonNullList(right.getInvalidFields());
            List<String> leftInvalidFields = Values.nonNullList(left.getInvalidFields());

            for (MergePair<String> differingField :
                    new SortedMergeIterable<String>(rightInvalidFields, leftInvalidFields)) {
                if (differingField.a != null && differingField.b != null) {
                    continue;
                }
                if (mismatches == null) {
                    return false;
                }
                int differingIndex = differingField.a != null ? rightInvalidFields.indexOf(differingField.a)
                        : leftInvalidFields.indexOf(differingField.b);

                Path2 childContext = context.child("invalid_fields").child(differingIndex);
                mismatches.add(new Difference(childContext, differingField.a, differingField.b));
                result = false;
            }
        }

        // List and sexp checks, again keyed on the left side's Ion type.
        if (left.getIonType() == IonType.LIST || left.getIonType() == IonType.SEXP) {

            boolean rightOpen = right.isOpenElements();
            boolean leftOpen = left.isOpenElements();

            if (leftOpen != rightOpen) {
                if (mismatches == null) {
                    return false;
                }

                Path2 childContext = context.child("open_elements");
                mismatches.add(new Difference(childContext, rightOpen, leftOpen));
                result = false;
            }

            // Computed before normalising. It is true only when neither side has a positional
            // elements list, and then compareElement skips the per-element user hook.
            boolean unique = left.getElements() == null && right.getElements() == null;

            List<Component> rightElements = Values.nonNullList(right.getElements());
            // A single element constraint replaces any list, wrapped as a component by
            // propertyOfType.
            if (right.getElement() != null) {
                rightElements = Collections.singletonList(TypeHelpers.propertyOfType(right.getElement()));
            }
            // No element constraint becomes a single ANY component, so two unconstrained lists
            // compare as ANY against ANY instead of as two empty lists.
            if (rightElements.isEmpty()) {
                rightElements = Collections.singletonList(Component.ANY);
            }

            List<Component> leftElements = Values.nonNullList(left.getElements());
            if (left.getElement() != null) {
                leftElements = Collections.singletonList(TypeHelpers.propertyOfType(left.getElement()));
            }
            if (leftElements.isEmpty()) {
                leftElements = Collections.singletonList(Component.ANY);
            }

            // Elements are compared by position; nothing here tries other orderings.
            Iterator<Component> rightIter = rightElements.iterator();
            Iterator<Component> leftIter = leftElements.iterator();

            int index = 0;
            while (leftIter.hasNext() && rightIter.hasNext()) {

                // The path form follows the left side: "element" for a single element, otherwise
                // "elements"/index. index only advances on the indexed form, so it counts the
                // positions compared.
                Path2 childContext = left.getElement() != null ? context.child("element")
                        : context.child("elements").child(index++);

                Component rightElement = rightIter.next();
                Component leftElement = leftIter.next();

                if (!compareElement(leftElement, rightElement, unique,
                                    childContext, mismatches, history)) {
                    if (mismatches == null) {
                        return false;
                    }
                    result = false;
                }
            }

            // The loop stops when either side runs out, so at most one of the two leftover checks
            // fires. Example: right has int, string, bool and left has int, string, so after
            // positions 0 and 1 this reports "elements"/2 with "<more>" on the right side.
            if (rightIter.hasNext()) {
                if (mismatches == null) {
                    return false;
                }

                Path2 childContext = right.getElement() != null ? context.child("element")
                        : context.child("elements").child(index);
                mismatches.add(new Difference(childContext, "<more>", null));
                result = false;
            }

            // The mirror case: left has extra positions, reported with "<more>" on the left side.
            if (leftIter.hasNext()) {
                if (mismatches == null) {
                    return false;
                }

                Path2 childContext = left.getElement() != null ? context.child("element")
                        : context.child("elements").child(index);
                mismatches.add(new Difference(childContext, null, "<more>"));
                result = false;
            }

            // Invalid element types are matched as sets through ContextualTypeComparator, with the
            // same history, so they may appear in any order.
            List<TypeReference> rightInvalidElements = Values.nonNullList(right.getInvalidElements());
            List<TypeReference> leftInvalidElements = Values.nonNullList(left.getInvalidElements());

            if (mismatches == null && leftInvalidElements.size() != rightInvalidElements.size()) {
                return false;
            }

            for (Pair2<TypeReference> differingElement : new MatchingIterable<>(rightInvalidElements,
                                                                                leftInvalidElements,
                                                                                new ContextualTypeComparator(context, history))) {
                if (differingElement.a != null && differingElement.b != null) {
                    continue;
                }
                if (mismatches == null) {
                    return false;
                }

                int differingIndex = differingElement.a != null ? rightInvalidElements.indexOf(differingElement.a)
                        : leftInvalidElements.indexOf(differingElement.b);

                Path2 childContext = context.child("invalid_elements").child(differingIndex);
                mismatches.add(new Difference(childContext, differingElement.a, differingElement.b));
                result = false;
            }
        }

        // Open content types: absence on one side is a difference, and presence on both triggers a
        // full type comparison.
        TypeReference rightOpenType = right.getOpenContentType();
        TypeReference leftOpenType = left.getOpenContentType();

        // Skipped entirely when neither side has an open content type.
        if (leftOpenType != null || rightOpenType != null) {
            if (leftOpenType == null && rightOpenType != null) {
                if (mismatches == null) {
                    return false;
                }

                Path2 childContext = context.child("open_content_type");
                mismatches.add(new Difference(childContext, rightOpenType, leftOpenType));
                result = false;
            } else if (leftOpenType != null && rightOpenType == null) {
                if (mismatches == null) {
                    return false;
                }

                Path2 childContext = context.child("open_content_type");
                mismatches.add(new Difference(childContext, rightOpenType, leftOpenType));
                result = false;
            } else {
                Path2 childContext = context.child("open_content_type");
                // Both present: compared through compareTypeReference with the current history, so
                // a self-referencing open content type ends as a cycle match.
                if (!compareTypeReference(leftOpenType, rightOpenType, childContext, mismatches, history)) {
                    if (mismatches == null) {
                        return false;
                    }
                    result = false;
                }
            }
        }

        // Compared as plain ints; each value goes through TypeHelpers.intBound only to form the
        // reported value.
        int rightOpenContentMaxOccurs = right.getOpenContentMaxOccursValue();
        int leftOpenContentMaxOccurs = left.getOpenContentMaxOccursValue();

        if (leftOpenContentMaxOccurs != rightOpenContentMaxOccurs) {
            if (mismatches == null) {
                return false;
            }

            Path2 childContext = context.child("open_content_max_occurs");
            mismatches.add(new Difference(childContext, TypeHelpers.intBound(rightOpenContentMaxOccurs),
                                          TypeHelpers.intBound(leftOpenContentMaxOccurs)));
            result = false;
        }

        boolean rightOpenValues = right.isOpenValues();
        boolean leftOpenValues = left.isOpenValues();

        if (leftOpenValues != rightOpenValues) {
            if (mismatches == null) {
                return false;
            }

            Path2 childContext = context.child("open_values");
            mismatches.add(new Difference(childContext, rightOpenValues, leftOpenValues));
            result = false;
        }

        // Enumerated values use no nonNullList here, so a null list on one side and an empty list
        // on the other still differ and are reported together at "values".
        List<IonValue> rightValues = right.getValues();
        List<IonValue> leftValues = left.getValues();

        if (leftValues != null || rightValues != null) {
            if (leftValues != null && rightValues != null) {
                if (mismatches == null && leftValues.size() != rightValues.size()) {
                    return false;
                }

                // Values are matched with MatchingIterable's default comparison. An unmatched one
                // is reported at "values"/index in its own list.
                for (Pair2<IonValue> differingValue : new MatchingIterable<>(rightValues, leftValues)) {
                    if (differingValue.a != null && differingValue.b != null) {
                        continue;
                    }

                    if (mismatches == null) {
                        return false;
                    }

                    int differingIndex = differingValue.a != null ? rightValues.indexOf(differingValue.a)
                            : leftValues.indexOf(differingValue.b);

                    Path2 childContext = context.child("values").child(differingIndex);
                    mismatches.add(new Difference(childContext, differingValue.a, differingValue.b));
                    result = false;
                }
            } else {
                if (mismatches == null) {
                    return false;
                }

                Path2 childContext = context.child("values");
                mismatches.add(new Difference(childContext, rightValues, leftValues));
                result = false;
            }
        }

        // Unlike the enumerated values above, both invalid value lists are normalised with
        // nonNullList, and then have the same fail-fast count shortcut and set matching.
        List<IonValue> rightInvalidValues = Values.nonNullList(right.getInvalidValues());
        List<IonValue> leftInvalidValues = Values.nonNullList(left.getInvalidValues());

        if (mismatches == null && leftInvalidValues.size() != rightInvalidValues.size()) {
            return false;
        }

        for (Pair2<IonValue> differingValue : new MatchingIterable<>(rightInvalidValues, leftInvalidValues)) {
            if (differingValue.a != null && differingValue.b != null) {
                continue;
            }
            if (mismatches == null) {
                return false;
            }
            int differingIndex = differingValue.a != null ? rightInvalidValues.indexOf(differingValue.a)
                    : leftInvalidValues.indexOf(differingValue.b);

            Path2 childContext = context.child("invalid_values").child(differingIndex);
            mismatches.add(new Difference(childContext, differingValue.a, differingValue.b));
            result = false;
        }

        boolean rightOpenAnnotations = right.isOpenAnnotations();
        boolean leftOpenAnnotations = left.isOpenAnnotations();

        if (leftOpenAnnotations != rightOpenAnnotations) {
            if (mismatches == null) {
                return false;
            }

            Path2 childContext = context.child("open_annotations");
            mismatches.add(new Difference(childContext, rightOpenAnnotations, leftOpenAnnotations));
            result = false;
        }

        // As with values, one side missing the annotation list and the other having one, even an
        // empty one, is reported as a whole at "annotations".
        List<String> rightAnnotations = right.getAnnotations2();
        List<String> leftAnnotations = left.getAnnotations2();

        if (leftAnnotations != null || rightAnnotations != null) {
            if (leftAnnotations != null && rightAnnotations != null) {
                // There is no count shortcut here. The sorted merge reports each unmatched
                // annotation at "annotations"/index in its own list.
                for (MergePair<String> differingAnnotation :
                        new SortedMergeIterable<String>(rightAnnotations, leftAnnotations)) {
                    if (differingAnnotation.a != null && differingAnnotation.b != null) {
                        continue;
                    }
                    if (mismatches == null) {
                        return false;
                    }
                    int differingIndex = differingAnnotation.a != null ? rightAnnotations.indexOf(differingAnnotation.a)
                            : leftAnnotations.indexOf(differingAnnotation.b);

                    Path2 childContext = context.child("annotations").child(differingIndex);
                    mismatches.add(new Difference(childContext, differingAnnotation.a, differingAnnotation.b));
                    result = false;
                }
            } else {
                if (mismatches == null) {
                    return false;
                }

                Path2 childContext = context.child("annotations");
                mismatches.add(new Difference(childContext, rightAnnotations, leftAnnotations));
                result = false;
            }

        }

        // Invalid annotations are normalised with nonNullList, so they are only ever compared
        // entry by entry.
        List<String> rightInvalidAnnotations = Values.nonNullList(right.getInvalidAnnotations());
        List<String> leftInvalidAnnotations = Values.nonNullList(left.getInvalidAnnotations());

        for (MergePair<String> differingAnnotation :
                new SortedMergeIterable<String>(rightInvalidAnnotations, leftInvalidAnnotations)) {
            if (differingAnnotation.a != null && differingAnnotation.b != null) {
                continue;
            }
            if (mismatches == null) {
                return false;
            }
            int differingIndex = differingAnnotation.a != null ? rightInvalidAnnotations.indexOf(differingAnnotation.a)
                    : leftInvalidAnnotations.indexOf(differingAnnotation.b);

            Path2 childContext = context.child("invalid_annotations").child(differingIndex);
            mismatches.add(new Difference(childContext, differingAnnotation.a, differingAnnotation.b));
            result = false;
        }

        // Each bound is compared on its own with Values.isEqual. Example: right min_value 1
        // against left min_value_exclusive 0 gives two differences, one at min_value and one at
        // min_value_exclusive.
        IonValue rightMin = right.getMinValue();
        IonValue leftMin = left.getMinValue();

        if (!Values.isEqual(leftMin, rightMin)) {
            if (mismatches == null) {
                return false;
            }
            Path2 childContext = context.child("min_value");
            mismatches.add(new Difference(childContext, rightMin, leftMin));
            result = false;
        }

        IonValue rightMinExclusive = right.getMinValueExclusive();
        IonValue leftMinExclusive = left.getMinValueExclusive();

        if (!Values.isEqual(leftMinExclusive, rightMinExclusive)) {
            if (mismatches == null) {
                return false;
            }
            Path2 childContext = context.child("min_value_exclusive");
            mismatches.add(new Difference(childContext, rightMinExclusive, leftMinExclusive));
            result = false;
        }

        IonValue rightMax = right.getMaxValue();
        IonValue leftMax = left.getMaxValue();

        if (!Values.isEqual(leftMax, rightMax)) {
            if (mismatches == null) {
                return false;
            }
            Path2 childContext = context.child("max_value");
            mismatches.add(new Difference(childContext, rightMax, leftMax));
            result = false;
        }

        IonValue rightMaxExclusive = right.getMaxValueExclusive();
        IonValue leftMaxExclusive = left.getMaxValueExclusive();

        if (!Values.isEqual(leftMaxExclusive, rightMaxExclusive)) {
            if (mismatches == null) {
                return false;
            }
            Path2 childContext = context.child("max_value_exclusive");
            mismatches.add(new Difference(childContext, rightMaxExclusive, leftMaxExclusive));
            result = false;
        }

        // Length bounds are longs. Only the maximums go through TypeHelpers.longBound when
        // reported.
        long rightMinLength = right.getMinLengthValue();
        long leftMinLength = left.getMinLengthValue();

        if (leftMinLength != rightMinLength) {
            if (mismatches == null) {
                return false;
            }
            Path2 childContext = context.child("min_length");
            mismatches.add(new Difference(childContext, rightMinLength, leftMinLength));
            result = false;
        }

        // The maximum length is reported through longBound, like the open-content maximum is
        // through intBound.
        long rightMaxLength = right.getMaxLengthValue();
        long leftMaxLength = left.getMaxLengthValue();

        if (leftMaxLength != rightMaxLength) {
            if (mismatches == null) {
                return false;
            }
            Path2 childContext = context.child("max_length");
            mismatches.add(new Difference(childContext,
                                          TypeHelpers.longBound(rightMaxLength), TypeHelpers.longBound(leftMaxLength)));
            result = false;
        }

        // UTF-8 byte length bounds follow the same pattern: the minimum is reported raw and the
        // maximum through longBound.
        long rightMinUtf8ByteLength = right.getMinUtf8ByteLengthValue();
        long leftMinUtf8ByteLength = left.getMinUtf8ByteLengthValue();

        if (leftMinUtf8ByteLength != rightMinUtf8ByteLength) {
            if (mismatches == null) {
                return false;
            }
            Path2 childContext = context.child("min_utf8_byte_length");
            mismatches.add(new Difference(childContext, rightMinUtf8ByteLength, leftMinUtf8ByteLength));
            result = false;
        }

        long rightMaxUtf8ByteLength = right.getMaxUtf8ByteLengthValue();
        long leftMaxUtf8ByteLength = left.getMaxUtf8ByteLengthValue();

        if (leftMaxUtf8ByteLength != rightMaxUtf8ByteLength) {
            if (mismatches == null) {
                return false;
            }
            Path2 childContext =  context.child("max_utf8_byte_length");
            mismatches.add(new Difference(childContext, TypeHelpers.longBound(rightMaxUtf8ByteLength),
                                          TypeHelpers.longBound(leftMaxUtf8ByteLength)));
            result = false;
        }

        // Decimal precision bounds are ints; only the maximum goes through intBound when reported.
        int rightMinPrecision = right.getMinPrecisionValue();
        int leftMinPrecision = left.getMinPrecisionValue();

        if (leftMinPrecision != rightMinPrecision) {
            if (mismatches == null) {
                return false;
            }
            Path2 childContext = context.child("min_precision");
            mismatches.add(new Difference(childContext, rightMinPrecision, leftMinPrecision));
            result = false;
        }

        int rightMaxPrecision = right.getMaxPrecisionValue();
        int leftMaxPrecision = left.getMaxPrecisionValue();

        if (leftMaxPrecision != rightMaxPrecision) {
            if (mismatches == null) {
                return false;
            }
            Path2 childContext = context.child("max_precision");
            mismatches.add(new Difference(childContext, TypeHelpers.intBound(rightMaxPrecision),
                                          TypeHelpers.intBound(leftMaxPrecision)));
            result = false;
        }

        // Scale bounds mirror precision: the minimum is reported raw and the maximum through
        // intBound.
        int rightMinScale = right.getMinScaleValue();
        int leftMinScale = left.getMinScaleValue();

        if (leftMinScale != rightMinScale) {
            if (mismatches == null) {
                return false;
            }
            Path2 childContext = context.child("min_scale");
            mismatches.add(new Difference(childContext, rightMinScale, leftMinScale));
            result = false;
        }

        int rightMaxScale = right.getMaxScaleValue();
        int leftMaxScale = left.getMaxScaleValue();

        if (leftMaxScale != rightMaxScale) {
            if (mismatches == null) {
                return false;
            }
            Path2 childContext = context.child("max_scale");
            mismatches.add(new Difference(childContext, TypeHelpers.intBound(rightMaxScale),
                                          TypeHelpers.intBound(leftMaxScale)));
            result = false;
        }

        // The free-form constraint sexp is compared as a whole with Values.isEqual.
        IonSexp rightRangedConstraint = right.getConstraint();
        IonSexp leftRangedConstraint = left.getConstraint();

        if (!Values.isEqual(leftRangedConstraint, rightRangedConstraint)) {
            if (mismatches == null) {
                return false;
            }
            Path2 childContext = context.child("constraint");
            mismatches.add(new Difference(childContext, rightRangedConstraint, leftRangedConstraint));
            result = false;
        }

        // The hook runs last, and in fail-fast mode only if every built-in check passed. It
        // receives the same mismatch list, possibly null, and this instance for nested
        // comparisons.
        if (userEquivalence != null) {
            // Records the list size before the hook so the method can tell whether the hook
            // explained its own failure.
            int startedWith = 0;
            if (mismatches != null) {
                startedWith = mismatches.size();
            }
            if (!userEquivalence.equivalent(context, left, right, mismatches, this)) {
                if (mismatches == null) {
                    return false;
                }
                // A hook that returns false without appending anything gets a generic
                // "user_equivalence" entry with null values, so a collected failure from the hook
                // is never silent.
                if (mismatches.size() == startedWith) {
                    mismatches.add(new Difference(context.child("user_equivalence"), null, null));
                }
                result = false;
            }
        }

        return result;
    }

    /**
     * Compares one struct field or list position: nullability, occurrence bounds, then the
     * component's type. unique suppresses the component user hook.
     */
    private boolean compareElement(Component left, Component right, boolean unique, Path2 context,
                                   List<Difference> mismatches, List<TypePair> history) {
        boolean result = true;
        boolean rightNullable = right.isNullable();
        boolean leftNullable = left.isNullable();

        if (leftNullable != rightNullable) {
            if (mismatches == null) {
                return false;
            }

            Path2 childContext = context.child("nullable");
            mismatches.add(new Difference(childContext, rightNullable, leftNullable));
            result = false;
        }

        // Occurrence bounds are ints; only max_occurs goes through intBound when reported.
        int rightMinOccurs = right.getMinOccursValue();
        int leftMinOccurs = left.getMinOccursValue();
        if (leftMinOccurs != rightMinOccurs) {
            if (mismatches == null) {
                return false;
            }

            Path2 childContext = context.child("min_occurs");
            mismatches.add(new Difference(childContext, rightMinOccurs, leftMinOccurs));
            result = false;
        }

        int rightMaxOccurs = right.getMaxOccursValue();
        int leftMaxOccurs = left.getMaxOccursValue();
        if (leftMaxOccurs != rightMaxOccurs) {
            if (mismatches == null) {
                return false;
            }

            Path2 childContext = context.child("max_occurs");
            mismatches.add(new Difference(childContext, TypeHelpers.intBound(rightMaxOccurs),
                                          TypeHelpers.intBound(leftMaxOccurs)));
            result = false;
        }
        // The component type is compared at the component's own path, not a child of it, using the
        // caller's history so cycles through fields are detected.
        if (!compareTypeReference(left.getPath(), right.getPath(), context, mismatches, history)) {
            if (mismatches == null) {
                return false;
            }
            result = false;
        }

        // Skipped for list positions when neither side lists positional elements. Always run for
        // struct fields, which pass false.
        if (!unique && userEquivalence != null) {
            int startedWith = 0;
            if (mismatches != null) {
                startedWith = mismatches.size();
            }
            if (!userEquivalence.equivalent(context, left, right, mismatches, this)) {
                if (mismatches == null) {
                    return false;
                }
                if (mismatches.size() == startedWith) {
                    mismatches.add(new Difference(context.child("user_equivalence"), null, null));
                }
                result = false;
            }
        }

        return result;
    }

    /**
     * Compares two operations: optional input and output types, their step types, then the user
     * hook.
     */
    private boolean compareRange(Operation left, Operation right, Path2 context, List<Difference> mismatches) {
        boolean result = true;

        TypeReference rightInTypeRef = right.getInput();
        TypeReference leftInTypeRef = left.getInput();

        // An absent input on both sides passes; on one side only it is reported at "in" with both
        // references.
        if (leftInTypeRef != null || rightInTypeRef != null) {
            if (leftInTypeRef == null || rightInTypeRef == null) {
                if (mismatches == null) {
                    return false;
                }
                Path2 childContext = context.child("in");
                mismatches.add(new Difference(childContext, rightInTypeRef, leftInTypeRef));
                result = false;
            } else if (!compareTypeReference(leftInTypeRef, rightInTypeRef, context.child("in"), mismatches, null)) {
                if (mismatches == null) {
                    return false;
                }
                result = false;
            }
        }

        // Output types follow the same presence-then-type rule, reported under "out".
        TypeReference rightOutTypeRef = right.getOutput();
        TypeReference leftOutTypeRef = left.getOutput();

        if (leftOutTypeRef != null || rightOutTypeRef != null) {
            if (leftOutTypeRef == null || rightOutTypeRef == null) {
                if (mismatches == null) {
                    return false;
                }
                Path2 childContext = context.child("out");
                mismatches.add(new Difference(childContext, rightOutTypeRef, leftOutTypeRef));
                result = false;
            } else if (!compareTypeReference(leftOutTypeRef, rightOutTypeRef, context.child("out"), mismatches, null)) {
                if (mismatches == null) {
                    return false;
                }
                result = false;
            }
        }

        // Step type references are normalised with nonNullList and reported under
        // "exceptions"/index.
        List<TypeReference> rightTypeRefExceptions = Values.nonNullList(right.getSteps());
        List<TypeReference> leftTypeRefExceptions = Values.nonNullList(left.getSteps());
        if (mismatches == null && leftTypeRefExceptions.size() != rightTypeRefExceptions.size()) {
            return false;
        }

        // Steps are matched as a set through ContextualTypeComparator with null history, so order
        // does not matter.
        for (Pair2<TypeReference> differingTypeRef : new MatchingIterable<>(rightTypeRefExceptions,
                                                                            leftTypeRefExceptions,
                                                                            new ContextualTypeComparator(context, null))) {
            if (differingTypeRef.a != null && differingTypeRef.b != null) {
                continue;
            }
            if (mismatches == null) {
                return false;
            }

            int differingIndex = differingTypeRef.a != null ? rightTypeRefExceptions.indexOf(differingTypeRef.a)
                    : leftTypeRefExceptions.indexOf(differingTypeRef.b);

            Path2 childContext = context.child("exceptions").child(differingIndex);
            mismatches.add(new Difference(childContext, differingTypeRef.a, differingTypeRef.b));
            result = false;
        }

        if (userEquivalence != null) {
            int startedWith = 0;
            if (mismatches != null) {
                startedWith = mismatches.size();
            }
            if (!userEquivalence.equivalent(context, left, right, mismatches, this)) {
                if (mismatches == null) {
                    return false;
                }
                if (mismatches.size() == startedWith) {
                    mismatches.add(new Difference(context.child("user_equivalence"), null, null));
                }
                result = false;
            }
        }

        return result;
    }

    /**
     * Compares two packages' import lists and export lists entry by entry, then runs the user
     * hook.
     */
    private boolean compareImports(PackageDefinition left, PackageDefinition right, Path2 context,
                                   List<Difference> mismatches) {
        boolean result = true;
        List<VersionedName> rightImports = right.getImports();
        List<VersionedName> leftImports = left.getImports();
        // ReferenceEquivalence resolves each name in its own package's scope, so same-named
        // entries from different scopes are compared by definition rather than by text.
        for (Pair2<VersionedName> differingImport : new MatchingIterable<>(rightImports, leftImports,
                                                                           new ReferenceEquivalence(
                                                                                   left.getScope(), right.getScope(), context))) {
            if (differingImport.a != null && differingImport.b != null) {
                continue;
            }
            if (mismatches == null) {
                return false;
            }

            int differingIndex = differingImport.a != null ? rightImports.indexOf(differingImport.a)
                    : leftImports.indexOf(differingImport.b);
            // An unmatched import is reported at "entries"/index in its own list.
            Path2 childContext = context.child("entries").child(differingIndex);
            mismatches.add(new Difference(childContext, differingImport.a, differingImport.b));
            result = false;
        }

        List<VersionedName> rightImportBinding = right.getExports();
        List<VersionedName> leftImportBinding = left.getExports();
        // Exports differ as a whole when one side lacks the list or the counts differ, reported
        // once at "import" with both full lists. Only lists of equal size are matched entry by
        // entry.
        if ((rightImportBinding == null && leftImportBinding != null)
                || (rightImportBinding != null && leftImportBinding == null)
                || (rightImportBinding != null && leftImportBinding != null
                && rightImportBinding.size() != leftImportBinding.size())) {
            if (mismatches == null) {
                return false;
            }
            mismatches.add(new Difference(context.child("import"), rightImportBinding, leftImportBinding));
            result = false;
        } else if (rightImportBinding != null && leftImportBinding != null) {
            for (Pair2<VersionedName> differingImport : new MatchingIterable<>(rightImportBinding, leftImportBinding,
                                                                               new ReferenceEquivalence(
                                                                                       left.getScope(), right.getScope(), context))) {
                if (differingImport.a != null && differingImport.b != null) {
                    continue;
                }
                if (mismatches == null) {
                    return false;
                }

                int differingIndex = differingImport.a != null ? rightImportBinding.indexOf(differingImport.a)
                        : leftImportBinding.indexOf(differingImport.b);
                Path2 childContext = context.child("import").child(differingIndex);
                mismatches.add(new Difference(childContext, differingImport.a, differingImport.b));
                result = false;
            }
        }

        if (userEquivalence != null) {
            int startedWith = 0;
            if (mismatches != null) {
                startedWith = mismatches.size();
            }
            if (!userEquivalence.equivalent(context, left, right, mismatches, this)) {
                if (mismatches == null) {
                    return false;
                }
                if (mismatches.size() == startedWith) {
                    mismatches.add(new Difference(context.child("user_equivalence"), null, null));
                }
                result = false;
            }
        }

        return result;
    }

    /**
     * Compares two documents: the primary flag, then every entity by name, the secondary flag,
     * then every relationship by endpoint label, then the user hook.
     */
    private boolean compareEntities(ERDocument left, ERDocument right, Path2 context,
                                    List<Difference> mismatches) {
        boolean result = true;


        // The isPrimary flag is reported under "open_entities" and also chooses the default for
        // entities missing on that side.
        boolean rightOpenEntities = right.isPrimary();
        boolean leftOpenEntities = left.isPrimary();

        if (leftOpenEntities != rightOpenEntities) {
            if (mismatches == null) {
                return false;
            }

            Path2 childContext = context.child("open_entities");
            mismatches.add(new Difference(childContext, rightOpenEntities, leftOpenEntities));
            result = false;
        }

        // Entities from both sides are indexed by versioned name, and the union of the names
        // drives the comparison so an entity on only one side is still visited.
        Set<VersionedName> entityNames = new HashSet<>();
        Map<VersionedName, Cardinality> rightEntityByName = new HashMap<>();
        Map<VersionedName, Cardinality> leftEntityByName = new HashMap<>();
        for (Cardinality rightEntity : Values.nonNullList(right.getEntityRefs())) {
            TypeReference rightTypeRef = rightEntity.getKind();
            VersionedName rightTypeName = rightTypeRef.getName();
            // An entity whose kind has no name of its own takes the versioned name of the
            // definition it refers to.
            if (rightTypeName == null) {
                rightTypeName = rightTypeRef.getRef().getVersionedName();
            }
            // The catalog is dropped so the same entity keys together across catalogs. If two
            // entities share a key, the later one replaces the earlier in the map.
            rightTypeName = rightTypeName.withoutCatalog();
            entityNames.add(rightTypeName);
            rightEntityByName.put(rightTypeName, rightEntity);
        }

        for (Cardinality leftEntity : Values.nonNullList(left.getEntityRefs())) {
            TypeReference leftTypeRef = leftEntity.getKind();
            VersionedName leftTypeName = leftTypeRef.getName();
            if (leftTypeName == null) {
                leftTypeName = leftTypeRef.getRef().getVersionedName();
            }
            leftTypeName = leftTypeName.withoutCatalog();
            entityNames.add(leftTypeName);
            leftEntityByName.put(leftTypeName, leftEntity);
        }

        // HashSet iteration order is unspecified, so the order of collected differences can vary
        // between runs.
        for (VersionedName entityName : entityNames) {

            Cardinality leftEntity = leftEntityByName.get(entityName);

            // A side without this entity gets the value TypeHelpers.orDefaultInfo derives from
            // that side's primary flag, and compareEntry then compares it like any other entry.
            leftEntity = TypeHelpers.orDefaultInfo(leftEntity, leftOpenEntities);

            Cardinality rightEntity = rightEntityByName.get(entityName);

            rightEntity = TypeHelpers.orDefaultInfo(rightEntity, rightOpenEntities);

            // The entity name's string form becomes the path segment.
            Path2 childContext = context.child(entityName.toString());

            if (!compareEntry(leftEntity, rightEntity, childContext, mismatches)) {
                if (mismatches == null) {
                    return false;
                }
                result = false;
            }


        }

        // The isSecondary flag is reported under "open_relationships" and chooses the default for
        // relationships missing on that side.
        boolean rightOpenRelationships = right.isSecondary();
        boolean leftOpenRelationships = left.isSecondary();

        if (leftOpenRelationships != rightOpenRelationships) {
            if (mismatches == null) {
                return false;
            }

            Path2 childContext = context.child("open_relationships");
            mismatches.add(new Difference(childContext, rightOpenRelationships, leftOpenRelationships));
            result = false;
        }

        Set<String> relationshipNames = new HashSet<>();
        Map<String, Relationship> rightRelationshipByName = new HashMap<>();
        Map<String, Relationship> leftRelationshipByName = new HashMap<>();
        // Relationships are resolved and keyed by the label Values.describeEndpoints builds from
        // the reference. Equal labels on the two sides are compared, and a repeated label keeps
        // the later entry.
        for (RelationshipReference rightRelationship : Values.nonNullList(right.getAttributeRefs())) {
            Relationship rightConstraint = rightRelationship.resolve();
            String rightLabel = Values.describeEndpoints(rightRelationship);
            relationshipNames.add(rightLabel);
            rightRelationshipByName.put(rightLabel, rightConstraint);
        }

        for (RelationshipReference leftRelationship : Values.nonNullList(left.getAttributeRefs())) {
            Relationship leftConstraint = leftRelationship.resolve();
            String leftLabel = Values.describeEndpoints(leftRelationship);
            relationshipNames.add(leftLabel);
            leftRelationshipByName.put(leftLabel, leftConstraint);
        }

        for (String relationshipName : relationshipNames) {

            Relationship leftConstraint = leftRelationshipByName.get(relationshipName);

            // A relationship missing on one side is replaced through
            // TypeHelpers.orDefaultCardinality using that side's secondary flag.
            leftConstraint = TypeHelpers.orDefaultCardinality(leftConstraint, leftOpenRelationships);

            Relationship rightConstraint = rightRelationshipByName.get(relationshipName);

            rightConstraint = TypeHelpers.orDefaultCardinality(rightConstraint, rightOpenRelationships);

            Path2 childContext = context.child(relationshipName);

            if (!compareBinaryConstraint(leftConstraint, rightConstraint, childContext, mismatches)) {
                if (mismatches == null) {
                    return false;
                }
                result = false;
            }
        }

        if (userEquivalence != null) {
            int startedWith = 0;
            if (mismatches != null) {
                startedWith = mismatches.size();
            }
            if (!userEquivalence.equivalent(context, left, right, mismatches, this)) {
                if (mismatches == null) {
                    return false;
                }
                if (mismatches.size() == startedWith) {
                    mismatches.add(new Difference(context.child("user_equivalence"), null, null));
                }
                result = false;
            }
        }

        return result;
    }

    /**
     * Compares one entity entry: minimum and maximum counts, then the entity kind, then the user
     * hook.
     */
    private boolean compareEntry(Cardinality left, Cardinality right, Path2 context,
                                 List<Difference> mismatches) {
        boolean result = true;

        int rightMinOccurs = right.minimumValue();
        int leftMinOccurs = left.minimumValue();
        if (leftMinOccurs != rightMinOccurs) {
            if (mismatches == null) {
                return false;
            }

            Path2 childContext = context.child("min_occurs");
            mismatches.add(new Difference(childContext, rightMinOccurs, leftMinOccurs));
            result = false;
        }

        int rightMaxOccurs = right.maximumValue();
        int leftMaxOccurs = left.maximumValue();
        if (leftMaxOccurs != rightMaxOccurs) {
            if (mismatches == null) {
                return false;
            }

            Path2 childContext = context.child("max_occurs");
            mismatches.add(new Difference(childContext, TypeHelpers.intBound(rightMaxOccurs),
                                          TypeHelpers.intBound(leftMaxOccurs)));
            result = false;
        }

        TypeReference rightTypeRef = right.getKind();
        // The kind is compared under "type" with a fresh history, so each entry's recursion starts
        // clean.
        if (!compareTypeReference(left.getKind(), rightTypeRef, context.child((Object) "type"), mismatches, null)) {
            if (mismatches == null) {
                return false;
            }
            result = false;
        }

        if (userEquivalence != null) {
            int startedWith = 0;
            if (mismatches != null) {
                startedWith = mismatches.size();
            }
            if (!userEquivalence.equivalent(context, left, right, mismatches, this)) {
                if (mismatches == null) {
                    return false;
                }
                if (mismatches.size() == startedWith) {
                    mismatches.add(new Difference(context.child("user_equivalence"), null, null));
                }
                result = false;
            }
        }

        return result;
    }

    /**
     * Compares a relationship end by end on the same side: left with left, right with right. A
     * relationship whose ends are swapped on one side therefore reports differences on both ends.
     */
    private boolean compareBinaryConstraint(Relationship left, Relationship right, Path2 context,
                                            List<Difference> mismatches) {
        boolean result = true;

        if (!compareField(left.getLeft(), right.getLeft(),
                        context.child("left"), mismatches)) {
            if (mismatches == null) {
                return false;
            }
            result = false;
        }

        if (!compareField(left.getRight(), right.getRight(),
                context.child("right"), mismatches)) {
            if (mismatches == null) {
                return false;
            }
            result = false;
        }

        if (userEquivalence != null) {
            int startedWith = 0;
            if (mismatches != null) {
                startedWith = mismatches.size();
            }
            if (!userEquivalence.equivalent(context, left, right, mismatches, this)) {
                if (mismatches == null) {
                    return false;
                }
                if (mismatches.size() == startedWith) {
                    mismatches.add(new Difference(context.child("user_equivalence"), null, null));
                }
                result = false;
            }
        }

        return result;
    }

    /**
     * Compares one relationship end on optionality, key uniqueness and type. No user hook is run
     * for a single end.
     */
    private boolean compareField(RelationshipEnd left, RelationshipEnd right, Path2 context, List<Difference> mismatches) {
        boolean result = true;

        // The optional flags are reported under the path "required".
        boolean rightOptional = right.isOptional();
        boolean leftOptional = left.isOptional();

        if (leftOptional != rightOptional) {
            if (mismatches == null) {
                return false;
            }

            Path2 childContext = context.child((Object) "required");
            mismatches.add(new Difference(childContext, rightOptional, leftOptional));
            result = false;
        }

        // An end without a key counts as not unique, so a missing key and a non-unique key compare
        // equal.
        boolean rightUnique = right.getKey() != null && right.getKey().isUnique();
        boolean leftUnique = left.getKey() != null && left.getKey().isUnique();

        if (leftUnique != rightUnique) {
            if (mismatches == null) {
                return false;
            }

            Path2 childContext = context.child((Object) "key").child((Object) "unique");
            mismatches.add(new Difference(childContext, rightUnique, leftUnique));
            result = false;
        }

        // The end's type is compared under "type" with a fresh history.
        TypeReference rightTypeRef = right.getType();
        if (!compareTypeReference(left.getType(), rightTypeRef, context.child((Object) "type"), mismatches, null)) {
            if (mismatches == null) {
                return false;
            }
            result = false;
        }

        return result;
    }

    /**
     * Chooses between structural and name-based comparison. If either reference has no name, both
     * are resolved and compared structurally with the caller's history; otherwise they are
     * compared by scope and versioned name.
     */
    private boolean compareTypeReference(TypeReference leftTypeRef, TypeReference rightTypeRef, Path2 context,
                                         List<Difference> mismatches, List<TypePair> history) {
        if (rightTypeRef.getName() == null || leftTypeRef.getName() == null) {

            return compareGuarded(leftTypeRef.resolveRef().getResolved(),
                    rightTypeRef.resolveRef().getResolved(), context, mismatches, history);

        }

        return compareResolved(leftTypeRef.getScope(), leftTypeRef.getName(),
                rightTypeRef.getScope(), rightTypeRef.getName(),
                context, mismatches, history);
    }

    /**
     * Relationship references compare their resolved relationships when either side lacks a ref,
     * and otherwise go through compareResolved using each side's registry.
     */
    private boolean compareAssociation(RelationshipReference left, RelationshipReference right, Path2 context,
                                       List<Difference> mismatches) {
        if (right.getRef() == null || left.getRef() == null) {

            return compareBinaryConstraint(left.resolve(), right.resolve(),
                    context, mismatches);

        } else {

            return compareResolved(left.getRegistry(), left.getRef(),
                    right.getRegistry(), right.getRef(),
                    context, mismatches, null);

        }
    }

    /**
     * References compare their documents structurally when either side has no name, and otherwise
     * by directory and versioned name, with no history.
     */
    private boolean compareTypePair(Reference leftPair, Reference rightPair, Path2 context,
                                    List<Difference> mismatches) {
        if (rightPair.getName() == null || leftPair.getName() == null) {

            return compareEntities(leftPair.resolveDocument(), rightPair.resolveDocument(),
                    context, mismatches);

        }

        return compareResolved(leftPair.getDirectory(), leftPair.getName(),
                rightPair.getDirectory(), rightPair.getName(),
                context, mismatches, null);
    }

    /**
     * Compares two named definitions. Different catalogs fail immediately, identical name and
     * version succeed without resolving, and otherwise both definitions are looked up and compared
     * by kind.
     */
    private boolean compareResolved(ReferenceDirectory leftDir, VersionedName leftName,
                                    ReferenceDirectory rightDir, VersionedName rightName,
                                    Path2 context, List<Difference> mismatches,
                                    List<TypePair> history) {
        // Catalogs are compared with != and reported at "format". The method returns false at once
        // even in collecting mode, since nothing else is meaningful across catalogs.
        if (leftName.getCatalog() != rightName.getCatalog()) {
            if (mismatches != null) {
                Path2 childContext = context.child("format");
                mismatches.add(new Difference(childContext, rightName.getCatalog(), leftName.getCatalog()));
            }
            return false;
        }

        // Equal name, major and minor return true without looking at either definition. For
        // example, the same name at version 1.2 in two directories counts as equivalent even if
        // the two directories define it differently.
        if (Values.isEqual(leftName.getName(), rightName.getName())
                && Values.isEqual(leftName.getMajor(), rightName.getMajor())
                && Values.isEqual(leftName.getMinor(), rightName.getMinor())) {
            return true;
        }

        // Each name is resolved in its own directory, which lets equally named definitions in
        // different directories be compared by content.
        Definition rightDefn = Definition.resolve(rightDir, rightName);
        Definition leftDefn = Definition.resolve(leftDir, leftName);

        // A missing definition is an error, not a difference. The right side is checked first, so
        // its name is the one thrown when both are missing.
        if (rightDefn == null) {
            throw new NotFoundException(rightName);
        }

        if (leftDefn == null) {
            throw new NotFoundException(leftName);
        }

        // The definitions are dispatched by kind, and both sides must be the same kind. SchemaType
        // pairs keep the caller's history; the other kinds start their own comparisons.
        if (rightDefn instanceof SchemaType && leftDefn instanceof SchemaType) {

            SchemaType rightType = (SchemaType) rightDefn;
            SchemaType leftType = (SchemaType) leftDefn;
            return compareGuarded(leftType.getResolved(), rightType.getResolved(), context,
                    mismatches, history);
        } else if (rightDefn instanceof Operation && leftDefn instanceof Operation) {

            Operation rightOp = (Operation) rightDefn;
            Operation leftOp = (Operation) leftDefn;
            return compareRange(leftOp, rightOp, context, mismatches);

        } else if (rightDefn instanceof PackageDefinition
                && leftDefn instanceof PackageDefinition) {

            PackageDefinition rightPkg = (PackageDefinition) rightDefn;
            PackageDefinition leftPkg = (PackageDefinition) leftDefn;
            return compareImports(leftPkg, rightPkg, context, mismatches);

        } else if (rightDefn instanceof Relationship && leftDefn instanceof Relationship) {

            Relationship rightConstraint = (Relationship) rightDefn;
            Relationship leftConstraint = (Relationship) leftDefn;
            return compareBinaryConstraint(leftConstraint, rightConstraint, context, mismatches);

        } else if (rightDefn instanceof ERDocument && leftDefn instanceof ERDocument) {

            ERDocument rightTopology = (ERDocument) rightDefn;
            ERDocument leftTopology = (ERDocument) leftDefn;
            return compareEntities(leftTopology, rightTopology, context, mismatches);

        } else {
            // Definitions of different kinds are simply unequal. No Difference is appended, so in
            // collecting mode the caller can get false with no entry for this pair.
            return false;
        }
    }

    /**
     * Private so that instances come only from getInstance or withUserEquivalence.
     */
    private TypeEquivalence(UserEquivalence customExtension) {
        this.userEquivalence = customExtension;
    }

    /**
     * Equalizer used by MatchingIterable to pair up type references. It is an inner class so it
     * can reach compareTypeReference and the instance's hook, and it carries the outer
     * comparison's path and history.
     */
    private class ContextualTypeComparator implements Equalizer<TypeReference> {

        private Path2 context;
        private List<TypePair> history;

        public ContextualTypeComparator(Path2 context, List<TypePair> history) {
            this.context = context;
            this.history = history;
        }

        @Override
        public boolean matches(TypeReference leftTypeRef, TypeReference rightTypeRef) {
            // Always passes a null mismatch list, so it gives a pure yes/no answer and never
            // appends to the caller's list. The caller reports unmatched members itself.
            return compareTypeReference(rightTypeRef, leftTypeRef, context, null, history);
        }
    }

    /**
     * Equalizer for versioned names that resolves each name within its own side's directory, so
     * entries in two packages are compared by what they name.
     */
    private class ReferenceEquivalence implements Equalizer<VersionedName> {

        public final ReferenceDirectory rightSchema;
        public final ReferenceDirectory leftSchema;
        private final Path2 context;

        public ReferenceEquivalence(ReferenceDirectory leftSchema, ReferenceDirectory rightSchema, Path2 context) {
            this.rightSchema = rightSchema;
            this.leftSchema = leftSchema;
            this.context = context;
        }

        @Override
        public boolean matches(VersionedName rightName, VersionedName leftName) {
            // Uses a null list and a null history, so each name pair is a fresh fail-fast
            // comparison.
            return compareResolved(leftSchema, leftName, rightSchema, rightName,
                    context, null, null);
        }
    }

    /**
     * For extending type comparison logic beyond what is expressed in the schema model objects.
     *
     * The calling {@link TypeEquivalence} is passed in, so that nested parts can be compared with it.
     */
    public interface UserEquivalence {

        /**
         * Called last in each type comparison. mismatches is null in fail-fast mode, so an
         * implementation must handle a null list and should append its own Differences when one is
         * given.
         */
        boolean equivalent(Path2 context, SchemaType left, SchemaType right,
                           List<Difference> mismatches, TypeEquivalence compare);

        /**
         * Called for struct fields always, and for list positions only when at least one side has
         * a positional elements list.
         */
        boolean equivalent(Path2 context, Component left, Component right,
                           List<Difference> mismatches, TypeEquivalence compare);


        /**
         * Called after an operation's input, output and step types have been checked, or reached
         * in collecting mode.
         */
        boolean equivalent(Path2 context, Operation left, Operation right,
                           List<Difference> mismatches, TypeEquivalence compare);

        /**
         * Called after a package's imports and exports have been compared.
         */
        boolean equivalent(Path2 context, PackageDefinition left, PackageDefinition right,
                           List<Difference> mismatches, TypeEquivalence compare);

        /**
         * Called after a document's entities and relationships have been compared.
         */
        boolean equivalent(Path2 context, ERDocument left, ERDocument right,
                           List<Difference> mismatches, TypeEquivalence compare);

        /**
         * Called for each entity entry, including one filled in by a default for the side that
         * lacks it.
         */
        boolean equivalent(Path2 context, Cardinality left, Cardinality right,
                           List<Difference> mismatches, TypeEquivalence compare);

        /**
         * Called for relationships compared directly, but not for their individual ends.
         */
        boolean equivalent(Path2 context, Relationship left, Relationship right,
                           List<Difference> mismatches, TypeEquivalence compare);
    }

    /**
     * A {@link UserEquivalence} that always returns true without comparing.
     */
    public static class AcceptingUserEquivalence implements UserEquivalence {

        /**
         * Java binds arguments by position, so the parameter named right here receives the
         * caller's left object. With this class every hook call returns true, and the results
         * match having no hook.
         */
        @Override
        public boolean equivalent(Path2 context, SchemaType right, SchemaType left, List<Difference> mismatches,
                                  TypeEquivalence typeEquivalence) {
            return true;
        }

        @Override
        public boolean equivalent(Path2 context, Component right, Component left, List<Difference> mismatches,
                                  TypeEquivalence typeEquivalence) {
            return true;
        }

        @Override
        public boolean equivalent(Path2 context, Operation right, Operation left, List<Difference> mismatches,
                                  TypeEquivalence typeEquivalence) {
            return true;
        }

        @Override
        public boolean equivalent(Path2 context, PackageDefinition right, PackageDefinition left,
                                  List<Difference> mismatches, TypeEquivalence typeEquivalence) {
            return true;
        }

        @Override
        public boolean equivalent(Path2 context, ERDocument right, ERDocument left, List<Difference> mismatches,
                                  TypeEquivalence typeEquivalence) {
            return true;
        }

        @Override
        public boolean equivalent(Path2 context, Cardinality right, Cardinality left, List<Difference> mismatches,
                                  TypeEquivalence typeEquivalence) {
            return true;
        }

        @Override
        public boolean equivalent(Path2 context, Relationship right, Relationship left, List<Difference> mismatches,
                                  TypeEquivalence typeEquivalence) {
            return true;
        }
    }

    /**
     * One reported difference: the path to the differing constraint and the two values. The
     * compare methods pass the right side's value first, so the field left holds the right side's
     * value and right holds the left side's. Either value may be null when a constraint, member or
     * name exists on only one side.
     */
    public static class Difference {
        public final Path2 constraint;
        public final Object left;
        public final Object right;

        public Difference(Path2 constraint, Object left, Object right) {
            this.constraint = constraint;
            this.left = left;
            this.right = right;
        }

        @Override
        public String toString() {
            // Renders as the path, then the first value, then the second, separated by single
            // spaces; a null value prints as "null".
            return constraint + " " + left + " " + right;
        }
    }
}
