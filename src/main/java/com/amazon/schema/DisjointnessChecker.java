/*
 * Finds pairs of constraints in two schema types that no single value could satisfy, and records
 * each pair as a TypeMismatch carrying the schema paths of both sides. checkIntersection is the
 * public entry point: it validates each member of an intersection through IonTypeBuilder, then
 * compares every pair of members with checkReferencePair. checkReferencePair resolves both
 * references to effective types and compares them constraint by constraint, recursing into the
 * element, field, open-content, union and intersection helpers, which call back into it for nested
 * references. Most checks gather into a local list and append to the caller's list only at the
 * end, so a probe can pass a throwaway list and use only the boolean result. The two intersect
 * helpers treat a null list as unconstrained and return null rather than an empty list when
 * nothing is shared.
 */
package com.amazon.schema;

import com.amazon.ion.IonValue;
import com.amazon.S.builder.IonTypeBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Checks schema type definitions for constraints that make them disjoint.
 * Each check appends the violations it finds to a list and returns true if it found none.
 */
public class DisjointnessChecker
{
    /**
     * Returns the elements of left that equal some element of right, kept in left's order, or null
     * when none match. Each left element is matched on its own, so a value listed twice in left
     * appears twice in the result. Example: [a, b, c] against [c, a] gives [a, c], and [a] against
     * [b] gives null.
     */
    public static <T> List<T> intersect(List<T> left, List<T> right) {
        List<T> result = new ArrayList<T>();
        if (left == null || right == null) {
            // if either list is unconstrained, the intersection is empty
        }
        else {
            // A nested scan using equals, so the cost grows with the product of the two sizes; no
            // hashing is needed, because only equals is required of T.
            for (T v1 : left) {
                for (T v2 : right) {
                    if (v1.equals(v2)) {
                        result.add(v1);
                        // Stops scanning right once a match is found, so one left element is added
                        // once and not once per equal right element.
                        break;
                    }
                }
            }
        }
        // Null instead of an empty list is the signal the annotation check tests with == null.
        return (result.isEmpty()) ? null : result;
    }
    /**
     * Same matching as intersect, but for IonValue lists, and the result holds clones of the
     * matched left values rather than the left values themselves.
     */
    public static List<IonValue> intersectValues(List<IonValue> left, List<IonValue> right) {
        List<IonValue> result = new ArrayList<IonValue>();
        if (left == null || right == null) {
            // if either list is unconstrained, the intersection is empty
        }
        else {
            for (IonValue v1 : left) {
                for (IonValue v2 : right) {
                    if (v1.equals(v2)) {
                        // The clone is added, so the returned list does not share the IonValue
                        // objects held in left.
                        result.add(v1.clone());
                        break;
                    }
                }
            }
        }
        // The values check in checkReferencePair treats this null as no shared value, which makes
        // two closed values lists disjoint.
        return (result.isEmpty()) ? null : result;
    }

    /**
     * Converts a list of references to a list of type definitions.
     */
    private static List<SchemaType> toTypes(List<TypeReference> refs) {
        // Resolves each reference in order. The result is used only to describe the types inside a
        // TypeMismatch message. refs must not be null, since its size is read first.
        List<SchemaType> types = new ArrayList<>(refs.size());
        for (TypeReference ref : refs) {
            types.add(ref.resolveRef());
        }
        return types;
    }

    /**
     * Converts a list of fields to a list of the field's types.
     */
    private static List<SchemaType> fieldTypes(List<Component> fields) {
        // Like toTypes, but each field's type is reached through getPath().resolveRef(); used to
        // report an elements list in a mismatch.
        List<SchemaType> types = new ArrayList<>(fields.size());
        for (Component field : fields) {
            types.add(field.getPath().resolveRef());
        }
        return types;
    }

    /**
     * Checks the members of an intersection to ensure that none are disjoint with each other.
     * @param intersection is the intersection
     * @param location is the schema location of the intersection
     * @param violations is a list that the disjointness violations will be appended to.
     * @return true if the intersection is valid; false if invalid
     */
    public static boolean checkIntersection(SchemaType intersection, Path2 location, List<TypeMismatch> violations) {
        // Precondition: the caller must pass an intersection type, otherwise the argument is
        // rejected before any check runs.
        if (!intersection.isIntersection()) {
            throw new IllegalArgumentException("intersection argument must be an intersection. " + intersection);
        }
        List<TypeMismatch> errors = new ArrayList<>();
        // Members come from the effective type, and nonNullList turns a missing list into an empty
        // one, so an intersection without members runs no pair checks and returns true.
        List<TypeReference> members = Values.nonNullList(intersection.getEffectiveType().getIntersection());

        // Each member's schema is validated before any pair is compared, with its path built as
        // location/intersection/i.
        for (int i = 0; i < members.size(); i++) {
            IonTypeBuilder.validateSchema(members.get(i).resolveRef(),location.child("intersection").child(i));
        }

        // Each unordered pair is visited once because j starts at i + 1. Example: three members
        // give the pairs (0,1), (0,2) and (1,2), and a member is never compared with itself.
        for (int i = 0; i < members.size(); i++) {
            TypeReference left = members.get(i);
            for (int j = i + 1; j < members.size(); j++) {
                checkReferencePair(left, members.get(j), location.child("intersection").child(i), location.child("intersection").child(j), errors);
            }
        }
        // Errors are appended only after every pair has been checked, and the boolean reports
        // whether this call found any.
        violations.addAll(errors);
        return errors.isEmpty();
    }

    /**
     * Checks each reference in one intersection against every reference in the other intersection.
     * @param left is the left intersection
     * @param right is the right intersection
     * @param leftLocation is the schema location of the left intersection
     * @param rightLocation is the schema location of the right intersection
     * @param violations is a list that the disjointness violations will be appended to.
     * @return true if the intersections are valid; false if invalid
     */
    private static boolean checkIntersectionPair(SchemaType left, SchemaType right, Path2 leftLocation, Path2 rightLocation, List<TypeMismatch> violations) {
        // Both arguments must be intersections; each member of one is compared with each member of
        // the other.
        if (!left.isIntersection()) {
            throw new IllegalArgumentException("intersection argument must be an intersection. " + left);
        }
        if (!right.isIntersection()) {
            throw new IllegalArgumentException("intersection argument must be an intersection. " + right);
        }
        List<TypeMismatch> errors = new ArrayList<>();
        int i = 0;
        // A full cross product: two left members and three right members give six
        // checkReferencePair calls. The i and j counters only build the member paths.
        for (TypeReference leftMember : left.getIntersection()) {
            int j = 0;
            for (TypeReference rightMember : right.getIntersection()) {
                checkReferencePair(leftMember, rightMember, leftLocation.child("intersection").child(i), rightLocation.child("intersection").child(j), errors);
                j++;
            }
            i++;
        }
        violations.addAll(errors);
        return errors.isEmpty();
    }

    /**
     * An intersection is compatible with a union when each intersection member is compatible with
     * at least one union member. A member that fits no union member yields one mismatch that lists
     * the whole union.
     */
    private static boolean checkIntersectionUnion(SchemaType intersection, SchemaType union, Path2 intLocation, Path2 unionLocation, List<TypeMismatch> violations) {
        if (!intersection.isIntersection()) {
            throw new IllegalArgumentException("intersection argument must be an intersection. " + intersection);
        }
        int i = 0;
        List<TypeMismatch> errors = new ArrayList<>();
        for (TypeReference leftMember : intersection.getIntersection()) {
            boolean found = false;
            int j = 0;
            for (TypeReference rightMember : union.getUnion()) {
                // Each probe uses a new throwaway list, so failures against individual union
                // members are not reported; only the true or false result matters, and the first
                // true result stops the inner loop.
                if (checkReferencePair(leftMember, rightMember, intLocation.child("intersection").child(i), unionLocation.child("union").child(j++), new ArrayList<>())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // The mismatch pairs the failing intersection member with the types of all union
                // members, located at the member's path and at the union list.
                errors.add(new TypeMismatch("intersection and union are disjoint", leftMember.resolveRef(), toTypes(union.getUnion()), intLocation.child("intersection").child(i), unionLocation.child("union")));
            }
            i++;
        }
        violations.addAll(errors);
        return errors.isEmpty();
    }

    /**
     * Every intersection member is checked against the single reference, and all their violations
     * are kept, because a value must satisfy each member at once.
     */
    private static boolean checkIntersectionReference(SchemaType intersection, TypeReference reference, Path2 intLocation, Path2 refLocation, List<TypeMismatch> errors) {
        List<TypeMismatch> collectedErrors = new ArrayList<>();
        SchemaType refType = reference.resolveRef();
        // The reference must resolve to a type that is neither an intersection nor a union;
        // checkReferencePair sends those combined types to the other helpers.
        if (refType.isIntersection() || refType.isUnion()) {
            throw new IllegalArgumentException("reference argument must not be a union or intersection. " + reference);
        }
        int memberIndex = 0;
        for (TypeReference member : intersection.getIntersection()) {
            checkReferencePair(member, reference, intLocation.child("intersection").child(memberIndex), refLocation, collectedErrors);
            ++memberIndex;
        }
        errors.addAll(collectedErrors);
        return collectedErrors.isEmpty();
    }

    /**
     * Two unions are compatible when some left member is compatible with some right member. At
     * most one mismatch is added, for the two unions as wholes.
     */
    private static boolean checkUnionPair(SchemaType left, SchemaType right, Path2 leftLocation, Path2 rightLocation, List<TypeMismatch> errors) {
        if (!left.isUnion()) {
            throw new IllegalArgumentException("union argument must be a union. " + left);
        }
        if (!right.isUnion()) {
            throw new IllegalArgumentException("union argument must be a union. " + right);
        }
        // Special case: two empty unions are not reported as disjoint.
        boolean found = left.getUnion().isEmpty() && right.getUnion().isEmpty();

        // The outer loop ends as soon as a compatible pair is found. If exactly one union is
        // empty, no pair exists, found stays false and the mismatch is reported.
        for (int i = 0; i < left.getUnion().size() && !found; i++) {
            TypeReference leftMember = left.getUnion().get(i);
            int j = 0;
            for (TypeReference rightMember : right.getUnion()) {
                // Probes use a throwaway list, so mismatches between individual members are never
                // reported.
                if (checkReferencePair(leftMember, rightMember, leftLocation.child("union").child(i), rightLocation.child("union").child(j), new ArrayList<>())) {
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            errors.add(new TypeMismatch("unions are disjoint", toTypes(left.getUnion()), toTypes(right.getUnion()), leftLocation.child("union"), rightLocation.child("union")));
        }
        // The result comes from found, not from the list, and errors is appended to directly, not
        // through a local list.
        return found;
    }

    /**
     * A union and a plain reference are compatible when at least one union member is compatible
     * with the reference; otherwise one mismatch covers the whole union.
     */
    private static boolean checkUnionReference(SchemaType union, TypeReference reference, Path2 unionLocation, Path2 refLocation, List<TypeMismatch> errors) {
        boolean found = false;
        SchemaType refType = reference.resolveRef();
        if (refType.isIntersection() || refType.isUnion()) {
            throw new IllegalArgumentException("reference argument must not be a union or intersection. " + reference);
        }
        int j = 0;
        for (TypeReference member : union.getUnion()) {
            // The first member that probes as compatible ends the search; the probe's own
            // violations are dropped.
            if (checkReferencePair(member, reference, unionLocation.child("union").child(j), refLocation, new ArrayList<>())) {
                found = true;
                break;
            }
        }
        if (!found) {
            // The reference is resolved again to describe it in the message alongside all union
            // member types.
            errors.add(new TypeMismatch("union and reference are incompatible", toTypes(union.getUnion()), reference.resolveRef(), unionLocation.child("union"), refLocation));
        }
        return found;
    }

    /**
     * Checks the fields of one type against the fields and open content of the other.
     * This function invokes {@link #checkField} for fields that have the same name in both types.
     * @param left is the left type
     * @param right is the right type
     * @param leftLocation is the schema location of the left type
     * @param rightLocation is the schema location of the right type
     * @param violations is a list that the disjointness violations will be appended to.
     * @return true if no violations were found; false otherwise
     */
    private static boolean checkFields(SchemaType left, SchemaType right, Path2 leftLocation, Path2 rightLocation, List<TypeMismatch> violations) {
        // Fields are matched by name, not by position. fieldIndex is reused: first it numbers
        // right's fields, then left's fields.
        int fieldIndex = 0;
        List<TypeMismatch> errors = new ArrayList<>();

        // Two maps from name to right field and to its index in right's list. If right repeats a
        // name, the later field replaces the earlier one in both maps.
        Map<String, Component> rightFieldMap = new HashMap<>();
        Map<String, Integer> rightIndexMap = new HashMap<>();
        // nonNullList lets a right type without a fields list give empty maps, so every left field
        // is treated as absent from right.
        for (Component rightField : Values.nonNullList(right.getFields())) {
            rightFieldMap.put(rightField.getName(), rightField);
            rightIndexMap.put(rightField.getName(), fieldIndex);
            ++fieldIndex;
        }
        // Check left fields against right fields of the same name or right open content.
        fieldIndex = 0;
        // left.getFields() is used directly; checkReferencePair calls this only with a first
        // argument whose fields are non-null.
        for (Component leftComponent : left.getFields()) {
            // Removing the matched entry leaves only fields unique to right in the map for the
            // second loop, and a repeated left name matches right only once.
            Component rightComponent = rightFieldMap.remove(leftComponent.getName());
            if (rightComponent != null) {
                // Same-named fields are compared with checkField, using left's position and the
                // right field's position recorded in rightIndexMap.
                checkField(leftComponent, rightComponent, leftLocation.child("fields").child(fieldIndex), rightLocation.child("fields").child(rightIndexMap.get(rightComponent.getName())), errors);
            }
            else if (leftComponent.getMinOccursValue() > 0) {
                // Right lacks a required left field; check for conflict with open content.
                if (! right.isOpenFields()) {
                    // A closed right type cannot hold a field that left requires at least once, so
                    // the required count is reported against right's open_fields setting.
                    errors.add(new TypeMismatch(leftComponent.getMinOccursValue(), right.getOpenFields(), leftLocation.child("fields").child(fieldIndex).child("min_occurs"), rightLocation.child("open_fields")));
                    }
                else if (right.getOpenContentType() != null) {
                    // When right is open and restricts open content to a type, the required left
                    // field must be compatible with that type. An open right with no content type
                    // accepts it, and fields with min_occurs 0 are skipped because they may be
                    // absent.
                    checkReferencePair(leftComponent.getPath(), right.getOpenContentType(), leftLocation.child("fields").child(fieldIndex).child("type"), rightLocation.child("open_content_type"), errors);
                    }
            }
            ++fieldIndex;
        }
        // Right type has other fields; check conflicts with open content.
        for (Component rightComponent : rightFieldMap.values()) {
            if (rightComponent.getMinOccursValue() > 0) {
                if (! left.isOpenFields()) {
                    // The right field's path is rebuilt from rightIndexMap because iteration over
                    // the map's values loses the original order.
                    errors.add(new TypeMismatch(rightComponent.getMinOccursValue(), left.getOpenFields(), rightLocation.child("fields").child(rightIndexMap.get(rightComponent.getName())).child("min_occurs"), leftLocation.child("open_fields")));
                    }
                else if (left.getOpenContentType() != null) {
                    checkReferencePair(rightComponent.getPath(), left.getOpenContentType(), rightLocation.child("fields").child(rightIndexMap.get(rightComponent.getName())).child("type"), leftLocation.child("open_content_type"), errors);
                    }
            }
        }
        violations.addAll(errors);
        return errors.isEmpty();
    }

    /**
     * Checks a reference to a left type against a reference to a right type for constraints that make them disjoint.
     * @param leftRef is a reference to the left type
     * @param rightRef is a reference to the right type
     * @param leftRefLocation is the schema location of the left type
     * @param rightRefLocation is the schema location of the right type
     * @param errors is a list that the disjointness violations will be appended to.
     * @return true if no violations were found; false otherwise
     */
    private static boolean checkReferencePair(TypeReference leftRef, TypeReference rightRef, Path2 leftRefLocation, Path2 rightRefLocation, List<TypeMismatch> errors) {
        // Violations are collected locally and appended to errors at the end, so callers that pass
        // a throwaway list get only the boolean.
        List<TypeMismatch> collectedErrors = new ArrayList<>();
        // Both sides are compared as effective types, so every later check reads the constraints
        // getEffectiveType yields for each reference.
        SchemaType left = leftRef.resolveRef().getEffectiveType();
        SchemaType right = rightRef.resolveRef().getEffectiveType();

        // check invalid_elements
        if (left.getElement() != null && right.getInvalidElements() != null) {
            int invalidIndex = 0;
            for (TypeReference invalid : right.getInvalidElements()) {
                boolean disjoint = checkReferencePair(left.getElement(), invalid, leftRefLocation.child("element"), rightRefLocation.child("invalid_elements").child(invalidIndex), new ArrayList<TypeMismatch>());
                if (disjoint) {
                    collectedErrors.add(new TypeMismatch("invalid_elements excludes element", left.getElement().resolveRef(), invalid.resolveRef(), leftRefLocation.child("element"), rightRefLocation.child("invalid_elements").child(invalidIndex)));
                }
                ++invalidIndex;
            }
        }
        // check invalid_elements
        if (right.getElement() != null && left.getInvalidElements() != null) {
            int invalidIndex = 0;
            for (TypeReference invalid : left.getInvalidElements()) {
                boolean disjoint = checkReferencePair(right.getElement(), invalid, rightRefLocation.child("element"), leftRefLocation.child("invalid_elements").child(invalidIndex), new ArrayList<TypeMismatch>());
                if (disjoint) {
                    collectedErrors.add(new TypeMismatch("invalid_elements excludes element", right.getElement().resolveRef(), invalid.resolveRef(), rightRefLocation.child("element"), leftRefLocation.child("invalid_elements").child(invalidIndex)));
                }
                ++invalidIndex;
            }
        }

        // compare element field references
        if (left.getElement() != null && right.getElement() != null) {
            // Element types are compared directly, and their violations go into this call's own
            // list.
            checkReferencePair(left.getElement(), right.getElement(), leftRefLocation.child("element"), rightRefLocation.child("element"), collectedErrors);
        }
        // check elements and invalid_elements
        if (left.getElements() != null && right.getInvalidElements() != null) {
            // disjoint begins true and turns false at the first left element that no invalid entry
            // matches, which also ends the outer loop. Example: with elements [A, B], if A probes
            // true against some invalid entry and B against none, nothing is reported. With an
            // empty elements list the loop never runs and the mismatch is recorded.
            boolean disjoint = true;
            for (int leftElementIndex = 0; leftElementIndex < left.getElements().size() && disjoint; ++leftElementIndex) {
                Component leftElement = left.getElements().get(leftElementIndex);
                boolean excluded = false;
                // The inner loop stops at the first invalid entry whose probe returns true for
                // this element.
                for (int invalidIndex = 0; invalidIndex < right.getInvalidElements().size() && !excluded; ++invalidIndex) {
                    TypeReference invalid = right.getInvalidElements().get(invalidIndex);
                    if (checkReferencePair(leftElement.getPath(), invalid, leftRefLocation.child("elements").child(leftElementIndex), rightRefLocation.child("invalid_elements").child(invalidIndex), new ArrayList<TypeMismatch>())) {
                        excluded = true;
                    }
                }
                if (!excluded) {
                    disjoint = false;
                }
            }
            if (disjoint) {
                // One mismatch covers all of left's elements against all of right's
                // invalid_elements.
                collectedErrors.add(new TypeMismatch("invalid_elements excludes all elements", fieldTypes(left.getElements()), toTypes(right.getInvalidElements()), leftRefLocation.child("elements"), rightRefLocation.child("invalid_elements")));
            }
        }
        // check elements and invalid_elements
        if (right.getElements() != null && left.getInvalidElements() != null) {
            // Mirror of the block above, with right's elements tested against left's
            // invalid_elements.
            boolean disjoint = true;
            for (int rightElementIndex = 0; rightElementIndex < right.getElements().size() && disjoint; ++rightElementIndex) {
                Component rightElement = right.getElements().get(rightElementIndex);
                boolean excluded = false;
                for (int invalidIndex = 0; invalidIndex < left.getInvalidElements().size() && !excluded; ++invalidIndex) {
                    TypeReference invalid = left.getInvalidElements().get(invalidIndex);
                    if (checkReferencePair(rightElement.getPath(), invalid, rightRefLocation.child("elements").child(rightElementIndex), leftRefLocation.child("invalid_elements").child(invalidIndex), new ArrayList<TypeMismatch>())) {
                        excluded = true;
                    }
                }
                if (!excluded) {
                    disjoint = false;
                }
            }
            if (disjoint) {
                collectedErrors.add(new TypeMismatch("invalid_elements excludes all elements", fieldTypes(right.getElements()), toTypes(left.getInvalidElements()), rightRefLocation.child("elements"), leftRefLocation.child("invalid_elements")));
            }
        }

        // compare elements
        if (left.getElements() != null || right.getElements() != null) {
            // Elements are compared by position. nonNullList makes a missing side an empty list,
            // so only the longer side's tail reaches the open-content loops below.
            Iterator<Component> leftElementIterator = Values.nonNullList(left.getElements()).listIterator();
            Iterator<Component> rightElementIterator = Values.nonNullList(right.getElements()).listIterator();
            int elementIndex = 0;
            // Compare common elements.
            while (leftElementIterator.hasNext() && rightElementIterator.hasNext()) {
                checkField(leftElementIterator.next(), rightElementIterator.next(), leftRefLocation.child("elements").child(elementIndex), rightRefLocation.child("elements").child(elementIndex), collectedErrors);
                ++elementIndex;
            }
            // Check left conflict with right open content.
            while (leftElementIterator.hasNext()) {
                Component leftElement = leftElementIterator.next();
                // When right does not allow open elements, every extra left element is a mismatch
                // against right's open_elements setting.
                if (! right.isOpenElements()) {
                    collectedErrors.add(new TypeMismatch(leftElement.getPath().resolveRef(), right.getOpenElements(), leftRefLocation.child("elements").child(elementIndex), rightRefLocation.child("open_elements")));
                    }
                else if (right.getOpenContentType() != null) {
                    // When right is open with a content type, each extra left element must be
                    // compatible with that type; an open right without a content type accepts it.
                    checkReferencePair(leftElement.getPath(), right.getOpenContentType(), leftRefLocation.child("elements").child(elementIndex), rightRefLocation.child("open_content_type"), collectedErrors);
                    }
                ++elementIndex;
            }
            // Check right conflict with left open content.
            while (rightElementIterator.hasNext()) {
                Component rightElement = rightElementIterator.next();
                // The extra right elements are checked the same way against left's open_elements
                // and open_content_type.
                if (! left.isOpenElements()) {
                    collectedErrors.add(new TypeMismatch(rightElement.getPath().resolveRef(), left.getOpenElements(), rightRefLocation.child("elements").child(elementIndex), leftRefLocation.child("open_elements")));
                    }
                else if (left.getOpenContentType() != null) {
                    checkReferencePair(rightElement.getPath(), left.getOpenContentType(), rightRefLocation.child("elements").child(elementIndex), leftRefLocation.child("open_content_type"), collectedErrors);
                    }
                ++elementIndex;
            }
        }
        // checkFields needs its first type to have a fields list. The arguments are swapped when
        // only right has one, and nothing runs when neither side has fields.
        if (left.getFields() != null) {
            checkFields(left, right, leftRefLocation, rightRefLocation, collectedErrors);
            }
        else if (right.getFields() != null) {
            checkFields(right, left, rightRefLocation, leftRefLocation, collectedErrors);
            }
        // Check for left invalid fields that conflict with right fields or open content.
        if (left.getInvalidFields() != null) {
            // Left's invalid_fields matter only against a right type that lists fields and is
            // closed, tested with Values.containsAll2 over right's field names.
            if (right.getFields() != null && ! right.isOpenFields() && Values.containsAll2(Values.namesOrNull(right), left.getInvalidFields())) {
                collectedErrors.add(new TypeMismatch("fields are disjoint", Values.joinWithSeparator(left.getInvalidFields(), ","), Values.joinWithSeparator(Values.namesOrNull(right), ","), leftRefLocation.child("invalid_fields"), rightRefLocation.child("fields")));
            }
        }
        // The mirror test: left lists fields and is closed, and right has invalid_fields.
        if (left.getFields() != null && ! left.isOpenFields() && right.getInvalidFields() != null && Values.containsAll2(Values.namesOrNull(left), right.getInvalidFields())) {
            collectedErrors.add(new TypeMismatch("fields are disjoint", Values.joinWithSeparator(Values.namesOrNull(left), ","), Values.joinWithSeparator(right.getInvalidFields(), ","), leftRefLocation.child("fields"), rightRefLocation.child("invalid_fields")));
            }

        // Check constraints that specify intersection or union.
        if (left.isIntersection()) {
                if (right.isIntersection()) {
                    checkIntersectionPair(left, right, leftRefLocation, rightRefLocation, collectedErrors);
                    }
                else if (right.isUnion()) {
                    checkIntersectionUnion(left, right, leftRefLocation, rightRefLocation, collectedErrors);
                    }
                else {
                    // The unresolved rightRef is passed, since checkIntersectionReference resolves
                    // it itself and requires it not to be an intersection or union.
                    checkIntersectionReference(left, rightRef, leftRefLocation, rightRefLocation, collectedErrors);
                }
            }
        else if (right.isIntersection()) {
                if (left.isUnion()) {
                    checkIntersectionUnion(right, left, rightRefLocation, leftRefLocation, collectedErrors);
                    }
                else {
                    checkIntersectionReference(right, leftRef, rightRefLocation, leftRefLocation, collectedErrors);
                }
            }
        else if (left.isUnion()) {
                if (right.isUnion()) {
                    checkUnionPair(left, right, leftRefLocation, rightRefLocation, collectedErrors);
                    }
                else {
                    checkUnionReference(left, rightRef, leftRefLocation, rightRefLocation, collectedErrors);
                }
            }
        else if (right.isUnion()) {
                checkUnionReference(right, leftRef, rightRefLocation, leftRefLocation, collectedErrors);
            }
        else if ((left.getResultType() != null && right.getResultType() != null && left.getResultType() != right.getResultType())
                || (left.getResultType() != null && right.getResultType() == null && ! right.isNullable())
                || (right.getResultType() != null && left.getResultType() == null && ! left.isNullable())
            ) {
            // The result types conflict: they differ, or only one is given and the other type is not nullable.
            collectedErrors.add(new TypeMismatch(left.getResultType(), right.getResultType(), leftRefLocation, rightRefLocation));
        }
        // check open_content_type
        if (left.hasOpenContent() && left.getFields() == null && left.getOpenContentType() != null && right.hasOpenContent() && right.getFields() == null && right.getOpenContentType() != null) {
            checkReferencePair(left.getOpenContentType(), right.getOpenContentType(), leftRefLocation.child("open_content_type"), rightRefLocation.child("open_content_type"), collectedErrors);
        }
        // check annotations
        if (left.getAnnotations2() != null && right.getAnnotations2() != null && ! left.isOpenAnnotations() && ! right.isOpenAnnotations()) {
            if (intersect(left.getAnnotations2(), right.getAnnotations2()) == null) {
                collectedErrors.add(new TypeMismatch(Values.joinWithSeparator(left.getAnnotations2(), ","), Values.joinWithSeparator(right.getAnnotations2(), ","), leftRefLocation.child("annotations"), rightRefLocation.child("annotations")));
            }
        }

        // check invalid_annotations
        if (left.getInvalidAnnotations() != null && right.getAnnotations2() != null && ! right.isOpenAnnotations() && Values.containsAll2(right.getAnnotations2(), left.getInvalidAnnotations())) {
            collectedErrors.add(new TypeMismatch("annotations are disjoint", Values.joinWithSeparator(left.getInvalidAnnotations(), ","), Values.joinWithSeparator(right.getAnnotations2(), ","), leftRefLocation.child("invalid_annotations"), rightRefLocation.child("annotations")));
        }
        // check invalid_annotations
        if (left.getAnnotations2() != null && ! left.isOpenAnnotations() && right.getInvalidAnnotations() != null && Values.containsAll2(left.getAnnotations2(), right.getInvalidAnnotations())) {
            collectedErrors.add(new TypeMismatch("annotations are disjoint", Values.joinWithSeparator(left.getAnnotations2(), ","), Values.joinWithSeparator(right.getInvalidAnnotations(), ","), leftRefLocation.child("annotations"), rightRefLocation.child("invalid_annotations")));
        }

        // check immutable
        if (left.isImmutable() != right.isImmutable()) {
            collectedErrors.add(new TypeMismatch(left.getImmutable(), right.getImmutable(), leftRefLocation.child("immutable"), rightRefLocation.child("immutable")));
        }
        // check min_value and max_value
        if (left.getMinValue() != null && right.getMaxValue() != null && Values.compareValues(left.getMinValue(), right.getMaxValue()) > 0) {
            collectedErrors.add(new TypeMismatch("min_value must be <= max_value", left.getMinValue(), right.getMaxValue(), leftRefLocation.child("min_value"), rightRefLocation.child("max_value")));
        }
        // Both directions are tested, so one call covers left's maximum against right's minimum as
        // well.
        if (left.getMaxValue() != null && right.getMinValue() != null && Values.compareValues(left.getMaxValue(), right.getMinValue()) < 0) {
            collectedErrors.add(new TypeMismatch("max_value must be >= min_value", left.getMaxValue(), right.getMinValue(), leftRefLocation.child("max_value"), rightRefLocation.child("min_value")));
        }

        // check min_value_exclusive and max_value
        if (left.getMinValueExclusive() != null && right.getMaxValue() != null && Values.compareValues(left.getMinValueExclusive(), right.getMaxValue()) >= 0) {
            collectedErrors.add(new TypeMismatch("min_value_exclusive must be < max_value", left.getMinValueExclusive(), right.getMaxValue(), leftRefLocation.child("min_value_exclusive"), rightRefLocation.child("max_value")));
        }
        // check max_value and min_value_exclusive
        if (left.getMaxValue() != null && right.getMinValueExclusive() != null && Values.compareValues(left.getMaxValue(), right.getMinValueExclusive()) <= 0) {
            collectedErrors.add(new TypeMismatch("max_value must be > min_value_exclusive", left.getMaxValue(), right.getMinValueExclusive(), leftRefLocation.child("max_value"), rightRefLocation.child("min_value_exclusive")));
        }

        // check min_value and max_value_exclusive
        if (left.getMinValue() != null && right.getMaxValueExclusive() != null && Values.compareValues(left.getMinValue(), right.getMaxValueExclusive()) >= 0) {
            collectedErrors.add(new TypeMismatch("min_value must be < max_value_exclusive", left.getMinValue(), right.getMaxValueExclusive(), leftRefLocation.child("min_value"), rightRefLocation.child("max_value_exclusive")));
        }
        // check max_value_exclusive and min_value
        if (left.getMaxValueExclusive() != null && right.getMinValue() != null && Values.compareValues(left.getMaxValueExclusive(), right.getMinValue()) <= 0){
            collectedErrors.add(new TypeMismatch("max_value_exclusive must be > min_value", left.getMaxValueExclusive(), right.getMinValue(), leftRefLocation.child("max_value_exclusive"), rightRefLocation.child("min_value")));
        }
        // check min_value_exclusive and max_value_exclusive
        if (left.getMinValueExclusive() != null && right.getMaxValueExclusive() != null && Values.compareValues(left.getMinValueExclusive(), right.getMaxValueExclusive()) >= 0) {
            collectedErrors.add(new TypeMismatch("min_value_exclusive must be < max_value_exclusive", left.getMinValueExclusive(), right.getMaxValueExclusive(), leftRefLocation.child("min_value_exclusive"), rightRefLocation.child("max_value_exclusive")));
        }
        // check max_value_exclusive and min_value_exclusive
        if (left.getMaxValueExclusive() != null && right.getMinValueExclusive() != null && Values.compareValues(left.getMaxValueExclusive(), right.getMinValueExclusive()) <= 0) {
            collectedErrors.add(new TypeMismatch("max_value_exclusive must be > min_value_exclusive", left.getMaxValueExclusive(), right.getMinValueExclusive(), leftRefLocation.child("max_value_exclusive"), rightRefLocation.child("min_value_exclusive")));
        }

        // check min_length and max_length
        if (left.getMinLengthValue() > right.getMaxLengthValue()) {
            collectedErrors.add(new TypeMismatch("min_length must be <= max_length", left.getMinLength(), right.getMaxLength(), leftRefLocation.child("min_length"), rightRefLocation.child("max_length")));
        }
        if (left.getMaxLengthValue() < right.getMinLengthValue()) {
            collectedErrors.add(new TypeMismatch("max_length must be >= min_length", left.getMaxLength(), right.getMinLength(), leftRefLocation.child("max_length"), rightRefLocation.child("min_length")));
        }

        // check min_precision and max_precision
        if (left.getMinPrecisionValue() > right.getMaxPrecisionValue()) {
            collectedErrors.add(new TypeMismatch("min_precision must be <= max_precision", left.getMinPrecision(), right.getMaxPrecision(), leftRefLocation.child("min_precision"), rightRefLocation.child("max_precision")));
        }
        if (left.getMaxPrecisionValue() < right.getMinPrecisionValue()) {
            collectedErrors.add(new TypeMismatch("max_precision must be >= min_precision", left.getMaxPrecision(), right.getMinPrecision(), leftRefLocation.child("max_precision"), rightRefLocation.child("min_precision")));
        }

        // check min_scale and max_scale
        if (left.getMinScaleValue() > right.getMaxScaleValue()) {
            collectedErrors.add(new TypeMismatch("min_scale must be <= max_scale", left.getMinScale(), right.getMaxScale(), leftRefLocation.child("min_scale"), rightRefLocation.child("max_scale")));
        }
        if (left.getMaxScaleValue() < right.getMinScaleValue()) {
            collectedErrors.add(new TypeMismatch("max_scale must be >= min_scale", left.getMaxScale(), right.getMinScale(), leftRefLocation.child("max_scale"), rightRefLocation.child("min_scale")));
        }

        // check min_utf8_byte_length and max_utf8_byte_length
        if (left.getMinUtf8ByteLengthValue() > right.getMaxUtf8ByteLengthValue()) {
            collectedErrors.add(new TypeMismatch("min_utf8_byte_length must be <= max_utf8_byte_length", left.getMinUtf8ByteLength(), right.getMaxUtf8ByteLength(), leftRefLocation.child("min_utf8_byte_length"), rightRefLocation.child("max_utf8_byte_length")));
        }
        if (left.getMaxUtf8ByteLengthValue() < right.getMinUtf8ByteLengthValue()) {
            collectedErrors.add(new TypeMismatch("max_utf8_byte_length must be >= min_utf8_byte_length", left.getMaxUtf8ByteLength(), right.getMinUtf8ByteLength(), leftRefLocation.child("max_utf8_byte_length"), rightRefLocation.child("min_utf8_byte_length")));
        }

        // check values
        if (left.getValues() != null && right.getValues() != null && ! left.isOpenValues() && ! right.isOpenValues()) {
            if (intersectValues(left.getValues(), right.getValues()) == null) {
                collectedErrors.add(new TypeMismatch("values are disjoint", Values.joinWithSeparator(left.getValues(), ","), Values.joinWithSeparator(right.getValues(), ","), leftRefLocation.child("values"), rightRefLocation.child("values")));
            }
        }

        // check invalid_values
        if (left.getInvalidValues() != null && right.getValues() != null && ! right.isOpenValues() && Values.containsAll2(right.getValues(), left.getInvalidValues())) {
            collectedErrors.add(new TypeMismatch("values are disjoint", Values.joinWithSeparator(left.getInvalidValues(), ","), Values.joinWithSeparator(right.getValues(), ","), leftRefLocation.child("invalid_values"), rightRefLocation.child("values")));
        }

        // check invalid_values
        if (left.getValues() != null && ! left.isOpenValues() && right.getInvalidValues() != null && Values.containsAll2(left.getValues(), right.getInvalidValues())) {
            collectedErrors.add(new TypeMismatch("values are disjoint", Values.joinWithSeparator(left.getValues(), ","), Values.joinWithSeparator(right.getInvalidValues(), ","), leftRefLocation.child("values"), rightRefLocation.child("invalid_values")));
        }

        // All checks above run even after a violation is found, so a single call can report
        // several mismatches.
        errors.addAll(collectedErrors);
        return collectedErrors.isEmpty();
    }

    /**
     * Checks a left field against a right field, including the types they reference.
     * @param leftField is the left field
     * @param rightField is the right field
     * @param leftLocation is the schema location of the left field
     * @param rightLocation is the schema location of the right field
     * @param violations is a list that the disjointness violations will be appended to.
     * @return true if no violations were found; false otherwise
     */
    private static boolean checkField(Component leftField, Component rightField, Path2 leftLocation, Path2 rightLocation, List<TypeMismatch> violations) {
        // Two fields are compatible when their repeated flags are equal, their occurrence ranges
        // overlap and their types are compatible.
        List<TypeMismatch> errors = new ArrayList<>();
        if (leftField.isRepeated() != rightField.isRepeated()) {
            errors.add(new TypeMismatch(leftField.getRepeatedFlag(), rightField.getRepeatedFlag(), leftLocation.child("immutable"), rightLocation.child("immutable")));
        }
        // Example: a left min_occurs of 2 and a right max_occurs of 1 conflict. The next test
        // covers the reverse direction.
        if (leftField.getMinOccursValue() > rightField.getMaxOccursValue()) {
            errors.add(new TypeMismatch("min_occurs must be <= max_occurs", leftField.getMinOccursValue(), rightField.getMaxOccursValue(), leftLocation.child("min_occurs"), rightLocation.child("max_occurs")));
        }
        if (leftField.getMaxOccursValue() < rightField.getMinOccursValue()) {
            errors.add(new TypeMismatch("max_occurs must be >= min_occurs", leftField.getMaxOccursValue(), rightField.getMinOccursValue(), leftLocation.child("max_occurs"), rightLocation.child("min_occurs")));
        }
        // Type violations join the same list, so the result is false when flags, occurrence counts
        // or types conflict.
        checkReferencePair(leftField.getPath(), rightField.getPath(), leftLocation.child("type"), rightLocation.child("type"), errors);
        violations.addAll(errors);
        return errors.isEmpty();
    }
}
