/*
 * Checks an Ion value against a schema type, either stopping at the first failure when no
 * violation list is given or recording every failure as a Violation that pairs a data path (Path3)
 * with a schema path (Path2). The public validate overloads resolve the type and start the
 * recursion in validateInternal, which runs the kind checks first, then struct field rules,
 * sequence element models, value sets, annotations, ranges, lengths, precision, scale, path
 * constraints and finally the pluggable validators. validateComponent resolves a nested
 * TypeReference and re-enters validateInternal for fields, elements and union or intersection
 * members. The optional value validator, user validator and constraint evaluator are fixed at
 * construction through the static factories and shared by every recursive call.
 */
package com.amazon.S.transform;

import com.amazon.schema.Component;
import com.amazon.schema.Path2;
import com.amazon.schema.Path3;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.ion.IonSequence;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.Decimal;
import com.amazon.ion.query.PathEvaluator;
import com.amazon.ion.util.Equivalence;
import com.amazon.ion.IonContainer;
import com.amazon.ion.IonDecimal;
import com.amazon.ion.IonLob;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TypeValidator {

    /**
     * Annotations starting with this prefix pick one union member by name; the text after the
     * prefix is parsed as a VersionedName.
     */
    public static final String SDL_TYPE_PREFIX = "$sdl_type:";

    /**
     * Shared instance with no value or user validator; the constructor still fills in
     * Values.builder as its constraint evaluator, so constraint checks work here too.
     */
    private static final TypeValidator DEFAULT = new TypeValidator(null, null, null);

    public static TypeValidator defaultInstance() {
        return DEFAULT;
    }
    
    /**
     * Each factory fills some of the three collaborators and passes null for the rest; a null
     * evaluator is replaced by Values.builder in the constructor.
     */
    public static TypeValidator ofValueValidator(
            ValueValidator validator
    ) {
        return new TypeValidator(validator, null, null);
    }
    
    public static TypeValidator ofValueValidatorAndEvaluator(
            ValueValidator validator,
            PathEvaluator evaluator 
    ) {
        return new TypeValidator(validator, null, evaluator);
    }
    
    public static TypeValidator ofUserValidator(
            UserValidator validator
    ) {
        return new TypeValidator(null, validator, null);
    }
    
    public static TypeValidator ofUserValidatorAndEvaluator(
            UserValidator validator,
            PathEvaluator evaluator 
    ) {
        return new TypeValidator(null, validator, evaluator);
    }

    public static TypeValidator ofConstraintEvaluator(
            PathEvaluator evaluator 
    ) {
        return new TypeValidator(null, null, evaluator);
    }
    
    /**
     * Passes a null violation list, so validation stops and returns false at the first failed
     * constraint.
     */
    public boolean validate(
             SchemaType type,
             IonValue value,
             boolean deep
    ) {
        return validate(type, value, deep, null);
    }

    /**
     * Starts at an empty data path and a schema path rooted at the type. With a non-null list,
     * checking continues after failures and every failure is appended.
     */
    public boolean validate(
            SchemaType type,
            IonValue value,
            boolean deep,
            List<Violation> violations
    ) {
        return validateInternal(
                type.getResolved(),
                value,
                deep,
                new Path3(),
                Path2.of(type),
                violations
        );
    }


    public boolean validate(
            TypeReference type,
            IonValue value,
            boolean deep
    ) {
        return validate(type, value, deep, null);
    }

    /**
     * The reference is resolved through its cache and then dereferenced before the recursion
     * starts, so the schema path still names the reference itself.
     */
    public boolean validate(
            TypeReference type,
            IonValue value,
            boolean deep,
            List<Violation> violations
    ) {
        return validateInternal(
                type.resolveCached().resolveRef(),
                value,
                deep,
                new Path3(),
                Path2.of(type),
                violations
        );
    }
    
    
    /**
     * Central recursion. With violations null each failure returns false at once; with a list,
     * failures set valid to false and checking goes on, except for void, kind mismatch and the d()
     * branch, which return immediately because the later casts to IonStruct, IonSequence and the
     * text and decimal types depend on the kind having matched. The deep flag only decides whether
     * struct field values are checked recursively; sequence elements are always checked.
     */
    private boolean validateInternal(
            SchemaType type,
            IonValue value,
            boolean deep,
            Path3 dataPath,
            Path2 schemaPath,
            List<Violation> violations
    ) {
        boolean valid = true;
        
        // An Any type skips only the kind checks; every later constraint on the type still
        // applies.
        if (!type.isAny()) {
            // A void type rejects every value, whatever its kind.
            if (type.isVoid()) {
                if (violations != null) {
                    violations.add(new Violation(
                            dataPath,
                            value,
                            schemaPath.child("ion_data_type"),
                            "void",
                            TypeHelpers.kindName(value)
                    ));
                }
                return false;
            } else if (type.isUnion()) {
                // find type_annotations that match $sdl_type:.* prefix
                Set<VersionedName> names = new LinkedHashSet<>();
                // The LinkedHashSet keeps first-seen order and drops repeats, so the same prefixed
                // annotation written twice still counts as one name.
                for (String anno : value.w()) {
                    if (anno.startsWith(SDL_TYPE_PREFIX)) {
                        names.add(new VersionedName(anno.substring(SDL_TYPE_PREFIX.length())));
                    }
                }
                if (names.isEmpty()) {
                    // if there aren't any sdl_type annotations, assume
                    // the value matches the union if it matches any
                    // member of the union, respects ordering
                    boolean match = false;
                    for (TypeReference uType : type.getUnionTypes()) {
                        // Members are tried in declared order with a null list, so failures of
                        // members that don't match are never reported; the first one that passes
                        // settles it. For a union of int and string and the value "a", int fails
                        // silently and string matches.
                        if (validateComponent(uType, value, deep, dataPath, schemaPath, null)) {
                            match = true;
                            break;
                        }
                    }
                    // Only a single union-level violation is recorded, listing all member types,
                    // rather than each member's own failures.
                    if (!match) {
                        if (violations == null) {
                            return false;
                        }
                        valid = false;
                        violations.add(new Violation(
                                dataPath,
                                value,
                                schemaPath.child("union"),
                                type.getUnionTypes(),
                                null
                        ));
                    }
                } else if (names.size() > 1) { 
                    // Two or more distinct prefixed names are ambiguous and fail; the violation
                    // carries the expected rule text and the set of names found.
                    if (violations == null) {
                        return false;
                    }
                    valid = false;
                    violations.add(new Violation(
                            dataPath,
                            value,
                            schemaPath.child("union"),
                            "type_annotations.length == 1",
                            names
                    ));
                } else {
                    // if there is an sdl_type annotation, that's all
                    // we check the value against
                    VersionedName name = names.iterator().next();
                    // Values.findMatch returns the member for the annotated name, or null when the
                    // union has none; the chosen member is validated on the same schema path and
                    // its own violations are reported.
                    SchemaType match = Values.findMatch(name, type);
                    if (match != null) {
                        if (!validateInternal(match, value, deep, dataPath, schemaPath, violations)) {
                            if (violations == null) {
                                return false;
                            } else {
                                valid = false;
                            }
                        }
                    } else {
                        // A name that matches no member is reported with the member list as
                        // expected and the unmatched name as actual.
                        if (violations == null) {
                            return false;
                        }
                        valid = false;
                        violations.add(new Violation(
                                dataPath,
                                value,
                                schemaPath.child("union"),
                                type.getUnionTypes(),
                                name
                        ));
                    }
                }
            } else if (type.isIntersection()) {
                // Every member must pass; the &= keeps valid false once any member fails. Each
                // member gets its own indexed schema path, and with a list all members run so each
                // one's failures are recorded.
                for (int i = 0; i < type.getIntersectionTypes().size(); i++) {
                    valid &= validateComponent(
                            type.getIntersectionTypes().get(i),
                            value,
                            deep,
                            dataPath,
                            schemaPath.child("intersection").child(i),
                            violations);
                    if (!valid && violations == null) {
                        return false;
                    }
                }
            } else if (!value.d() && 
                    value.p() != type.getIonType()) {

                // Reached when value.d() is false and value.p() differs from the type's Ion type.
                // The method returns even when collecting, because the struct and sequence
                // branches below cast the value by the type's kind.
                if (violations != null) {
                    // ion_data_type
                    violations.add(new Violation(
                            dataPath,
                            value,
                            schemaPath.child("ion_data_type"),
                            TypeHelpers.typeLabel(type),
                            TypeHelpers.kindName(value)
                    ));
                }
                return false;
            }
        }

        // When value.d() is true only the nullable rule and a TypeUserValidator are consulted;
        // every later constraint is skipped and the method returns here.
        if (value.d()) {
            if (!type.isNullable()) {
                if (violations != null) {
                    // nullable
                    violations.add(new Violation(
                            dataPath,
                            value,
                            schemaPath.child("nullable"),
                            type.isNullable(),
                            null
                    ));
                }
                return false;
            } else if (userValidator instanceof TypeUserValidator) {
                // The list size is taken before the call so that, if the user validator fails
                // without adding a violation of its own, one generic user_type_validator violation
                // is added. For example, size 3 before and still 3 after a false return adds one
                // entry.
                int baseViolations = 0;
                if (violations != null) {
                  baseViolations = violations.size();
                }
                if (!userValidator.validateType(type, value, dataPath, schemaPath, violations, this)) {
                  if (violations != null && violations.size() == baseViolations) {
                      violations.add(new Violation(dataPath, value, schemaPath.child("user_type_validator"), null, null));
                  }
                  return false;
                }
            }
            return true;
        } 
        
        // Field values are grouped by name, and each declared field's entry is removed once
        // processed, so the map left afterwards holds only undeclared fields, which feed the
        // invalid_fields, open_fields and open content checks below.
        if (type.getIonType() == IonType.STRUCT) {
            Map<String, List<IonValue>> fieldValues = Values.groupByName((IonStruct)value);
            
            for (Component definition : Values.nonNullList(type.getFields())) {
                // A definition without a path is skipped before its entry is removed, so fields
                // with that name stay in the map and are treated as undeclared.
                if (definition.getPath() == null) {
                    continue;
                }
                String fieldName = definition.getName();
                Path2 fieldSchemaPath = schemaPath.child("fields").child((Object) fieldName);
                Path3 fieldPath = dataPath.append(fieldName);
                
                List<IonValue> values = fieldValues.get(fieldName);
                // Without deep, field values are not validated at all; the min and max occurrence
                // counts below still run.
                if (deep && values != null) {
                    for (IonValue fieldValue : values) {
                        // A field value for which d() is true is accepted only when the
                        // definition's isRequired() is true; otherwise a nullable violation is
                        // recorded. Either way a TypeUserValidator is still asked about it.
                        if (fieldValue.d()) {
                            if (!definition.isRequired()) {
                                if (violations == null) {
                                    return false;
                                }
                                valid = false;
                                violations.add(new Violation(
                                        fieldPath,
                                        fieldValue,
                                        fieldSchemaPath.child("nullable"),
                                        definition.isRequired(),
                                        null
                                ));
                            } 
                            // Plain UserValidators never see these field values; only
                            // TypeUserValidator instances do.
                            if (userValidator instanceof TypeUserValidator) {
                                int baseViolations = 0;
                                if (violations != null) {
                                  baseViolations = violations.size();
                                }
                                if (!userValidator.validateField(definition, fieldValue, fieldPath, fieldSchemaPath, violations, this)) {
                                    if (violations == null) {
                                        return false;
                                    } 
                                    if (violations.size() == baseViolations) {
                                        violations.add(new Violation(fieldPath, fieldValue, schemaPath.child("user_type_validator"), null, null));
                                    }
                                    valid = false;
                                }
                            }
                        } else {
                            // Other field values are checked recursively against the field's type,
                            // and then any user validator checks the field as well, even after a
                            // type failure.
                            if (!validateComponent(
                                    definition.getPath(),
                                    fieldValue,
                                    deep,
                                    fieldPath,
                                    fieldSchemaPath,
                                    violations
                            )) {
                                if (violations == null) {
                                    return false;
                                } else {
                                    valid = false;
                                }
                            }
                            if (userValidator != null) {
                                int baseViolations = 0;
                                if (violations != null) {
                                  baseViolations = violations.size();
                                }
                                if (!userValidator.validateField(definition, fieldValue, fieldPath, fieldSchemaPath, violations, this)) {
                                    if (violations == null) {
                                        return false;
                                    } 
                                    if (violations.size() == baseViolations) {
                                        violations.add(new Violation(fieldPath, fieldValue, schemaPath.child("user_type_validator"), null, null));
                                    }
                                    valid = false;
                                }
                            }
                        }
                    }
                }
                // A missing field counts as zero occurrences. With min 1 and max 1, a field
                // written twice records a max_occurs violation with expected 1 and actual 2.
                int occurrences = 0;
                if (values != null) {
                    occurrences = values.size();
                }
                
                int minOccurs = definition.getMinOccursValue();
                int maxOccurs = definition.getMaxOccursValue();
                
                if (occurrences < minOccurs) {
                    if (violations == null) {
                        return false;
                    }
                    valid = false;
                    violations.add(new Violation(
                            fieldPath,
                            value,
                            fieldSchemaPath.child("min_occurs"),
                            minOccurs,
                            occurrences
                    ));
                }
                if (occurrences > maxOccurs) {
                    if (violations == null) {
                        return false;
                    }
                    valid = false;
                    violations.add(new Violation(
                            fieldPath,
                            value,
                            fieldSchemaPath.child("max_occurs"),
                            maxOccurs,
                            occurrences
                    ));
                } 
                
                fieldValues.remove(fieldName);
            }

            // Only undeclared fields remain in the map here, so a name that is both declared and
            // listed as invalid is never flagged by this loop.
            for (String fieldName : Values.nonNullList(type.getInvalidFields())) {
                if (fieldValues.containsKey(fieldName)) {
                    if (violations == null) {
                        return false;
                    }
                    
                    valid = false;
                    Path3 fieldPath= dataPath.append(fieldName);
                    violations.add(new Violation(
                            fieldPath,
                            value,
                            schemaPath.child("invalid_fields"),
                            fieldName,
                            null
                    ));
                }
            }

            // In a closed struct each leftover field name produces one violation, however many
            // times it occurs.
            if (!type.isOpenFields()) {
                for (String fieldName : fieldValues.keySet()) {
                    if (violations == null) {
                        return false;
                    }
                    
                    valid = false;
                    Path3 fieldPath = dataPath.append(fieldName);
                    violations.add(new Violation(
                            fieldPath,
                            value,
                            schemaPath.child("open_fields"),
                            type.isOpenFields(),
                            fieldName
                    ));
                }
            } 

            TypeReference openContentType = type.getOpenContentType();
            // Each value of every undeclared field must match the open content type; failures are
            // reported by the recursive call.
            if (type.isOpenFields() && openContentType != null) {
                for (String fieldName : fieldValues.keySet()) {
                    // open content type
                    Path2 fieldSchemaPath = schemaPath.child("open_content_type");
                    Path3 fieldPath = dataPath.append(fieldName);
                    List<IonValue> values = fieldValues.get(fieldName);
                    
                    for (IonValue fieldValue : values) {
                        if (!validateComponent(openContentType, 
                                fieldValue, 
                                deep, 
                                fieldPath, 
                                fieldSchemaPath, 
                                violations)) {
                            
                            if (violations == null) {
                                return false;
                            }
                            valid = false;
                        }
                    }
                }
            }

            // check open content max occurs
            int openContentMaxOccurs = type.getOpenContentMaxOccursValue();
            // The limit applies per undeclared field name. The violation carries the first excess
            // value: with a limit of 2 and three occurrences, values.get(2) is the third one.
            if (type.isOpenFields() && openContentMaxOccurs != Integer.MAX_VALUE) {
                for (String fieldName : fieldValues.keySet()) {
                    // open content max occurs
                    Path2 fieldSchemaPath = schemaPath.child("open_content_max_occurs");
                    Path3 fieldPath = dataPath.append(fieldName);
                    List<IonValue> values = fieldValues.get(fieldName);

                    if (values.size() > openContentMaxOccurs) {
                        if (violations == null) {
                            return false;
                        } 
                        valid = false;
                        violations.add(new Violation(
                                fieldPath,
                                values.get(openContentMaxOccurs),
                                fieldSchemaPath,
                                openContentMaxOccurs,
                                values.size()
                        ));
                    }
                }
            }
        }

        if (type.getIonType() == IonType.LIST || type.getIonType() == IonType.SEXP) {
            // When the model does not come from getElements(), that is a single element type or
            // the Any default, per-element validateField calls are skipped below.
            boolean optimizeUserValidators = type.getElements() == null;

            List<Component> definitions = type.getElements();
            // A single element type overrides any elements list and is wrapped as one component.
            if (type.getElement() != null) {
                definitions = Collections.singletonList(TypeHelpers.propertyOfType(type.getElement()));
            }
            // A missing or empty model becomes a single Component.ANY.
            if (Values.isNullOrEmpty(definitions)) {
                definitions = Collections.singletonList(Component.ANY);
            }
            
            boolean singleElementOptimization = false; 
            List<Violation> localViolations = null;
            // With a single component its failures are always reported; with several,
            // localViolations starts null so that a non-last component failing just ends its own
            // match without reporting.
            if (definitions.size() == 1) {
                Component definition = definitions.get(0);
                
                if (definition.getPath().resolveRef().isAny() &&
                        definition.getMinOccursValue() == 0 &&
                        definition.getMaxOccursValue() == Integer.MAX_VALUE &&
                        definition.isRequired()) {
                    // elements* -> no constraint on elements
                    singleElementOptimization = true;
                }
                // An open sequence whose only component is optional needs no element walk either.
                if (type.isOpenElements() && definition.getMinOccursValue() == 0) {
                    singleElementOptimization = true;
                }
                // A non-Any open content type or a finite open content limit still needs each
                // element visited, so the shortcut is turned off.
                if (type.getOpenContentType() != null && !type.getOpenContentType().resolveRef().isAny()) {
                    singleElementOptimization = false;
                }
                if (type.getOpenContentMaxOccursValue() != Integer.MAX_VALUE) {
                    singleElementOptimization = false;
                }
                
                localViolations = violations;
            }
            
            // One iterator is shared by all components; nextValue carries an element that one
            // component rejected on to the next component or to the leftover loop.
            Iterator<IonValue> iterator = ((IonSequence)value).iterator();
            
            IonValue nextValue = null;
            Path3 nextDataPath = null;
            int index = 0;
            // Components are matched greedily and in order, each consuming up to its maxOccurs
            // consecutive elements with no backtracking. For the model int from 0 to many then one
            // string, and the list 1, 2, "a", the first component takes 1 and 2, silently fails on
            // "a" and leaves it in nextValue for the string component.
            if (!singleElementOptimization) {
                int schemaPathIndex = 0;
                
                elementLoop: for (int i = 0; i < definitions.size(); i++) {
                    Component definition = definitions.get(i);
                    
                    // match optional, repeating elements
                    Path2 nextSchemaPath;

                    // A single element type reports under element; a model list reports under
                    // elements with the component's index.
                    if (type.getElement() != null) {
                        nextSchemaPath = schemaPath.child("element");
                    } else {
                        nextSchemaPath = schemaPath.child("elements").child(schemaPathIndex++);
                    }
                    
                    int minOccurs = definition.getMinOccursValue();
                    int maxOccurs = definition.getMaxOccursValue();
                    
                    int occurrences = 0;
                    // With maxOccurs at Integer.MAX_VALUE the loop ends only by a break, when the
                    // iterator runs out or the element does not fit.
                    for (int d = 0; d < maxOccurs; d++) {
                        // read the next element, but not if we already have one
                        // from the previous attempt
                        if (nextValue == null) {
                            if (iterator.hasNext()) {
                                nextValue = iterator.next();
                                nextDataPath = dataPath.append(index++);
                            } else {
                                break;
                            }
                        }
                        
                        // An element for which d() is true is accepted without recursion when the
                        // component's isRequired() is true; otherwise it is left in nextValue for
                        // the next component.
                        if (nextValue.d()) {
                            if (definition.isRequired()) {
                                // a null element is accepted by this component
                            } else {
                                // keep the nextValue available and stop
                                // matching this elements model component
                                break;
                            }
                        } else {
                            // On the last component of a closed sequence the failures are reported
                            // and do not end the match: the element is consumed, but the decrement
                            // cancels the increment below so it does not count. A single failing
                            // element against a last component with min 1 therefore also yields a
                            // min_occurs violation.
                            if (i == definitions.size() - 1 && !type.isOpenElements()) {
                                // only show the violation on the last
                                // constraint
                                localViolations = violations;
                            }
                            
                            if (!validateComponent(
                                    definition.getPath(),
                                    nextValue,
                                    deep,
                                    nextDataPath,
                                    nextSchemaPath,
                                    localViolations
                            )) {
                                if (i == definitions.size() - 1 && !type.isOpenElements()) {
                                    // we don't return false, but adjust the occurrences
                                    // to count this element as not occurring
                                    
                                    valid = false;
                                    occurrences--;

                                } else {
                                    // stop matching this elements model component without
                                    // mutating the nextValue
                                    break;
                                }
                            }
                        }
                        
                        // user validator
                        if (!optimizeUserValidators && userValidator != null) {
                            // Each consumed element is passed to the user validator, including
                            // elements for which d() is true and elements that just failed the
                            // last component.
                            int baseViolations = 0;
                            if (violations != null) {
                              baseViolations = violations.size();
                            }
                            if (!userValidator.validateField(definition, nextValue, nextDataPath, nextSchemaPath, violations, this)) {
                                if (violations == null) {
                                    return false;
                                }
                                if (violations.size() == baseViolations) {
                                    violations.add(new Violation(nextDataPath, nextValue, nextSchemaPath.child("user_type_validator"), null, null));
                                }
                                valid = false;
                            }
                        }

                        // Clearing nextValue marks the element consumed so the next pass reads a
                        // new one.
                        nextValue = null;
                        occurrences++;
                    }
                    
                    // A shortfall ends matching of all later components; any remaining elements go
                    // to the leftover loop. If the sequence was empty, nextDataPath is still null
                    // and the Violation stores the text "null path".
                    if (occurrences < minOccurs) {
                        if (violations == null) {
                            return false;
                        } 
                        valid = false;
                        violations.add(new Violation(
                                nextDataPath,
                                value,
                                nextSchemaPath.child("min_occurs"),
                                minOccurs,
                                occurrences
                        ));
                        break elementLoop;
                    }
                }

                TypeReference openContentType = type.getOpenContentType();
                int openContentMaxOccurs = type.getOpenContentMaxOccursValue();
                
                int openContentIndex = 0;
                
                // Handles every element no component consumed, starting with any held in
                // nextValue. In a closed sequence each one is reported and consumed. In an open
                // one they are counted against openContentMaxOccurs: with a limit of 2, the third
                // leftover gives openContentIndex 3 and a violation whose actual is the whole
                // sequence size; that, or an open content type failure, stops the loop.
                while (true) {
                    if (nextValue == null && iterator.hasNext()) {
                        nextValue = iterator.next();
                        nextDataPath = dataPath.append(index++);
                    }
                    if (nextValue == null) {
                        break;
                    }
                    if (!type.isOpenElements()) {
                        if (violations == null) {
                            return false;
                        } 
                        valid = false;
                        violations.add(new Violation(
                                nextDataPath,
                                nextValue,
                                schemaPath.child("open_elements"),
                                type.isOpenElements(),
                                null
                        ));
                        nextValue = null;
                    } else {
                        openContentIndex++;
                        if (openContentIndex > openContentMaxOccurs) {
                            if (violations == null) {
                                return false;
                            } 
                            valid = false;
                            violations.add(new Violation(
                                    nextDataPath,
                                    nextValue,
                                    schemaPath.child("open_content_max_occurs"),
                                    openContentMaxOccurs,
                                    ((IonSequence)value).size()
                            ));
                            break;
                        } 
                        if (openContentType != null) {
                            Path2 nextSchemaPath = schemaPath.child("open_content_type");
                            if (!validateComponent(openContentType, nextValue, deep, nextDataPath, nextSchemaPath, violations)) {
                                if (violations == null) {
                                    return false;
                                } 
                                valid = false;
                                break;
                            }
                        } 
                        nextValue = null;
                    }
                }
            }
            
            // Runs over every element, even when the element walk was skipped. Each element is
            // tested against the invalid types with a null list; the first match is reported, and
            // scanning stops once 10 elements have been reported.
            if (!Values.isNullOrEmpty(type.getInvalidElements())) {
                int invalidViolationCount = 0; 
                index = 0;
                for (Iterator<IonValue> i = ((IonSequence)value).iterator(); i.hasNext(); ) {
                    IonValue element = i.next();
                    Path3 elementDataPath = dataPath.append(index++);
                    
                    int invalidIndex = 0;
                    for (TypeReference invalid : type.getInvalidElements()) {
                        Path2 elementSchemaPath = schemaPath.child("invalid_elements").child(invalidIndex++);
                        if (validateComponent(invalid, element, deep, elementDataPath, elementSchemaPath, null)) {
                            if (violations == null) {
                                return false;
                            }
                            valid = false;
                            violations.add(new Violation(
                                    elementDataPath,
                                    element,
                                    elementSchemaPath,
                                    invalid.resolveRef(),
                                    null
                            ));
                            invalidViolationCount++;
                            break;
                        }
                    }

                    if (invalidViolationCount >= 10) {
                        break;
                    }
                }
            }
        }

        // values
        if (type.getValues() != null) {
            // The listed values restrict the value only when the type is not open; a match means
            // Equivalence.b returns true for some listed value.
            if (!type.isOpenValues()) {
                boolean found = false;
                for (IonValue constraintValue : type.getValues()) {
                    if (Equivalence.b(value, constraintValue)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    if (violations == null) {
                        return false;
                    }
                    valid = false;
                    violations.add(new Violation(
                            dataPath,
                            value,
                            schemaPath.child("values"),
                            type.getValues(),
                            null
                    ));
                }
            }
        }

        // invalid_values
        if (type.getInvalidValues() != null) {
            // The first listed invalid value that matches is reported, with its index in the
            // schema path; the rest are not checked.
            int invalidViolationIndex = 0; 
            
            for (IonValue constraintValue : type.getInvalidValues()) {
                Path2 nextSchemaPath = schemaPath.child("invalid_values").child(invalidViolationIndex++);
                if (Equivalence.b(value, constraintValue)) {
                    if (violations == null) {
                        return false;
                    }
                    valid = false;
                    violations.add(new Violation(
                            dataPath,
                            value,
                            nextSchemaPath,
                            constraintValue,
                            null
                    ));
                    break;
                }
            }
        }
        
        // annotations
        if (type.getAnnotations2() != null && !type.isOpenAnnotations()) {
            // Each annotation outside the allowed set is reported at its own annotation index in
            // the data path; prefixed union-selector annotations are checked like any other.
            Set<String> annotations = new HashSet<>(type.getAnnotations2());
            String[] anns = value.w();
            if (anns != null) {
                for (int i = 0; i < anns.length; i++) {
                    String annotation = anns[i];
                    if (!annotations.contains(annotation)) {
                        if (violations == null) {
                            return false;
                        }
                        valid = false;
                        violations.add(new Violation(
                                dataPath.appendAnnotation(i),
                                value,
                                schemaPath.child("annotations"),
                                type.getAnnotations2(),
                                annotation
                        ));
                    }
                }
            }
        }

        // invalid_annotations
        if (type.getInvalidAnnotations() != null) {
            // Each annotation from value.w() found in the forbidden set is reported, not just the
            // first.
            Set<String> annotations = new HashSet<>(type.getInvalidAnnotations());
            String[] anns = value.w();
            if (anns != null) {
                for (int i = 0; i < anns.length; i++) {
                    String annotation = anns[i];
                    if (annotations.contains(annotation)) {
                        if (violations == null) {
                            return false;
                        }
                        valid = false;
                        violations.add(new Violation(
                                dataPath.appendAnnotation(i),
                                value,
                                schemaPath.child("invalid_annotations"),
                                annotation,
                                null
                        ));
                    }
                }
            }
        }
        
        // min_value
        if (type.getMinValue() != null) {
            // The inclusive bound fails only below the limit; the exclusive bound below also fails
            // at equality, so with min_value_exclusive 5 the value 5 compares as 0 and is
            // rejected.
            if (Values.compareValues(value, type.getMinValue()) < 0) {
                if (violations == null) {
                    return false;
                }
                valid = false;
                violations.add(new Violation(
                        dataPath,
                        value,
                        schemaPath.child("min_value"),
                        type.getMinValue(),
                        null
                ));
            }
        }
        
        // min_value_exclusive
        if (type.getMinValueExclusive() != null) {
            if (Values.compareValues(value, type.getMinValueExclusive()) <= 0) {
                if (violations == null) {
                    return false;
                }
                valid = false;
                violations.add(new Violation(
                        dataPath,
                        value,
                        schemaPath.child("min_value_exclusive"),
                        type.getMinValueExclusive(),
                        null
                ));
            }
        }
        
        // max_value
        if (type.getMaxValue() != null) {
            if (Values.compareValues(value, type.getMaxValue()) > 0) {
                if (violations == null) {
                    return false;
                }
                valid = false;
                violations.add(new Violation(
                        dataPath,
                        value,
                        schemaPath.child("max_value"),
                        type.getMaxValue(),
                        null
                ));
            }
        }
        
        // max_value_exclusive
        if (type.getMaxValueExclusive() != null) {
            if (Values.compareValues(value, type.getMaxValueExclusive()) >= 0) {
                if (violations == null) {
                    return false;
                }
                valid = false;
                violations.add(new Violation(
                        dataPath,
                        value,
                        schemaPath.child("max_value_exclusive"),
                        type.getMaxValueExclusive(),
                        null
                ));
            }
        }
        
        // min_length/max_length
        if (type.getMinLength() != null || type.getMaxLength() != null) {
            // A length of -1 marks a kind that has none, and then both length checks are skipped.
            // Strings and symbols count Unicode code points, so one character outside the Basic
            // Multilingual Plane counts 1 although it is two Java chars; containers count their
            // children.
            long length = -1;
            switch (value.p()) {
                case STRUCT:
                case LIST:
                case SEXP:
                    length = ((IonContainer)value).size();
                    break;
                case STRING:
                case SYMBOL:
                    String text = ((IonText)value).a();
                    // length is the number of unicode codepoints
                    length = text.codePointCount(0, text.length());
                    break;
                case BLOB:
                case CLOB:
                    length = ((IonLob)value).h();
                    break;
            }
            if (length != -1) {
                if (length < type.getMinLengthValue()) {
                    if (violations == null) {
                        return false;
                    }
                    valid = false;
                    violations.add(new Violation(
                            dataPath,
                            value,
                            schemaPath.child("min_length"),
                            type.getMinLengthValue(),
                            length
                    ));
                }
                
                if (length > type.getMaxLengthValue()) {
                    if (violations == null) {
                        return false;
                    }
                    valid = false;
                    violations.add(new Violation(
                            dataPath,
                            value,
                            schemaPath.child("max_length"),
                            type.getMaxLengthValue(),
                            length
                    ));
                }
            }
        }

        // min_utf8_byte_length/max_utf8_byte_length
        if (type.getMinUtf8ByteLength() != null || type.getMaxUtf8ByteLength() != null) {
            // Counts encoded UTF-8 bytes instead of code points: "é" is length 1 above but 2 here.
            // Java platforms always provide UTF-8, so the catch is not reached in practice; if it
            // were, length would stay -1 and the checks would be skipped.
            long length = -1;
            switch (value.p()) {
                case STRING:
                case SYMBOL:
                    String text = ((IonText)value).a();
                    try {
                        length = text.getBytes("UTF-8").length;
                    } catch (UnsupportedEncodingException e) {
                    }
                    break;
            }
            if (length != -1) {
                if (length < type.getMinUtf8ByteLengthValue()) {
                    if (violations == null) {
                        return false;
                    }
                    valid = false;
                    violations.add(new Violation(
                            dataPath,
                            value,
                            schemaPath.child("min_utf8_byte_length"),
                            type.getMinUtf8ByteLengthValue(),
                            length
                    ));
                }
                
                if (length > type.getMaxUtf8ByteLengthValue()) {
                    if (violations == null) {
                        return false;
                    }
                    valid = false;
                    violations.add(new Violation(
                            dataPath,
                            value,
                            schemaPath.child("max_utf8_byte_length"),
                            type.getMaxUtf8ByteLengthValue(),
                            length
                    ));
                }
            }
        }

        // Only decimals are checked, and a value comparing equal to zero keeps precision at -1 and
        // skips both precision checks. For example 123.45 has precision 5.
        if (type.getMinPrecision() != null || type.getMaxPrecision() != null) {
            int precision = -1;
            switch (value.p()) {
                case DECIMAL:
                    Decimal decimal = ((IonDecimal)value).g();
                    if (decimal.compareTo(BigDecimal.ZERO) != 0) {
                        precision = decimal.precision();
                    }
                    break;
            }
            
            if (precision != -1) {
                if (precision < type.getMinPrecisionValue()) {
                    if (violations == null) {
                        return false;
                    }
                    valid = false;
                    violations.add(new Violation(
                            dataPath,
                            value,
                            schemaPath.child("min_precision"),
                            type.getMinPrecisionValue(),
                            precision
                    ));
                }
                
                if (precision > type.getMaxPrecisionValue()) {
                    if (violations == null) {
                        return false;
                    }
                    valid = false;
                    violations.add(new Violation(
                            dataPath,
                            value,
                            schemaPath.child("max_precision"),
                            type.getMaxPrecisionValue(),
                            precision
                    ));
                }
            }
        }
        

        // Scale follows BigDecimal: 1.50 has scale 2 and 1E+3 has scale -3. Unlike precision, zero
        // is not exempt.
        if (type.getMinScale() != null || type.getMaxScale() != null) {
            Integer scale = null;
            switch (value.p()) {
                case DECIMAL:
                    scale = ((IonDecimal)value).g().scale();
                    break;
            }
            
            if (scale != null) {
                if (scale < type.getMinScaleValue()) {
                    if (violations == null) {
                        return false;
                    }
                    valid = false;
                    violations.add(new Violation(
                            dataPath,
                            value,
                            schemaPath.child("min_scale"),
                            type.getMinScaleValue(),
                            scale
                    ));
                }
                
                if (scale > type.getMaxScaleValue()) {
                    if (violations == null) {
                        return false;
                    }
                    valid = false;
                    violations.add(new Violation(
                            dataPath,
                            value,
                            schemaPath.child("max_scale"),
                            type.getMaxScaleValue(),
                            scale
                    ));
                }
            }
        }
        
        if (type.getConstraint() != null) {
            // A null result from the evaluator counts as failure, the same as false.
            Boolean result = constraintEvaluator.test(type.getConstraint(), value);
            if (result == null || !result) {
                if (violations == null) {
                    return false;
                }
                valid = false;
                violations.add(new Violation(
                        dataPath,
                        value,
                        schemaPath.child("constraint"),
                        type.getConstraint(),
                        null
                ));
            }
        }

        // The value validator runs after every built-in check, including after earlier failures
        // when violations are being collected; a false result with nothing added gets one generic
        // violation.
        if (valueValidator != null) {
            int baseViolations = 0;
            if (violations != null) {
              baseViolations = violations.size();
            }
            if (!valueValidator.validate(type, 
                    value, 
                    dataPath, 
                    schemaPath, 
                    violations)) {
                
                if (violations == null) {
                    return false;
                } 
                if (violations.size() == baseViolations) {
                    violations.add(new Violation(dataPath, value, schemaPath.child("user_type_validator"), null, null));
                }
                valid = false;
            }
        }
        // The user validator's type check runs last, only for values that did not return in the
        // d() branch above.
        if (userValidator != null) {
            int baseViolations = 0;
            if (violations != null) {
              baseViolations = violations.size();
            }
            if (!userValidator.validateType(type, value, dataPath, schemaPath, violations, this)) {
                if (violations == null) {
                    return false;
                } 
                if (violations.size() == baseViolations) {
                    violations.add(new Violation(dataPath, value, schemaPath.child("user_type_validator"), null, null));
                }
                valid = false;
            }
        }
        
        return valid;
    }
    
    /**
     * References are resolved on every call; nothing is cached here despite the parameter name.
     */
    private boolean validateComponent(
            TypeReference cache,
            IonValue value,
            boolean deep,
            Path3 dataPath,
            Path2 schemaPath,
            List<Violation> violations
    ) {
        return validateInternal(
                cache.resolveRef(),
                value,
                deep,
                dataPath,
                schemaPath,
                violations 
        );
    }
    
    /**
     * Set once per instance and shared by all recursive calls; valueValidator and userValidator
     * may be null, and every use checks for that.
     */
    private final ValueValidator valueValidator;
    private final UserValidator userValidator;
    private final PathEvaluator constraintEvaluator;
    
    private TypeValidator(
            ValueValidator valueValidator,
            UserValidator userValidator,
            PathEvaluator constraintEvaluator
    ) {
        this.valueValidator = valueValidator;
        this.userValidator = userValidator;
        // A null evaluator is replaced, so constraintEvaluator is never null when constraints are
        // tested.
        if (constraintEvaluator == null) {
            this.constraintEvaluator = Values.builder;
        } else {
            this.constraintEvaluator = constraintEvaluator;
        }
    }
    
    /**
     * One failed constraint: the data path, the offending value, the schema path of the rule, and
     * expected and actual values whose meaning depends on the rule; for min_occurs they are the
     * minimum and the count found.
     */
    public static class Violation {
        public final Path3 path;
        public final IonValue value;
        public final Path2 constraint;
        public final Object expected;
        public final Object actual;

        public Violation(
                Path3 path,
                IonValue value,
                Path2 constraint,
                Object expected,
                Object actual
        ) {
            super();

            this.path = path;
            this.value = value;
            this.constraint = constraint;
            this.expected = expected;
            this.actual = actual;
            
            // The constraint must be non-null since asText is called on it; a null path is only
            // given placeholder text.
            if (path != null) {
                pathText = path.toString();
            } else {
                pathText = "null path";
            }
            constraintName = constraint.asText();
        }

        /**
         * Kept alongside path and constraint, derived from them by the main constructor.
         */
        @Deprecated
        public final String pathText;
        @Deprecated
        public final String constraintName;
        
        /**
         * Parses the path text into a Path3 and places the constraint name as one child of
         * Path2.ROOT; expected and actual stay null.
         */
        @Deprecated
        public Violation(
                String pathText,
                String constraint,
                IonValue value
        ) {
            super();

            this.path = pathText == null? null : new Path3(pathText);
            this.value = value;
            this.constraint = Path2.ROOT.child(constraint);
            this.expected = null;
            this.actual = null;

            this.pathText = pathText;
            this.constraintName = constraint;
        }
        
        @Override
        public String toString() {
            return this.path + " " + this.value + " " + constraint + " " + expected + " " + actual;
        }

    }
    
    /**
     * validateType is called once per value that reaches the end of validateInternal;
     * validateField is called per struct field value or sequence element. A false return with no
     * violation added leads the caller to add a generic one. The validator receives this
     * TypeValidator so it can recurse.
     */
    public static interface UserValidator {
        boolean validateType(
                SchemaType type,
                IonValue instance,
                Path3 dataPath,
                Path2 typePath,
                List<Violation> violations,
                TypeValidator validator
                
        );
        
        boolean validateField(
                Component component,
                IonValue instance,
                Path3 dataPath,
                Path2 fieldPath,
                List<Violation> violations,
                TypeValidator validator
        );
    }

    /**
     * Consulted after the built-in checks and before the user validator, with no access to the
     * calling TypeValidator.
     */
    public static interface ValueValidator {
        boolean validate(
                SchemaType type,
                IonValue instance,
                Path3 dataPath,
                Path2 typePath,
                List<Violation> violations
        );
    }

    // Marker: user validators of this kind are also invoked for null values
    public static interface TypeUserValidator extends UserValidator {
    }
    
    /**
     * Both methods return true, so using it never adds failures or violations.
     */
    public static class AcceptAllValidator implements UserValidator {

        @Override
        public boolean validateType(
                SchemaType type, 
                IonValue instance,
                Path3 dataPath, 
                Path2 typePath, 
                List<Violation> violations,
                TypeValidator validator 
        ) {
            return true;
        }

        @Override
        public boolean validateField(
                Component component, 
                IonValue instance,
                Path3 dataPath,
                Path2 fieldPath, 
                List<Violation> violations,
                TypeValidator validator 
        ) {
            return true;
        }

    }
    
}
