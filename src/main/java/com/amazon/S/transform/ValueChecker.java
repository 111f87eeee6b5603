/*
 * Checks an Ion value against a schema type and appends an Issue for each violation rather than
 * stopping at the first. The public entry points resolve the type and start a recursive visit with
 * a fresh instance path and a schema location. The visit dispatches on any, nothing, union and
 * intersection types and walks struct fields and sequence elements. It finishes with checkValues
 * for allowed values and annotations. Each Issue pairs where the problem sits in the value with
 * where the violated rule sits in the type definition. The single shared instance holds no state,
 * and all results go into the caller's list.
 */
package com.amazon.S.transform;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Component;
import com.amazon.schema.Path2;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Path3;
import com.amazon.schema.Values;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Verifies that an {@link IonValue} adheres to the constraints declared by a
 * given {@link SchemaType}.
 */
public class ValueChecker
{
    /**
     * Singleton instance.
     */
    private static final ValueChecker instance = new ValueChecker();

    /**
     * Retrieves an instance of {@link ValueChecker}.
     */
    public static ValueChecker getInstance()
    {
        return instance;
    }

    /**
     * Collects a list of issues found in a given value.
     *
     * @param type         the type definition
     * @param value        the value to check
     * @param recurse      true if the value should be checked recursively
     * @param issues       the list in which to collect issues
     */
    public void collectIssues(SchemaType type,
                              IonValue   value,
                              boolean    recurse,
                              List<Issue> issues)
    {
        // Both start at the root: path grows with the value's field names and indexes, location
        // with the schema parts visited.
        Path3  path  = new Path3();
        Path2 location = Path2.of(type);
        visit(type.getResolved(), value, recurse, path, location, issues);
    }


    public void collectIssuesFor(TypeReference ref,
                                 IonValue value,
                                 boolean recurse,
                                 List<ValueChecker.Issue> issues)
    {
        // Same walk as collectIssues, but the type comes from a reference and the location is
        // rooted at that reference.
        visit(ref.resolveCached().resolveRef(), value, recurse, new Path3(), Path2.of(ref), issues);
    }

    private void visit(SchemaType     aType,
                       IonValue       value,
                       boolean        recurse,
                       Path3      path,
                       Path2 location,
                       List<Issue>    issues)
    {
        // The validator only decides which union alternatives, intersection members and sequence
        // components a value matches; issues are recorded only by this class's methods.
        TypeValidator typeValidator = TypeValidator.defaultInstance();

        if (aType.isAny())
        {
            checkValues(aType, value, path, location, issues);

            // only value constraints apply here
            return;
        }
        else if (aType.isNothing()) {
            return;
        }
        else if (aType.isUnion())
        {
            // Only the first alternative the validator accepts is visited, with its location
            // tagged union plus its index; e.g. for alternatives [int, string] where only string
            // accepts "a", index 1 is used. If no alternative matches, no issue is added and value
            // constraints are not checked.
            int i = 0;
            for (TypeReference altRef : aType.getUnionTypes())
            {
                Path2 altLocation = location.child("union").child(i++);

                if (typeValidator.validate(altRef, value, true))
                {
                    visitRef(altRef, value, recurse, path, altLocation, issues);
                    checkValues(aType, value, path, location, issues);
                    break;
                }
            }

            return;
        }
        else if (aType.isIntersection())
        {
            int i = 0;
            boolean anyValid = false;
            // This loop visits every member that validates. If none validates, nothing is
            // reported.
            for (TypeReference allRef : aType.getIntersectionTypes())
            {
                // Each member's location is tagged intersection plus its position in declaration
                // order, counted whether or not that member validates.
                Path2 allLocation = location.child("intersection").child(i++);

                if (typeValidator.validate(allRef, value, true))
                {
                    visitRef(allRef, value, recurse, path, allLocation, issues);
                    anyValid = true;
                }
            }

            if (anyValid)
            {
                checkValues(aType, value, path, location, issues);
            }

            return;
        }

        if (value.d())
        {
            // null values are not checked any further
            return;
        }

        // Returning here also skips checkValues, so a value whose Ion type differs from the
        // declared one gets no value or annotation issues from this type.
        if (value.p() != aType.getIonType())
        {
            // type mismatch
            return;
        }

        if (aType.getIonType() == IonType.STRUCT)
        {
            // Field components are looked up by name, while the value's fields are visited in the
            // value's own order, so a repeated field name is checked once per occurrence.
            Map<String, Component> defs = TypeHelpers.indexProperties(aType.getFields());

            for (IonValue child : ((IonStruct) value))
            {
                String name = child.r();
                Path3 namePath = path.append(name);
                Component def = defs.get(name);

                if (def == null)
                {
                    // Unknown fields are tolerated in open structs; in a closed struct each one is
                    // reported at the fields location, whether or not recurse is set.
                    if (aType.isClosedStruct())
                    {
                        issues.add(new Issue(namePath,
                                             child,
                                             location.child("fields")));
                    }
                }
                else if (recurse)
                {
                    Path2 defLocation = location.child("fields").child((Object) name);
                    visitRef(def.getPath(), child, recurse, namePath, defLocation, issues);
                }
            }
        }

        if (aType.getIonType() == IonType.LIST || aType.getIonType() == IonType.SEXP)
        {
            List<Component> defs = aType.getElements();

            if (aType.getElement() != null)
            {
                // A single element type takes precedence over the elements list and is applied as
                // one component.
                defs = Collections.singletonList(TypeHelpers.propertyOfType(aType.getElement()));
            }

            if (defs == null || defs.isEmpty())
            {
                // With no element constraints, a single ANY component stands in so the loop below
                // still has one component to match against.
                defs = Collections.singletonList(Component.ANY);
            }

            // index counts value elements for the instance path; position counts components for
            // the schema location.
            int         index = 0;
            int         position = 0;
            Iterator<IonValue> elements = ((com.amazon.ion.IonSequence) value).iterator();
            // Holds an element that has been read but not yet consumed, so an element rejected by
            // one component is offered to the next one.
            IonValue           element  = null;
            Path3          elementPath = null;

            for (Component def : defs)
            {
                Path2 defLocation = aType.getElement() != null ? location.child("element") : location.child("elements").child(position++);
                int max = def.getMaxOccursValue();

                // Each component greedily consumes up to its max occurrences in order. E.g.
                // components [int max 2, string max 1] against [1, "a", "b"]: int takes 1, rejects
                // "a" and breaks, string takes "a", and "b" is left over for the closed-sequence
                // check.
                for (int i = 0; i < max; i++)
                {
                    if (element == null)
                    {
                        if (elements.hasNext())
                        {
                            element = elements.next();
                            elementPath = path.append(index++);
                        }
                        else
                        {
                            break;
                        }
                    }

                    // When element.d() holds, the validator is not consulted; the component
                    // accepts the element only if it is nullable, otherwise the element is kept
                    // for the next component.
                    if (element.d())
                    {
                        if (!def.isNullable())
                        {
                            break;
                        }
                    }
                    else if (!typeValidator.validate(def.getPath(), element, true))
                    {
                        break;
                    }

                    if (recurse)
                    {
                        visitRef(def.getPath(), element, recurse, elementPath, defLocation, issues);
                    }

                    // Clearing marks the element as consumed so the next iteration reads a fresh
                    // one.
                    element = null;
                }
            }

            Path2 defLocation = aType.getElement() != null ? location.child("element") : location.child("elements");

            // In a closed sequence, each element that no component consumed, including one still
            // pending from the loop above, becomes an issue at the element or elements location.
            if (aType.isClosedSequence())
            {
                while (true)
                {
                    if (element == null)
                    {
                        if (elements.hasNext())
                        {
                            element = elements.next();
                            elementPath = path.append(index++);
                        }
                        else break;
                    }

                    issues.add(new Issue(elementPath, element, defLocation));
                    element = null;
                }
            }
        }

        // Reached for structs, sequences and all other Ion types once the structural checks are
        // done.
        checkValues(aType, value, path, location, issues);
    }

    private void checkValues(SchemaType     aType,
                             IonValue       value,
                             Path3      path,
                             Path2 location,
                             List<Issue>    issues)
    {
        // Allowed values are searched until Equivalence.b accepts one; if none does, one issue is
        // added for the whole value at the values location.
        if (aType.getValues() != null && aType.isValuesEnforced())
        {
            boolean found = false;

            for (IonValue allowed : aType.getValues())
            {
                if (com.amazon.ion.util.Equivalence.b(value, allowed))
                {
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                issues.add(new Issue(path, value, location.child("values")));
            }
        }

        if (aType.getAnnotations2() != null && aType.isAnnotationsEnforced())
        {
            // Each annotation from value.w() that is missing from the allowed set gets its own
            // issue. The issue has a path to that annotation's position, a value built from the
            // annotation text by Values.factory.f, and the annotations location. When value.w() is
            // null, nothing is checked.
            Set<String> allowed = new HashSet<>(aType.getAnnotations2());
            String[]      found = value.w();

            if (found != null)
            {
                for (int i = 0; i < found.length; i++)
                {
                    String declare = found[i];
                    if (!allowed.contains(declare))
                    {
                        issues.add(new Issue(path.appendAnnotation(i),
                                             Values.factory.f(declare),
                                             location.child("annotations")));
                    }
                }
            }
        }
    }

    private void visitMember(Component     member,
                             IonValue     value,
                             boolean      recurse,
                             Path3     path,
                             Path2 location,
                             List<Issue>   issues)
    {
        visitRef(member.getPath(), value, recurse, path, location, issues);
    }

    private void visitRef(TypeReference   ref,
                          IonValue      value,
                          boolean       recurse,
                          Path3      path,
                          Path2 location,
                          List<Issue>    issues)
    {
        // The reference is resolved on each visit, and the walk continues with the same path,
        // location and issue list.
        visit(ref.resolveRef(), value, recurse, path, location, issues);
    }

    /**
     * Represents a given issue. Includes a path that defines where the issue was
     * found, the value at that path, and a location, which describes the
     * structural location of the issue in the type definition.
     */
    public static class Issue
    {
        public final Path3      path;
        public final IonValue       value;
        public final Path2 location;

        public Issue(Path3 path, IonValue value, Path2 location)
        {
            this.path     = path;
            this.value    = value;
            this.location = location;
        }

        @Override
        public String toString()
        {
            // Fields are joined with single spaces, path first.
            return path + " " + value + " " + location;
        }
    }
    /**
     * Singleton; use {@link #getInstance()}.
     */
    private ValueChecker() {}
}
