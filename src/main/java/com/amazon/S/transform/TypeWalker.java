package com.amazon.S.transform;

import com.amazon.schema.Component;
import com.amazon.schema.Path2;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeReference;
import com.amazon.ion.IonType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A type walker provides a convenient way to "walk" a type definition and visit its components along with
 * other useful information.
 *
 * Each reached type is handed to a {@code TypeWalker.Visitor} together with the component it was reached through
 * (if any), its path from the root type and the types currently being visited. Cycles are detected and not followed.
 */
public class TypeWalker {

    /**
     * Called for each reached type; returning false stops the walk below that type.
     */
    public static interface Visitor {
        /**
         * cycle is true when the type is already on the current path, or, with hypothetical cycles
         * on, anywhere earlier in the walk.
         */
        boolean accept(Component component, SchemaType type, Path2 path, List<SchemaType> visited, boolean cycle);
    }

    /**
     * The visitor is what we delegate to for each visited type.
     */
    public final Visitor visitor;

    public TypeWalker(Visitor visitor) {
        this.visitor = visitor;
    }

    /**
     * Walks the provided root type and notifies the {@code TypeWalker.Visitor} each time a type is
     * reached.
     *
     * @param type The root type to start walking.
     * @param enableHypotheticalCycle If set, a type that was already visited anywhere in the walk is treated as a
     *                                cycle, not only a type that is still being visited.
     */
    public void walk(SchemaType type, boolean enableHypotheticalCycle) {

        // the path handed to the visitor starts at the root type
        Path2 path = Path2.of(type);

        // we use the identity set to keep track of cycles along the way
        Set<SchemaType> identity = new HashSet<>();

        visit(null, type, enableHypotheticalCycle, identity, path, new ArrayList<>());
    }

    private void visit(Component component, SchemaType type, boolean enableHypotheticalCycle, Set<SchemaType> identity, Path2 path, List<SchemaType> visited) {
        // The type is pushed before the checks so the visitor sees it as the last entry; the
        // finally block pops it on every exit.
        visited.add(type);
        try {
            // check to see if we're encountering this type for the first time, or it's in a cycle
            boolean innermost = visited.indexOf(type) != visited.size() - 1;
            boolean cycleWithoutHypothetical = identity.contains(type);
            // && binds tighter than ||, so this is innermost || (seen before &&
            // enableHypotheticalCycle).
            boolean cycle = innermost || cycleWithoutHypothetical && enableHypotheticalCycle;

            // and add it to the identity in case we encounter it again
            identity.add(type);

            // dispatch to the visitor to see if we want to continue
            if (!visitor.accept(component, type, path, visited, cycle)) {
                return;
            }

            // don't continue if we're in a cycle
            if (cycle) {
                // The visitor is still told about a cycle, but its members are never followed,
                // which keeps recursive types from looping forever.
                return;
            }

            // descend into the members of unions, intersections, structs, lists and sexps
            if (type.isUnion()) {
                // A union or intersection with a base type walks only the base and ignores its
                // listed members.
                if (type.getBase() != null) {
                    visitType(type.getBase(), enableHypotheticalCycle, identity, path.child("base"), visited);
                } else {
                    int x = 0;
                    for (TypeReference ref : type.getUnionMembers()) {
                        // Members get indexed paths such as union/0, union/1 in declaration order.
                        visitType(ref, enableHypotheticalCycle, identity, path.child("union").child(x++), visited);
                    }
                }
            } else if (type.isIntersection()) {
                if (type.getBase() != null) {
                    visitType(type.getBase(), enableHypotheticalCycle, identity, path.child("base"), visited);
                } else {
                    int x = 0;
                    for (TypeReference ref : type.getIntersectionMembers()) {
                        visitType(ref, enableHypotheticalCycle, identity, path.child("intersection").child(x++), visited);
                    }
                }
            } else if (type.isAny()) {
                return;
            } else if (type.isVoid()) {
                return;
            } else if (type.isScalar()) {
                return;
            } else {
                if (type.getIonType() == IonType.STRUCT) {
                    List<Component> allComponents = new ArrayList<>();
                    // Components are gathered from all children of the struct, so a field defined
                    // in several children is visited once per definition.
                    for (SchemaType child : type.getChildren()) {
                        if (child.getComponents() != null) {
                            allComponents.addAll(child.getComponents());
                        }
                    }
                    for (Component p : allComponents) {
                        String name = p.getName();
                        visitProperty(p, enableHypotheticalCycle, identity, path.child("fields").child(name), visited);
                    }
                }
                if (type.getIonType() == IonType.LIST || type.getIonType() == IonType.SEXP) {
                    boolean sparse = false;
                    List<Component> allElementComponents = new ArrayList<>();
                    TypeReference elementType = null;
                    for (SchemaType child : type.getChildren()) {
                        // The last child wins: a later element type discards earlier element
                        // components, and later element components discard an earlier element
                        // type.
                        if (child.getElement() != null) {
                            elementType = child.getElement();
                            allElementComponents.clear();
                        }
                        if (child.getElementComponents() != null) {
                            allElementComponents.addAll(child.getElementComponents());
                            elementType = null;
                        }
                    }
                    // a single element type describes every element, so its path is not indexed
                    if (elementType != null) {
                        allElementComponents.add(TypeHelpers.propertyOfType(elementType));
                        sparse = true;
                    }
                    int x = 0;
                    for (Component p : allElementComponents) {
                        Path2 elementPath = sparse ? path.child("element") : path.child("elements").child(x++);
                        TypeReference ir = p.getPath();
                        // With a single element type no component is passed to the visitor, since
                        // the synthesized one does not exist in the schema.
                        visit(sparse ? null : p, ir.resolveRef(), enableHypotheticalCycle, identity, elementPath, visited);
                    }
                }
            }
        } finally {
            visited.remove(visited.size() - 1);
        }
    }

    private void visitProperty(Component p, boolean enableHypotheticalCycle, Set<SchemaType> identity, Path2 path, List<SchemaType> visited) {
        visit(p, p.getPath().resolveRef(), enableHypotheticalCycle, identity, path, visited);
    }

    private void visitType(TypeReference tr, boolean enableHypotheticalCycle, Set<SchemaType> identity, Path2 path, List<SchemaType> visited) {
        visit(null, tr.resolveRef(), enableHypotheticalCycle, identity, path, visited);
    }
}
