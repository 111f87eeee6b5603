/*
 * Decides whether one schema artifact can stand in for another: types, components, operations,
 * packages, entity-relationship documents, relationships and named references. The first argument
 * of each public method is treated as the found side and the second as the required side. The
 * isCompatible overloads enter a family of private check methods that call one another
 * recursively: types descend into fields, elements, unions and intersections through
 * checkTypeReference, and named references pass through checkFormat, which either accepts by
 * version or resolves both definitions and dispatches by kind. With a null violations list most
 * checks return false at the first mismatch; with a list they append a Violation carrying a Path2
 * and go on, so every mismatch is collected. A per-call visited stack of type pairs stops cycles,
 * an optional CompatibilityCheck listener can reject each level after the built-in rules, and a
 * lenient flag lets certain found defaults pass early.
 */
package com.amazon.S.transform;

import com.amazon.ion.IonType;
import com.amazon.schema.Cardinality;
import com.amazon.schema.Component;
import com.amazon.schema.Definition;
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
import com.amazon.ion.IonSexp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Instances are built only through getDefault and the create factories, because the constructor is
 * private.
 */
public class SchemaCompatibilityChecker {
    /**
     * Shared instance with no listener and lenient off. Neither field is changed after
     * construction in this class, and the visited stack is created per call, so this one instance
     * serves repeated calls.
     */
    private static final SchemaCompatibilityChecker defaultInstance = new SchemaCompatibilityChecker(null, false);
    /**
     * When true, checkParticle, checkElement and checkPair accept specific found defaults early
     * and skip their remaining checks.
     */
    private boolean lenient;
    /**
     * Hooks consulted after the built-in rules of each level. When this is null only the built-in
     * rules decide, as on the default instance.
     */
    private final CompatibilityCheck listener;

    public static SchemaCompatibilityChecker getDefault() {
        return defaultInstance;
    }

    /**
     * Builds a strict checker with the given listener, which may be null.
     */
    public static SchemaCompatibilityChecker create(CompatibilityCheck listener) {
        return new SchemaCompatibilityChecker(listener, false);
    }

    /**
     * Same as the one-argument factory, but also sets the lenient shortcuts used for optional
     * components, zero-or-more entities and default relationships.
     */
    public static SchemaCompatibilityChecker create(CompatibilityCheck listener, boolean lenient) {
        return new SchemaCompatibilityChecker(listener, lenient);
    }

    /**
     * Yes/no form of the check. The null violation list lets every check stop at the first
     * mismatch.
     */
    public boolean isCompatible(SchemaType first, SchemaType second) {
        return this.isCompatible(first, second, null);
    }

    /**
     * Runs the full structural check from a fresh cycle stack on the asTypeReference forms of both
     * types. Passing a list collects every mismatch under paths rooted at <type>; passing null, as
     * the two-argument overload does, stops at the first.
     */
    public boolean isCompatible(SchemaType first, SchemaType second, List<Violation> violations) {
        return this.checkGuarded(first.asTypeReference(), second.asTypeReference(), new Path2("<type>"), violations, null);
    }

    public boolean isCompatible(TypeReference first, TypeReference second) {
        return this.isCompatible(first, second, null);
    }

    /**
     * Resolves both references with resolveCached and goes through checkTypeReference, so two
     * named references may be decided by version alone in checkFormat without any structural walk.
     */
    public boolean isCompatible(TypeReference first, TypeReference second, List<Violation> violations) {
        return this.checkTypeReference(first.resolveCached(), second.resolveCached(), new Path2("<type>"), violations, null);
    }

    public boolean isCompatible(Operation first, Operation second) {
        return this.isCompatible(first, second, null);
    }

    /**
     * Operation checks start with no visited stack, and checkOperation passes null for it into
     * each of its type checks.
     */
    public boolean isCompatible(Operation first, Operation second, List<Violation> violations) {
        return this.checkOperation(first, second, new Path2("<op>"), violations);
    }

    public boolean isCompatible(PackageDefinition first, PackageDefinition second) {
        return this.isCompatible(first, second, null);
    }

    /**
     * Paths for package mismatches are rooted at <pkg>. See checkSchema for the import and export
     * rules.
     */
    public boolean isCompatible(PackageDefinition first, PackageDefinition second, List<Violation> violations) {
        return this.checkSchema(first, second, new Path2("<pkg>"), violations);
    }

    public boolean isCompatible(ERDocument first, ERDocument second) {
        return this.isCompatible(first, second, null);
    }

    /**
     * Both documents are resolved before comparison. The root path is labelled <type>, as in the
     * type overloads.
     */
    public boolean isCompatible(ERDocument first, ERDocument second, List<Violation> violations) {
        return this.checkEntities(first.resolve(), second.resolve(), new Path2("<type>"), violations);
    }

    public boolean isCompatible(Reference first, Reference second) {
        return this.isCompatible(first, second, null);
    }

    /**
     * Named references are compared by version in checkFormat. Unnamed ones are resolved to
     * documents and compared entity by entity.
     */
    public boolean isCompatible(Reference first, Reference second, List<Violation> violations) {
        return this.checkDefinition(first.resolve(), second.resolve(), new Path2("<type>"), violations);
    }

    // Pairs already on the stack are treated as compatible, so recursive types terminate.
    private boolean checkGuarded(SchemaType first, SchemaType second, Path2 context, List<Violation> violations, List<TypeHelpers.TypePair> visited) {
        // Top-level entry points pass null, so a fresh stack starts at each root comparison, and
        // nested calls share their caller's list.
        if (visited == null) {
            visited = new ArrayList<>();
        }

        // The pair is built in (required, found) order. Membership depends on TypePair equality,
        // and this is the only place in this class where pairs are built.
        TypeHelpers.TypePair pair = new TypeHelpers.TypePair(second, first);
        if (visited.contains(pair)) {
            return true;
        } else {
            visited.add(pair);
            // The pair stays on the stack while its own fields, elements and members are checked,
            // so a type that refers back to itself meets the pair again and returns true instead
            // of recursing without end.
            boolean result = this.checkTypes(first, second, context, violations, visited);
            // The pair is popped after the check, so sibling branches that reach the same pair are
            // still checked fully. Only a pair already on the current path short-circuits. An
            // exception thrown inside, such as NotFoundException, leaves the pair on the list.
            visited.remove(visited.size() - 1);
            return result;
        }
    }

    /**
     * Compares found type first against required type second in a fixed order: kind (opaque,
     * atomic, union, intersection, Ion type), nullability, struct fields, sequence elements, open
     * content, values, value and annotation rules, numeric and length bounds, precision, scale,
     * constraint s-expression, then the listener. Most rules fail when first is looser than
     * second, for example nullable where second is not, or a higher maximum. The kind block
     * returns false at once for opaque or atomic mismatches, even while collecting, so later rules
     * are not reported for that pair.
     */
    private boolean checkTypes(SchemaType first, SchemaType second, Path2 context, List<Violation> violations, List<TypeHelpers.TypePair> visited) {
        boolean compatible = true;
        Path2 path;
        // An opaque required type skips the whole kind block, so any found kind passes this stage.
        // The rules after the block still apply.
        if (!second.isOpaque()) {
            // A found opaque type cannot meet a non-opaque requirement. It is reported under
            // ion_data_type with both type labels and the method returns at once.
            if (first.isOpaque()) {
                if (violations != null) {
                    path = context.child("ion_data_type");
                    violations.add(new Violation(path, TypeHelpers.typeLabel(second), TypeHelpers.typeLabel(first)));
                }

                return false;
            }

            // The kind block runs only for a non-atomic found type; an atomic found type goes
            // straight on to nullability and the later rules. A non-atomic found type against an
            // atomic required type fails immediately.
            if (!first.isAtomic()) {
                if (second.isAtomic()) {
                    if (violations != null) {
                        path = context.child("ion_data_type");
                        violations.add(new Violation(path, TypeHelpers.typeLabel(second), TypeHelpers.typeLabel(first)));
                    }

                    return false;
                }

                // Union handling takes priority: if either side is a union, the union branch below
                // runs, even when the other side is an intersection.
                if (!second.isUnion() && !first.isUnion()) {
                    if (!second.isIntersection() && !first.isIntersection()) {
                        // For plain types the Ion types must be equal. For example, a found LIST
                        // against a required SEXP records one ion_data_type violation and then
                        // continues with the remaining rules.
                        if (first.getIonType() != second.getIonType()) {
                            if (violations == null) {
                                return false;
                            }

                            path = context.child("ion_data_type");
                            violations.add(new Violation(path, TypeHelpers.typeLabel(second), TypeHelpers.typeLabel(first)));
                            compatible = false;
                        }
                    } else {
                        // Either side may be the intersection. A side that is not one is wrapped
                        // as a one-member list, so both cases share the loop below.
                        List<TypeReference> needed = second.getIntersectionTypes();
                        if (needed == null) {
                            needed = Collections.singletonList(TypeHelpers.toTypeRef(second));
                        }

                        List<TypeReference> found = first.getIntersectionTypes();
                        if (found == null) {
                            found = Collections.singletonList(TypeHelpers.toTypeRef(first));
                        }

                        // Every found member is checked against every required member, so each
                        // found part must satisfy all requirements. For found [A, B] against
                        // required [C], A-C and B-C are both checked, and a failure in B is
                        // recorded under intersection/1 by IntersectionChecker, which is handed
                        // the caller's list.
                        for (int i = 0; i < found.size(); ++i) {
                            TypeReference candidate = found.get(i);
                            IntersectionChecker checker = new IntersectionChecker(context.child("intersection").child(i), violations, visited);
                            for (TypeReference secondMember : needed) {
                                if (!checker.matches(candidate, secondMember)) {
                                    if (violations == null) {
                                        return false;
                                    }

                                    compatible = false;
                                }
                            }
                        }

                        // A failed intersection ends the check here, after all members have been
                        // reported. Nullability, fields, bounds and the listener are then not
                        // applied to this pair.
                        if (!compatible) {
                            return false;
                        }
                    }
                } else {
                    // The union lists are built the same way as the intersection lists.
                    // MatchingIterable pairs required and found members using ReversedTypeChecker,
                    // which passes no violation list, so trial matches record nothing.
                    List<TypeReference> needed = second.getUnionTypes();
                    if (needed == null) {
                        needed = Collections.singletonList(TypeHelpers.toTypeRef(second));
                    }

                    List<TypeReference> found = first.getUnionTypes();
                    if (found == null) {
                        found = Collections.singletonList(TypeHelpers.toTypeRef(first));
                    }

                    for (TypeHelpers.MatchingIterable.Pair2 pair : new TypeHelpers.MatchingIterable<>(needed, found, new ReversedTypeChecker(context, visited))) {
                        // A pair without a left element is a found member with no matching
                        // required member. Its path points at that member's index in the found
                        // union (union/1 for the second member), or at the context itself when the
                        // found side is not a union.
                        if (pair.left == null) {
                            if (violations == null) {
                                return false;
                            }

                            Path2 path2 = context;
                            if (first.isUnion()) {
                                int unionIndex = found.indexOf(pair.right);
                                path2 = context.child("union").child(unionIndex);
                            }

                            violations.add(new Violation(path2, pair.left, pair.right));
                            compatible = false;
                        }
                    }

                    // Any unmatched union member ends the check here, so field, sequence and bound
                    // rules are not applied to a union pair that fails.
                    if (!compatible) {
                        return false;
                    }
                }
            }
        }

        // Applies to every pair that reaches this point. A nullable found type cannot satisfy a
        // non-nullable requirement, while a non-nullable found type satisfies either.
        boolean needOtherNullable = second.isNullable();
        boolean haveOtherNullable = first.isNullable();
        if (haveOtherNullable && !needOtherNullable) {
            if (violations == null) {
                return false;
            }

            path = context.child("nullable");
            violations.add(new Violation(path, needOtherNullable, haveOtherNullable));
            compatible = false;
        }

        // Struct rules are chosen by the required type's Ion type alone. The found type's fields
        // are read whatever its own kind.
        if (second.getIonType() == IonType.STRUCT) {
            boolean needOther = second.isOpenStruct();
            boolean haveOther = first.isOpenStruct();
            // A found struct that accepts extra fields cannot stand in for a closed required
            // struct.
            if (haveOther && !needOther) {
                if (violations == null) {
                    return false;
                }

                path = context.child("open_fields");
                violations.add(new Violation(path, needOther, haveOther));
                compatible = false;
            }

            // Fields are indexed by name on both sides and visited over the sorted union of names,
            // so violations come out in name order. A name missing on one side is filled by
            // lookupProperty from that side's open flag. Each pair is then checked as particles
            // with the listener hook enabled, since typeOnly is false.
            Map<String, Component> reqProps = TypeHelpers.indexProperties(second.getFields());
            Map<String, Component> foundProps = TypeHelpers.indexProperties(first.getFields());
            Set<String> keys = new TreeSet<>();
            keys.addAll(reqProps.keySet());
            keys.addAll(foundProps.keySet());

            for (String key : keys) {
                Path2 path2 = context.child("fields").child((Object) key);
                Component sel = TypeHelpers.lookupProperty(reqProps, key, needOther);
                Component selCandidate = TypeHelpers.lookupProperty(foundProps, key, haveOther);
                if (!this.checkParticle(selCandidate, sel, false, path2, violations, visited)) {
                    if (violations == null) {
                        return false;
                    }

                    compatible = false;
                }
            }

            // The two field-name lists are merged with SortedMergeIterable. A pair with no right
            // element is a required name absent from the found list, and it is reported at its
            // index in the required list under invalid_fields.
            List reqNames = Values.nonNullList(second.getFieldList());
            List foundNames = Values.nonNullList(first.getFieldList());
            for (TypeHelpers.SortedMergeIterable.MergePair pair : new TypeHelpers.SortedMergeIterable<Object>(reqNames, foundNames)) {
                if (pair.right == null) {
                    if (violations == null) {
                        return false;
                    }

                    int fieldIndex = reqNames.indexOf(pair.left);
                    Path2 path2 = context.child("invalid_fields").child(fieldIndex);
                    violations.add(new Violation(path2, pair.left, pair.right));
                    compatible = false;
                }
            }
        }

        // Sequence rules apply when the required type is a LIST or SEXP, and open sequences follow
        // the same found-open-against-required-closed rule as structs.
        if (second.getIonType() == IonType.LIST || second.getIonType() == IonType.SEXP) {
            boolean needOther = second.isOpenSequence();
            boolean haveOther = first.isOpenSequence();
            if (haveOther && !needOther) {
                if (violations == null) {
                    return false;
                }

                path = context.child("open_elements");
                violations.add(new Violation(path, needOther, haveOther));
                compatible = false;
            }

            // broadTest is true only when neither side lists elements. It is passed as typeOnly,
            // which skips the listener's particle hook for those element comparisons.
            boolean broadTest = first.getElements() == null && second.getElements() == null;
            List<Component> reqElements = Values.nonNullList(second.getElements());
            // A single element type replaces any element list. An empty result becomes one
            // Component.ANY entry, so both lists are non-empty and the loop below runs at least
            // once.
            if (second.getSingleElementType() != null) {
                reqElements = Collections.singletonList(TypeHelpers.propertyOfType(second.getSingleElementType()));
            }

            if (reqElements.isEmpty()) {
                reqElements = Collections.singletonList(Component.ANY);
            }

            List<Component> foundElements = Values.nonNullList(first.getElements());
            if (first.getSingleElementType() != null) {
                foundElements = Collections.singletonList(TypeHelpers.propertyOfType(first.getSingleElementType()));
            }

            if (foundElements.isEmpty()) {
                foundElements = Collections.singletonList(Component.ANY);
            }

            // The two element lists are walked in step until both are used up, and nextProperty
            // fills the shorter side from its open flag. For required [a, b] and found [a], the
            // second round compares whatever nextProperty returns for the used-up found iterator
            // against b, at path elements/1.
            Iterator<Component> reqIterator = reqElements.iterator();
            Iterator<Component> foundIterator = foundElements.iterator();
            int elementIndex = 0;

            while (foundIterator.hasNext() || reqIterator.hasNext()) {
                // The path form follows the found side: element when it has a single element type,
                // otherwise elements/i, where i counts rounds.
                Path2 path2 = first.getSingleElementType() != null ? context.child("element") : context.child("elements").child(elementIndex++);
                Component reqElement = TypeHelpers.nextProperty(reqIterator, needOther);
                Component foundElement = TypeHelpers.nextProperty(foundIterator, haveOther);
                if (!this.checkParticle(foundElement, reqElement, broadTest, path2, violations, visited)) {
                    if (violations == null) {
                        return false;
                    }

                    compatible = false;
                }
            }

            // Each required element rule needs a matching found rule under TypeVisitor, which
            // records nothing itself. An unmatched required rule is reported at its required index
            // under invalid_elements; extra found rules are allowed.
            List<TypeReference> reqElementRules = Values.nonNullList(second.getElementConstraints());
            List<TypeReference> foundElementRules = Values.nonNullList(first.getElementConstraints());
            for (TypeHelpers.MatchingIterable.Pair2 pair : new TypeHelpers.MatchingIterable<>(reqElementRules, foundElementRules, new TypeVisitor(context, visited))) {
                if (pair.right == null) {
                    if (violations == null) {
                        return false;
                    }

                    int ruleIndex = reqElementRules.indexOf(pair.left);
                    Path2 path2 = context.child("invalid_elements").child(ruleIndex);
                    violations.add(new Violation(path2, pair.left, pair.right));
                    compatible = false;
                }
            }
        }

        TypeReference reqOpenTypeRef = second.getOpenContentType();
        TypeReference foundOpenTypeRef = first.getOpenContentType();
        // Open content types are compared only if either side has one. A required type that the
        // found side lacks is a violation. When both exist, they are checked with first as the
        // found side. A found type with no required type passes this rule.
        if (foundOpenTypeRef != null || reqOpenTypeRef != null) {
            if (foundOpenTypeRef == null && reqOpenTypeRef != null) {
                if (violations == null) {
                    return false;
                }

                path = context.child("open_content_type");
                violations.add(new Violation(path, reqOpenTypeRef, foundOpenTypeRef));
                compatible = false;
            } else if ((foundOpenTypeRef == null || reqOpenTypeRef != null) && !this.checkTypeReference(foundOpenTypeRef, reqOpenTypeRef, context.child("open_content_type"), violations, visited)) {
                if (violations == null) {
                    return false;
                }

                compatible = false;
            }
        }

        // The found open-content limit may not exceed the required one. intBound formats both
        // values for the violation.
        int reqMaxOccurs = second.getMaxContentOccurs();
        int foundMaxOccurs = first.getMaxContentOccurs();
        if (foundMaxOccurs > reqMaxOccurs) {
            if (violations == null) {
                return false;
            }

            path = context.child("open_content_max_occurs");
            violations.add(new Violation(path, TypeHelpers.intBound(reqMaxOccurs), TypeHelpers.intBound(foundMaxOccurs)));
            compatible = false;
        }

        // Found values open to anything beyond the listed ones fail against a required side that
        // is closed.
        boolean needOpenValues = second.isOpenValues();
        boolean haveOpenValues = first.isOpenValues();
        if (haveOpenValues && !needOpenValues) {
            if (violations == null) {
                return false;
            }

            path = context.child("open_values");
            violations.add(new Violation(path, needOpenValues, haveOpenValues));
            compatible = false;
        }

        // Values are compared only when both sides are closed and the required side lists values.
        // A found side without a list is reported with the literal placeholder [v...]. Otherwise
        // each found value must pair with a required one; for found [1, 2, 5] against required [1,
        // 2], an unpaired 5 is flagged at values/2, its found index.
        if (!needOpenValues && !haveOpenValues && second.getValues() != null) {
            if (first.getValues() == null) {
                if (violations == null) {
                    return false;
                }

                path = context.child("values");
                violations.add(new Violation(path, null, "[v...]"));
                compatible = false;
            } else {
                List reqValues = second.getValues();
                List foundValues = first.getValues();
                for (TypeHelpers.MatchingIterable.Pair2 pair : new TypeHelpers.MatchingIterable<Object>(reqValues, foundValues)) {
                    if (pair.left == null) {
                        if (violations == null) {
                            return false;
                        }

                        int valueIndex = foundValues.indexOf(pair.right);
                        Path2 path2 = context.child("values").child(valueIndex);
                        violations.add(new Violation(path2, pair.left, pair.right));
                        compatible = false;
                    }
                }
            }
        }

        // Value rules run the other way round from values: every required rule must appear among
        // the found rules, and found extras are allowed. A missing rule is reported at its
        // required index.
        List reqValRules = Values.nonNullList(second.getValueConstraints());
        List itemRules = Values.nonNullList(first.getValueConstraints());
        for (TypeHelpers.MatchingIterable.Pair2 pair : new TypeHelpers.MatchingIterable<Object>(reqValRules, itemRules)) {
            if (pair.right == null) {
                if (violations == null) {
                    return false;
                }

                int ruleIndex = reqValRules.indexOf(pair.left);
                Path2 path2 = context.child("invalid_values").child(ruleIndex);
                violations.add(new Violation(path2, pair.left, pair.right));
                compatible = false;
            }
        }

        // Annotation openness follows the same found-open-against-required-closed rule as values.
        boolean needOther = second.isOpenAnnotations();
        boolean haveOther = first.isOpenAnnotations();
        if (haveOther && !needOther) {
            if (violations == null) {
                return false;
            }

            path = context.child("open_annotations");
            violations.add(new Violation(path, needOther, haveOther));
            compatible = false;
        }

        // Annotations follow the values pattern but pair through SortedMergeIterable. A found
        // annotation with no required partner is reported at its found index, and a found side
        // with no annotations gets the placeholder [a...].
        if (!needOther && !haveOther && second.getAnnotations2() != null) {
            if (first.getAnnotations2() == null) {
                if (violations == null) {
                    return false;
                }

                path = context.child("annotations");
                violations.add(new Violation(path, null, "[a...]"));
                compatible = false;
            } else {
                List reqValues = second.getAnnotations2();
                List foundValues = first.getAnnotations2();
                for (TypeHelpers.SortedMergeIterable.MergePair pair2 : new TypeHelpers.SortedMergeIterable<Object>(reqValues, foundValues)) {
                    if (pair2.left == null) {
                        if (violations == null) {
                            return false;
                        }

                        int annotationIndex = foundValues.indexOf(pair2.right);
                        Path2 path2 = context.child("annotations").child(annotationIndex);
                        violations.add(new Violation(path2, pair2.left, pair2.right));
                        compatible = false;
                    }
                }
            }
        }

        // As with value rules, each required annotation rule must have a found counterpart, and
        // the missing one is reported at its required index.
        List reqAnnRules = Values.nonNullList(second.getAnnotationConstraints());
        List itemAnnRules = Values.nonNullList(first.getAnnotationConstraints());
        for (TypeHelpers.SortedMergeIterable.MergePair pair3 : new TypeHelpers.SortedMergeIterable<Object>(reqAnnRules, itemAnnRules)) {
            if (pair3.right == null) {
                if (violations == null) {
                    return false;
                }

                int ruleIndex = reqAnnRules.indexOf(pair3.left);
                Path2 path2 = context.child("invalid_annotations").child(ruleIndex);
                violations.add(new Violation(path2, pair3.left, pair3.right));
                compatible = false;
            }
        }

        // Lower bounds are wrapped in ReverseNullableKey with the exclusive flag and
        // ValueComparator. A found key that orders below the required key means the found type
        // admits smaller values, and it is reported. The path name depends on whether the found
        // side set an inclusive minimum, not on the required side.
        TypeHelpers.ReverseNullableKey req = new TypeHelpers.ReverseNullableKey<>(second.getMinValue(), second.getMinExclusive(), new TypeHelpers.ValueComparator());
        TypeHelpers.ReverseNullableKey found = new TypeHelpers.ReverseNullableKey<>(first.getMinValue(), first.getMinExclusive(), new TypeHelpers.ValueComparator());
        if (found.compareKey(req) < 0) {
            if (violations == null) {
                return false;
            }

            Path2 path2 = context.child(first.getMinValue() != null ? "min_value" : "min_value_exclusive");
            violations.add(new Violation(path2, req.key, found.key));
            compatible = false;
        }

        // Upper bounds use NullableKey the same way. A found key ordering above the required key
        // is reported, and again the found side's inclusive maximum picks the path name.
        TypeHelpers.NullableKey req2 = new TypeHelpers.NullableKey<>(second.getMaxValue(), second.getMaxExclusive(), new TypeHelpers.ValueComparator());
        TypeHelpers.NullableKey found2 = new TypeHelpers.NullableKey<>(first.getMaxValue(), first.getMaxExclusive(), new TypeHelpers.ValueComparator());
        if (found2.compareKey(req2) > 0) {
            if (violations == null) {
                return false;
            }

            Path2 path2 = context.child(first.getMaxValue() != null ? "max_value" : "max_value_exclusive");
            violations.add(new Violation(path2, req2.key, found2.key));
            compatible = false;
        }

        // Length bounds are longs. A found minimum below the required minimum fails, and so does a
        // found maximum above the required maximum.
        long reqVal = second.getMinLength();
        long foundVal = first.getMinLength();
        if (foundVal < reqVal) {
            if (violations == null) {
                return false;
            }

            path = context.child("min_length");
            violations.add(new Violation(path, reqVal, foundVal));
            compatible = false;
        }

        reqVal = second.getMaxLength();
        foundVal = first.getMaxLength();
        if (foundVal > reqVal) {
            if (violations == null) {
                return false;
            }

            path = context.child("max_length");
            // Maximums go through longBound for display, while minimums are stored as raw numbers.
            violations.add(new Violation(path, TypeHelpers.longBound(reqVal), TypeHelpers.longBound(foundVal)));
            compatible = false;
        }

        reqVal = second.getMinUtf8ByteLength();
        foundVal = first.getMinUtf8ByteLength();
        if (foundVal < reqVal) {
            if (violations == null) {
                return false;
            }

            path = context.child("min_utf8_byte_length");
            violations.add(new Violation(path, reqVal, foundVal));
            compatible = false;
        }

        reqVal = second.getMaxUtf8ByteLength();
        foundVal = first.getMaxUtf8ByteLength();
        if (foundVal > reqVal) {
            if (violations == null) {
                return false;
            }

            path = context.child("max_utf8_byte_length");
            violations.add(new Violation(path, TypeHelpers.longBound(reqVal), TypeHelpers.longBound(foundVal)));
            compatible = false;
        }

        // Precision and scale follow the same min/max pattern with ints, and only the maximums are
        // formatted through intBound.
        int reqDigits = second.getMinPrecision();
        int foundDigits = first.getMinPrecision();
        if (foundDigits < reqDigits) {
            if (violations == null) {
                return false;
            }

            path = context.child("min_precision");
            violations.add(new Violation(path, reqDigits, foundDigits));
            compatible = false;
        }

        reqDigits = second.getMaxPrecision();
        foundDigits = first.getMaxPrecision();
        if (foundDigits > reqDigits) {
            if (violations == null) {
                return false;
            }

            path = context.child("max_precision");
            violations.add(new Violation(path, TypeHelpers.intBound(reqDigits), TypeHelpers.intBound(foundDigits)));
            compatible = false;
        }

        reqDigits = second.getMinScale();
        foundDigits = first.getMinScale();
        if (foundDigits < reqDigits) {
            if (violations == null) {
                return false;
            }

            path = context.child("min_scale");
            violations.add(new Violation(path, reqDigits, foundDigits));
            compatible = false;
        }

        reqDigits = second.getMaxScale();
        foundDigits = first.getMaxScale();
        if (foundDigits > reqDigits) {
            if (violations == null) {
                return false;
            }

            path = context.child("max_scale");
            violations.add(new Violation(path, TypeHelpers.intBound(reqDigits), TypeHelpers.intBound(foundDigits)));
            compatible = false;
        }

        // A required constraint s-expression must be present on the found side and equal to it
        // under IonSexp.equals. A found constraint with no required one passes.
        IonSexp reqConstraint = second.getConstraintSexp();
        IonSexp foundConstraint = first.getConstraintSexp();
        if (reqConstraint != null) {
            if (foundConstraint == null) {
                if (violations == null) {
                    return false;
                }

                path = context.child("constraint");
                violations.add(new Violation(path, reqConstraint, foundConstraint));
                compatible = false;
            } else if (!foundConstraint.equals(reqConstraint)) {
                if (violations == null) {
                    return false;
                }

                path = context.child("constraint");
                violations.add(new Violation(path, reqConstraint, foundConstraint));
                compatible = false;
            }
        }

        // The listener runs after all built-in rules, even when violations have already been
        // recorded. The list size is noted first so that a rejection which adds nothing is marked
        // by one generic user_compatibility violation; a listener that adds its own entries gets
        // no extra one.
        if (this.listener != null) {
            int lastExceptionIndex = 0;
            if (violations != null) {
                lastExceptionIndex = violations.size();
            }

            if (!this.listener.checkTypes(context, first, second, violations, this)) {
                if (violations == null) {
                    return false;
                }

                if (violations.size() == lastExceptionIndex) {
                    violations.add(new Violation(context.child("user_compatibility"), null, null));
                }

                compatible = false;
            }
        }

        return compatible;
    }

    /**
     * Compares two components (a field or sequence element), found first and required second:
     * nullability, min and max occurs, the component types through checkTypeReference, and then
     * the listener's particle hook unless typeOnly is set.
     */
    private boolean checkParticle(Component first, Component second, boolean typeOnly, Path2 context, List<Violation> violations, List<TypeHelpers.TypePair> visited) {
        boolean compatible = true;
        // A violation is recorded under "nullable" when the found component is nullable and the
        // required component is not; Component.isRequired returns isNullable.
        boolean needNullable = second.isRequired();
        boolean haveNullable = first.isRequired();
        if (haveNullable && !needNullable) {
            if (violations == null) {
                return false;
            }

            Path2 path = context.child("nullable");
            violations.add(new Violation(path, needNullable, haveNullable));
            compatible = false;
        }

        // A found component that may occur fewer times than required fails, for example required
        // min 1 against found min 0.
        int reqMinOccurs = second.getMinOccursValue();
        int foundMinOccurs = first.getMinOccursValue();
        Path2 path;
        if (foundMinOccurs < reqMinOccurs) {
            if (violations == null) {
                return false;
            }

            path = context.child("min_occurs");
            violations.add(new Violation(path, reqMinOccurs, foundMinOccurs));
            compatible = false;
        }

        // Lenient shortcut: when the requirement is optional (min 0 and nullable) and the found
        // component equals Component.ANY, it passes without the max-occurs, type or listener
        // checks.
        if (reqMinOccurs == 0 && needNullable && Component.ANY.equals(first) && this.lenient) {
            return true;
        } else {
            int reqMaxOccurs = second.getMaxOccursValue();
            int foundMaxOccurs = first.getMaxOccursValue();
            if (foundMaxOccurs > reqMaxOccurs) {
                if (violations == null) {
                    return false;
                }

                path = context.child("max_occurs");
                violations.add(new Violation(path, TypeHelpers.intBound(reqMaxOccurs), TypeHelpers.intBound(foundMaxOccurs)));
                compatible = false;
            }

            // getPath supplies each component's type reference. The shared visited stack is passed
            // on, so recursive field types stop.
            if (!this.checkTypeReference(first.getPath(), second.getPath(), context, violations, visited)) {
                if (violations == null) {
                    return false;
                }

                compatible = false;
            }

            // typeOnly is true only for sequence elements when neither side lists explicit
            // elements, so only those comparisons skip this hook.
            if (!typeOnly && this.listener != null) {
                int lastExceptionIndex = 0;
                if (violations != null) {
                    lastExceptionIndex = violations.size();
                }

                if (!this.listener.checkParticle(context, first, second, violations, this)) {
                    if (violations == null) {
                        return false;
                    }

                    if (violations.size() == lastExceptionIndex) {
                        violations.add(new Violation(context.child("user_compatibility"), null, null));
                    }

                    compatible = false;
                }
            }

            return compatible;
        }
    }

    /**
     * Compares operations: inputs, outputs, the getSteps lists, then the listener. When exactly
     * one side declares an input or an output, that is a violation under in or out. When neither
     * does, the rule is skipped.
     */
    private boolean checkOperation(Operation first, Operation second, Path2 context, List<Violation> violations) {
        boolean compatible = true;
        TypeReference reqIn = second.getInput();
        TypeReference foundIn = first.getInput();
        Path2 path;
        if (foundIn != null || reqIn != null) {
            if (foundIn != null && reqIn != null) {
                // Inputs are checked in the opposite direction to outputs.
                if (!this.checkTypeReference(reqIn, foundIn, context.child("in"), violations, null)) {
                    if (violations == null) {
                        return false;
                    }

                    compatible = false;
                }
            } else {
                if (violations == null) {
                    return false;
                }

                path = context.child("in");
                violations.add(new Violation(path, reqIn, foundIn));
                compatible = false;
            }
        }

        // Outputs use the usual direction, first as found and second as required.
        TypeReference reqOut = second.getOutput();
        TypeReference foundOut = first.getOutput();
        if (foundOut != null || reqOut != null) {
            if (foundOut != null && reqOut != null) {
                if (!this.checkTypeReference(foundOut, reqOut, context.child("out"), violations, null)) {
                    if (violations == null) {
                        return false;
                    }

                    compatible = false;
                }
            } else {
                if (violations == null) {
                    return false;
                }

                path = context.child("out");
                violations.add(new Violation(path, reqOut, foundOut));
                compatible = false;
            }
        }

        // The getSteps lists are reported under exceptions. Each found entry must match some
        // required entry through ReversedTypeChecker, and an unmatched found entry is reported at
        // its found index.
        List<TypeReference> reqExceptions = Values.nonNullList(second.getSteps());
        List<TypeReference> foundExceptions = Values.nonNullList(first.getSteps());
        for (TypeHelpers.MatchingIterable.Pair2 pair : new TypeHelpers.MatchingIterable<>(reqExceptions, foundExceptions, new ReversedTypeChecker(context, null))) {
            if (pair.left == null) {
                if (violations == null) {
                    return false;
                }

                int exceptionIndex = foundExceptions.indexOf(pair.right);
                path = context.child("exceptions").child(exceptionIndex);
                violations.add(new Violation(path, pair.left, pair.right));
                compatible = false;
            }
        }

        if (this.listener != null) {
            int lastExceptionIndex = 0;
            if (violations != null) {
                lastExceptionIndex = violations.size();
            }

            if (!this.listener.checkOperation(context, first, second, violations, this)) {
                if (violations == null) {
                    return false;
                }

                if (violations.size() == lastExceptionIndex) {
                    violations.add(new Violation(context.child("user_compatibility"), null, null));
                }

                compatible = false;
            }
        }

        return compatible;
    }

    /**
     * Compares two packages: imports, then exports, then the listener. Names are matched through
     * ReferencePairChecker, which calls checkFormat with no violation list and the two packages'
     * scopes, so a match may come from version alone or from resolving and checking both
     * definitions.
     */
    private boolean checkSchema(PackageDefinition first, PackageDefinition second, Path2 context, List<Violation> violations) {
        boolean compatible = true;
        // Every required import must pair with a found one, and found extras pass. A missing
        // import is reported under entries at its required index.
        List reqImports = second.getImports();
        List foundImports = first.getImports();
        for (TypeHelpers.MatchingIterable.Pair2 pair : new TypeHelpers.MatchingIterable<VersionedName>(reqImports, foundImports, new ReferencePairChecker(first.getScope(), second.getScope(), context))) {
            if (pair.right == null) {
                if (violations == null) {
                    return false;
                }

                int entryIndex = reqImports.indexOf(pair.left);
                Path2 path = context.child("entries").child(entryIndex);
                violations.add(new Violation(path, pair.left, pair.right));
                compatible = false;
            }
        }

        // Exports must both be absent, or both present with equal sizes. Otherwise one violation
        // at import holds both whole lists. Only lists of equal size are paired entry by entry,
        // each unmatched required export being reported at its index.
        List reqExports = second.getExports();
        List foundExports = first.getExports();
        if (reqExports == null && foundExports != null || reqExports != null && foundExports == null
                || reqExports != null && foundExports != null && reqExports.size() != foundExports.size()) {
            if (violations == null) {
                return false;
            }

            violations.add(new Violation(context.child("import"), reqExports, foundExports));
            compatible = false;
        } else if (reqExports != null && foundExports != null) {
            for (TypeHelpers.MatchingIterable.Pair2 pair : new TypeHelpers.MatchingIterable<VersionedName>(reqExports, foundExports, new ReferencePairChecker(first.getScope(), second.getScope(), context))) {
                if (pair.right == null) {
                    if (violations == null) {
                        return false;
                    }

                    int importIndex = reqExports.indexOf(pair.left);
                    Path2 path = context.child("import").child(importIndex);
                    violations.add(new Violation(path, pair.left, pair.right));
                    compatible = false;
                }
            }
        }

        if (this.listener != null) {
            int lastExceptionIndex = 0;
            if (violations != null) {
                lastExceptionIndex = violations.size();
            }

            if (!this.listener.checkSchema(context, first, second, violations, this)) {
                if (violations == null) {
                    return false;
                }

                if (violations.size() == lastExceptionIndex) {
                    violations.add(new Violation(context.child("user_compatibility"), null, null));
                }

                compatible = false;
            }
        }

        return compatible;
    }

    /**
     * Compares ER documents in two passes, entities and then relationships. Each pass opens with
     * an open-flag check, and the listener runs at the end.
     */
    private boolean checkEntities(ERDocument first, ERDocument second, Path2 context, List<Violation> violations) {
        boolean compatible = true;
        // isPrimary serves as the open-entities flag here. A found side that is open where the
        // required side is closed fails.
        boolean needOpenEntities = second.isPrimary();
        boolean haveOpenEntities = first.isPrimary();
        Path2 path;
        if (haveOpenEntities && !needOpenEntities) {
            if (violations == null) {
                return false;
            }

            path = context.child("open_entities");
            violations.add(new Violation(path, needOpenEntities, haveOpenEntities));
            compatible = false;
        }

        // Entities are keyed by their type's name without the minor version, falling back to the
        // reference's context name when the type is unnamed. Names differing only in minor version
        // therefore meet under one key, and a later duplicate on the same side replaces the
        // earlier entry.
        Set<VersionedName> names = new HashSet<>();
        Map<VersionedName, Cardinality> requiredElements = new HashMap<>();
        Map<VersionedName, Cardinality> foundElements = new HashMap<>();
        for (Cardinality element : Values.nonNullList(second.getEntityRefs())) {
            TypeReference typeRef = element.getKind();
            VersionedName name = typeRef.getName();
            if (name == null) {
                name = typeRef.getRef().getContext();
            }

            name = name.withoutMinor();
            names.add(name);
            requiredElements.put(name, element);
        }

        for (Cardinality element : Values.nonNullList(first.getEntityRefs())) {
            TypeReference typeRef = element.getKind();
            VersionedName name = typeRef.getName();
            if (name == null) {
                name = typeRef.getRef().getContext();
            }

            name = name.withoutMinor();
            names.add(name);
            foundElements.put(name, element);
        }

        // Names are iterated from a HashSet, so violations are not sorted. For a name that one
        // side lacks, orDefaultInfo builds that side's entry from its open flag, and checkElement
        // then compares the pair under a path named after the entity.
        for (VersionedName name : names) {
            Cardinality required = TypeHelpers.orDefaultInfo(requiredElements.get(name), needOpenEntities);
            Cardinality found = TypeHelpers.orDefaultInfo(foundElements.get(name), haveOpenEntities);
            if (!this.checkElement(found, required, context.child(name.toString()), violations)) {
                if (violations == null) {
                    return false;
                }

                compatible = false;
            }
        }

        // isSecondary serves as the open-relationships flag, with the same
        // found-open-against-required-closed rule.
        boolean needOpenRelationships = second.isSecondary();
        boolean haveOpenRelationships = first.isSecondary();
        if (haveOpenRelationships && !needOpenRelationships) {
            if (violations == null) {
                return false;
            }

            path = context.child("open_relationships");
            violations.add(new Violation(path, needOpenRelationships, haveOpenRelationships));
            compatible = false;
        }

        // Relationships are resolved and keyed by Values.describeEndpoints of their reference, and
        // a later duplicate key replaces an earlier one. Missing sides are filled by
        // orDefaultCardinality from the open flag, and checkPair compares each pair under a path
        // named by the key.
        Set<String> keys = new HashSet<>();
        Map<String, Relationship> requiredRelationships = new HashMap<>();
        Map<String, Relationship> foundRelationships = new HashMap<>();
        for (RelationshipReference relationshipRef : Values.nonNullList(second.getAttributeRefs())) {
            Relationship relationship = relationshipRef.resolve();
            String key = Values.describeEndpoints(relationshipRef);
            keys.add(key);
            requiredRelationships.put(key, relationship);
        }

        for (RelationshipReference relationshipRef : Values.nonNullList(first.getAttributeRefs())) {
            Relationship relationship = relationshipRef.resolve();
            String key = Values.describeEndpoints(relationshipRef);
            keys.add(key);
            foundRelationships.put(key, relationship);
        }

        for (String key : keys) {
            Relationship required = TypeHelpers.orDefaultCardinality(requiredRelationships.get(key), needOpenRelationships);
            Relationship found = TypeHelpers.orDefaultCardinality(foundRelationships.get(key), haveOpenRelationships);
            if (!this.checkPair(found, required, context.child(key), violations)) {
                if (violations == null) {
                    return false;
                }

                compatible = false;
            }
        }

        if (this.listener != null) {
            int lastExceptionIndex = 0;
            if (violations != null) {
                lastExceptionIndex = violations.size();
            }

            if (!this.listener.checkEntities(context, first, second, violations, this)) {
                if (violations == null) {
                    return false;
                }

                if (violations.size() == lastExceptionIndex) {
                    violations.add(new Violation(context.child("user_compatibility"), null, null));
                }

                compatible = false;
            }
        }

        return compatible;
    }

    /**
     * Compares one entity entry, found first: min occurs, the lenient shortcut, max occurs, the
     * entity type, and then the listener.
     */
    private boolean checkElement(Cardinality first, Cardinality second, Path2 context, List<Violation> violations) {
        boolean compatible = true;
        int reqMinOccurs = second.minimumValue();
        int foundMinOccurs = first.minimumValue();
        Path2 path;
        if (foundMinOccurs < reqMinOccurs) {
            if (violations == null) {
                return false;
            }

            path = context.child("min_occurs");
            violations.add(new Violation(path, reqMinOccurs, foundMinOccurs));
            compatible = false;
        }

        // Lenient shortcut: a found entry equal to Cardinality.ZERO_OR_MORE against a requirement
        // with minimum 0 passes without the max, type or listener checks.
        if (reqMinOccurs == 0 && Cardinality.ZERO_OR_MORE.equals(first) && this.lenient) {
            return true;
        } else {
            int reqMaxOccurs = second.maximumValue();
            int foundMaxOccurs = first.maximumValue();
            if (foundMaxOccurs > reqMaxOccurs) {
                if (violations == null) {
                    return false;
                }

                path = context.child("max_occurs");
                violations.add(new Violation(path, TypeHelpers.intBound(reqMaxOccurs), TypeHelpers.intBound(foundMaxOccurs)));
                compatible = false;
            }

            // Entity types are checked on a fresh visited stack, since null is passed.
            TypeReference reqTypeRef = second.getKind();
            if (!this.checkTypeReference(first.getKind(), reqTypeRef, context.child("type"), violations, null)) {
                if (violations == null) {
                    return false;
                }

                compatible = false;
            }

            if (this.listener != null) {
                int lastExceptionIndex = 0;
                if (violations != null) {
                    lastExceptionIndex = violations.size();
                }

                if (!this.listener.checkElement(context, first, second, violations, this)) {
                    if (violations == null) {
                        return false;
                    }

                    if (violations.size() == lastExceptionIndex) {
                        violations.add(new Violation(context.child("user_compatibility"), null, null));
                    }

                    compatible = false;
                }
            }

            return compatible;
        }
    }

    /**
     * Compares two relationships end by end, left and then right, under paths left and right, and
     * then asks the listener.
     */
    private boolean checkPair(Relationship first, Relationship second, Path2 context, List<Violation> violations) {
        boolean compatible = true;
        // Lenient shortcut: if both required ends are non-optional and the found relationship
        // equals Relationship.RIGHT_DEFAULT, the pair passes with no end checks and no listener
        // call.
        if (!second.getLeft().isOptional() && !second.getRight().isOptional() && Relationship.RIGHT_DEFAULT.equals(first) && this.lenient) {
            return true;
        }

        if (!this.checkAttribute(first.getLeft(), second.getLeft(), context.child("left"), violations)) {
            if (violations == null) {
                return false;
            }

            compatible = false;
        }

        if (!this.checkAttribute(first.getRight(), second.getRight(), context.child("right"), violations)) {
            if (violations == null) {
                return false;
            }

            compatible = false;
        }

        if (this.listener != null) {
            int lastExceptionIndex = 0;
            if (violations != null) {
                lastExceptionIndex = violations.size();
            }

            if (!this.listener.checkPair(context, first, second, violations, this)) {
                if (violations == null) {
                    return false;
                }

                if (violations.size() == lastExceptionIndex) {
                    violations.add(new Violation(context.child("user_compatibility"), null, null));
                }

                compatible = false;
            }
        }

        return compatible;
    }

    /**
     * Compares one relationship end: optionality, key uniqueness, then the end type on a fresh
     * visited stack. This level has no listener hook.
     */
    private boolean checkAttribute(RelationshipEnd first, RelationshipEnd second, Path2 context, List<Violation> violations) {
        boolean compatible = true;
        boolean needOptional = second.isOptional();
        boolean haveOptional = first.isOptional();
        Path2 path;
        // A non-optional found end fails against an optional required end. The path label is
        // required.
        if (!haveOptional && needOptional) {
            if (violations == null) {
                return false;
            }

            path = context.child((Object) "required");
            violations.add(new Violation(path, needOptional, haveOptional));
            compatible = false;
        }

        // A required unique key needs a unique found key, and the mismatch is reported under
        // key/unique.
        boolean needUnique = second.getKey().isUnique();
        boolean haveUnique = first.getKey().isUnique();
        if (!haveUnique && needUnique) {
            if (violations == null) {
                return false;
            }

            path = context.child((Object) "key").child((Object) "unique");
            violations.add(new Violation(path, needUnique, haveUnique));
            compatible = false;
        }

        TypeReference reqAttrType = second.getType();
        if (!this.checkTypeReference(first.getType(), reqAttrType, context.child("type"), violations, null)) {
            if (violations == null) {
                return false;
            }

            compatible = false;
        }

        return compatible;
    }

    /**
     * Named references on both sides go through checkFormat, which may accept on version alone. If
     * either side lacks a name, both are resolved and compared structurally with the shared
     * visited stack.
     */
    private boolean checkTypeReference(TypeReference first, TypeReference second, Path2 context, List<Violation> violations, List<TypeHelpers.TypePair> visited) {
        if (second.getName() != null && first.getName() != null) {
            return this.checkFormat(first.getScope(), first.getName(), second.getScope(), second.getName(), context, violations, visited);
        } else {
            SchemaType l = first.resolveRef();
            SchemaType r = second.resolveRef();
            return this.checkGuarded(l.asTypeReference(), r.asTypeReference(), context, violations, visited);
        }
    }

    /**
     * Same split as checkTypeReference, but for document references: names go through checkFormat
     * with their directories, and unnamed ones are resolved and compared with checkEntities.
     */
    private boolean checkDefinition(Reference first, Reference second, Path2 context, List<Violation> violations) {
        if (second.getName() != null && first.getName() != null) {
            return this.checkFormat(first.getDirectory(), first.getName(), second.getDirectory(), second.getName(), context, violations, null);
        } else {
            ERDocument l = first.resolveDocument();
            ERDocument r = second.resolveDocument();
            return this.checkEntities(l, r, context, violations);
        }
    }

    /**
     * Parameters come as found (other) then required (current). Catalogs must match first. A
     * same-named reference of the same major version may then pass on version alone. Otherwise
     * both definitions are resolved in their own scopes and compared by kind, with the found
     * definition passed as first.
     */
    private boolean checkFormat(ReferenceDirectory otherScope, VersionedName otherName, ReferenceDirectory currentScope, VersionedName currentName, Path2 context, List<Violation> violations, List<TypeHelpers.TypePair> visited) {
        // A catalog mismatch fails at once under format, recording the required and then the found
        // catalog, without resolving anything.
        if (otherName.getCatalog() != currentName.getCatalog()) {
            if (violations != null) {
                Path2 path = context.child("format");
                violations.add(new Violation(path, currentName.getCatalog(), otherName.getCatalog()));
            }

            return false;
        } else {
            // For required minor 2, found minor 3 passes below, while found minor 1, or a minor on
            // only one side, falls through to the structural comparison.
            Integer reqMinor = currentName.getMinor();
            Integer foundMinor = otherName.getMinor();
            // Same name and major version with an equal or newer minor version needs no structural check.
            if (Values.isEqual((Object) otherName.getName(), (Object) currentName.getName()) && Values.isEqual((Object) otherName.getMajor(), (Object) currentName.getMajor())
                    && (reqMinor == null && foundMinor == null
                    || reqMinor != null && foundMinor != null && foundMinor >= reqMinor)) {
                return true;
            }

            Definition nominal = Definition.resolve(currentScope, currentName);
            Definition structural = Definition.resolve(otherScope, otherName);
            // A definition that cannot be resolved on either side throws NotFoundException instead
            // of returning false, and the exception propagates out of isCompatible.
            if (nominal == null) {
                throw new NotFoundException(currentName);
            } else if (structural == null) {
                throw new NotFoundException(otherName);
            } else if (nominal instanceof SchemaType && structural instanceof SchemaType) {
                SchemaType l = (SchemaType) nominal;
                SchemaType r = (SchemaType) structural;
                return this.checkGuarded(r.asTypeReference(), l.asTypeReference(), context, violations, visited);
            } else if (nominal instanceof Operation && structural instanceof Operation) {
                Operation l = (Operation) nominal;
                Operation r = (Operation) structural;
                return this.checkOperation(r, l, context, violations);
            } else if (nominal instanceof PackageDefinition && structural instanceof PackageDefinition) {
                PackageDefinition l = (PackageDefinition) nominal;
                PackageDefinition r = (PackageDefinition) structural;
                return this.checkSchema(r, l, context, violations);
            } else if (nominal instanceof Relationship && structural instanceof Relationship) {
                Relationship l = (Relationship) nominal;
                Relationship r = (Relationship) structural;
                return this.checkPair(r, l, context, violations);
            } else if (nominal instanceof ERDocument && structural instanceof ERDocument) {
                ERDocument l = (ERDocument) nominal;
                ERDocument r = (ERDocument) structural;
                return this.checkEntities(r, l, context, violations);
            } else {
                return false;
            }
        }
    }

    /**
     * Fields are set once here and not reassigned anywhere in this class.
     */
    private SchemaCompatibilityChecker(CompatibilityCheck listener, boolean lenient) {
        this.listener = listener;
        this.lenient = lenient;
    }

    /**
     * Matches version names for package imports and exports by calling checkFormat with no
     * violation list and no visited stack, so it only answers yes or no. need is passed as the
     * found-side name with scope first, and exist as the required-side name with scope second.
     */
    private class ReferencePairChecker implements TypeHelpers.Equalizer<VersionedName> {
        public final ReferenceDirectory second;
        public final ReferenceDirectory first;
        private Path2 context;

        public ReferencePairChecker(ReferenceDirectory first, ReferenceDirectory second, Path2 context) {
            this.second = second;
            this.first = first;
            this.context = context;
        }

        @Override
        public boolean matches(VersionedName exist, VersionedName need) {
            return SchemaCompatibilityChecker.this.checkFormat(this.first, need, this.second, exist, this.context, null, null);
        }
    }

    /**
     * Matcher for element rules. It carries the path and the visited stack of the enclosing type
     * check.
     */
    private class TypeVisitor implements TypeHelpers.Equalizer<TypeReference> {
        private Path2 context;
        private List<TypeHelpers.TypePair> visited;

        public TypeVisitor(Path2 context, List<TypeHelpers.TypePair> visited) {
            this.context = context;
            this.visited = visited;
        }

        @Override
        public boolean matches(TypeReference ref1, TypeReference ref2) {
            // ref2 is checked as the found side, with no violations recorded.
            return SchemaCompatibilityChecker.this.checkTypeReference(ref2, ref1, this.context, null, this.visited);
        }
    }

    /**
     * Unlike the other matchers, it passes the caller's violation list through, so failures of
     * intersection members are recorded at the member's path. ref1 is checked as the found side.
     */
    private class IntersectionChecker implements TypeHelpers.Equalizer<TypeReference> {
        private Path2 context;
        private List<Violation> violations;
        private List<TypeHelpers.TypePair> visited;

        public IntersectionChecker(Path2 context, List<Violation> violations, List<TypeHelpers.TypePair> visited) {
            this.context = context;
            this.violations = violations;
            this.visited = visited;
        }

        @Override
        public boolean matches(TypeReference ref1, TypeReference ref2) {
            return SchemaCompatibilityChecker.this.checkTypeReference(ref1, ref2, this.context, this.violations, this.visited);
        }
    }

    /**
     * Matcher for union members and getSteps entries. It swaps its arguments so that ref2 is
     * checked as the found side, and records nothing.
     */
    private class ReversedTypeChecker implements TypeHelpers.Equalizer<TypeReference> {
        private Path2 context;
        private List<TypeHelpers.TypePair> visited;

        public ReversedTypeChecker(Path2 context, List<TypeHelpers.TypePair> visited) {
            this.context = context;
            this.visited = visited;
        }

        @Override
        public boolean matches(TypeReference ref1, TypeReference ref2) {
            return SchemaCompatibilityChecker.this.checkTypeReference(ref2, ref1, this.context, null, this.visited);
        }
    }

    /**
     * One mismatch. path locates it from the root label, expected holds the required side's value
     * and actual the found side's. Either may be null, as for an absent side or a listener
     * rejection.
     */
    public static class Violation {
        public final Path2 path;
        public final Object expected;
        public final Object actual;

        public Violation(Path2 path, Object expected, Object actual) {
            this.path = path;
            this.expected = expected;
            this.actual = actual;
        }

        @Override
        public String toString() {
            // Renders the path followed by the expected and actual values, each in square
            // brackets.
            return this.path + " [" + this.expected + "] [" + this.actual + "]";
        }
    }

    /**
     * Listener that accepts at every hook, so results match those of a checker with no listener.
     */
    public static class AlwaysCompatible implements CompatibilityCheck {
        @Override
        public boolean checkTypes(Path2 path, SchemaType found, SchemaType required, List<Violation> violations, SchemaCompatibilityChecker visitor) {
            return true;
        }

        @Override
        public boolean checkParticle(Path2 path, Component found, Component required, List<Violation> violations, SchemaCompatibilityChecker visitor) {
            return true;
        }

        @Override
        public boolean checkOperation(Path2 path, Operation found, Operation required, List<Violation> violations, SchemaCompatibilityChecker visitor) {
            return true;
        }

        @Override
        public boolean checkSchema(Path2 path, PackageDefinition found, PackageDefinition required, List<Violation> violations, SchemaCompatibilityChecker visitor) {
            return true;
        }

        @Override
        public boolean checkEntities(Path2 path, ERDocument found, ERDocument required, List<Violation> violations, SchemaCompatibilityChecker visitor) {
            return true;
        }

        @Override
        public boolean checkElement(Path2 path, Cardinality found, Cardinality required, List<Violation> violations, SchemaCompatibilityChecker visitor) {
            return true;
        }

        @Override
        public boolean checkPair(Path2 path, Relationship found, Relationship required, List<Violation> violations, SchemaCompatibilityChecker visitor) {
            return true;
        }
    }

    /**
     * Hooks called after the built-in rules at each level, with the current path, found then
     * required, the violation list (null when the caller only wants yes or no) and the checker
     * itself for nested isCompatible calls. Returning false marks that level incompatible, and if
     * the hook added no violation the checker adds one under user_compatibility.
     */
    public interface CompatibilityCheck {
        boolean checkTypes(Path2 path, SchemaType found, SchemaType required, List<Violation> violations, SchemaCompatibilityChecker checker);

        /**
         * Called from checkParticle only when typeOnly is false, so it is skipped for sequence
         * elements when neither side lists explicit elements.
         */
        boolean checkParticle(Path2 path, Component found, Component required, List<Violation> violations, SchemaCompatibilityChecker checker);

        boolean checkOperation(Path2 path, Operation found, Operation required, List<Violation> violations, SchemaCompatibilityChecker checker);

        boolean checkSchema(Path2 path, PackageDefinition found, PackageDefinition required, List<Violation> violations, SchemaCompatibilityChecker checker);

        boolean checkEntities(Path2 path, ERDocument found, ERDocument required, List<Violation> violations, SchemaCompatibilityChecker checker);

        /**
         * Not reached when the lenient zero-or-more shortcut in checkElement applies.
         */
        boolean checkElement(Path2 path, Cardinality found, Cardinality required, List<Violation> violations, SchemaCompatibilityChecker checker);

        /**
         * Not reached when the lenient default-relationship shortcut in checkPair applies.
         */
        boolean checkPair(Path2 path, Relationship found, Relationship required, List<Violation> violations, SchemaCompatibilityChecker checker);
    }
}
