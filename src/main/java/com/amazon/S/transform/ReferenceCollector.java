/*
 * Gathers the definitions reachable from a starting definition into a caller-supplied map keyed by
 * versioned name. collect dispatches on the runtime class, and each visit overload follows the
 * references its node holds: type hierarchy and members, operation inputs, outputs and steps, rule
 * ends, package imports, transform steps and metadata, relationship ends and ER document entries.
 * The map is also the visited set, because claim fills it before a node's children are walked, so
 * shared and cyclic references are walked once. Nodes reached through an already bound reference
 * in an ER document are walked without being recorded themselves.
 */
package com.amazon.S.transform;

import com.amazon.schema.Bridge;
import com.amazon.schema.Cardinality;
import com.amazon.schema.CompositeTransform;
import com.amazon.schema.Component;
import com.amazon.schema.DeclarativeTransform;
import com.amazon.schema.Definition;
import com.amazon.schema.ERDocument;
import com.amazon.schema.IonPathTransform;
import com.amazon.schema.NativeTransform;
import com.amazon.schema.Operation;
import com.amazon.schema.PackageDefinition;
import com.amazon.schema.Reference;
import com.amazon.schema.Relationship;
import com.amazon.schema.RelationshipEnd;
import com.amazon.schema.RelationshipReference;
import com.amazon.schema.Rule;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TableKeys;
import com.amazon.schema.TableTransform;
import com.amazon.schema.Transform;
import com.amazon.schema.TransformReference;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;

import java.util.Map;

/**
 * Keeps no per-traversal fields; all traversal state lives in the map each call receives, so the
 * one shared instance serves separate collections when given separate maps.
 */
public class ReferenceCollector {

    public static int limit = Integer.MAX_VALUE;

    private final static ReferenceCollector INSTANCE = new ReferenceCollector();

    public static ReferenceCollector getInstance() {
        return INSTANCE;
    }

    /**
     * Picks the overload from the runtime class in the order tested, so a definition matching
     * several of these types goes to the first matching branch; null and definitions of other
     * classes are ignored.
     */
    public void collect(
            final Definition definition,
            final Map<VersionedName, Definition> relatedDefs) {
        if (definition instanceof SchemaType) {
            visit((SchemaType) definition, relatedDefs);
        } else if (definition instanceof Operation) {
            visit((Operation) definition, relatedDefs);
        } else if (definition instanceof Rule) {
            visit((Rule) definition, relatedDefs);
        } else if (definition instanceof PackageDefinition) {
            visit((PackageDefinition) definition, relatedDefs);
        } else if (definition instanceof Transform) {
            visit((Transform) definition, relatedDefs);
        } else if (definition instanceof Relationship) {
            visit((Relationship) definition, relatedDefs);
        } else if (definition instanceof ERDocument) {
            visit((ERDocument) definition, relatedDefs);
        }
    }

    /**
     * The public entry for types always goes through claim, so a type already in the map is not
     * walked again.
     */
    public void visit(
            final SchemaType node,
            final Map<VersionedName, Definition> relatedDefs) {
        visit(node, false, relatedDefs);
    }

    /**
     * With expand true the node is walked but not recorded, which is how bound ER document
     * entities are handled; the types it references are still claimed, because each recursive call
     * below reaches the non-expanding entry.
     */
    private void visit(
            final SchemaType node,
            final boolean expand,
            final Map<VersionedName, Definition> relatedDefs) {
        if (node == null) return;
        // expanded nodes are walked without being claimed
        if (!expand && !claim(node, relatedDefs)) return;
        // Derived types are followed as well as base and super types, so the walk can move both up
        // and down a hierarchy; the map keeps it from looping.
        visit(node.getBaseType(), relatedDefs);
        visit(node.getSuperType(), relatedDefs);
        visit(node.getDerivedType(), relatedDefs);
        for (TypeReference reference : Values.nonNullList(node.getUnionTypes())) {
            visit(reference, relatedDefs);
        }
        for (TypeReference reference : Values.nonNullList(node.getIntersectionTypes())) {
            visit(reference, relatedDefs);
        }
        for (Component subComponent : Values.nonNullList(node.getComponents())) {
            visit(subComponent, relatedDefs);
        }
        visit(node.getRestType(), relatedDefs);
        for (Component fixedComponent : Values.nonNullList(node.getFixedComponents())) {
            visit(fixedComponent, relatedDefs);
        }
        for (TypeReference constraint : Values.nonNullList(node.getConstraintTypes())) {
            visit(constraint, relatedDefs);
        }
        visit(node.getValueType(), relatedDefs);
    }

    /**
     * A component is not recorded itself; only the type its reference points to is collected.
     */
    private void visit(
            final Component sub,
            final Map<VersionedName, Definition> dependencies) {
        if (sub == null) return;
        visit(sub.getPath(), dependencies);
    }

    /**
     * Records the operation, then follows its input, output and step type references, each
     * resolved like any other type reference.
     */
    public void visit(
            final Operation rpc,
            final Map<VersionedName, Definition> records) {
        if (!claim(rpc, records)) return;
        visit(rpc.getInput(), records);
        visit(rpc.getOutput(), records);
        for (TypeReference step : Values.nonNullList(rpc.getSteps())) {
            visit(step, records);
        }
    }

    public void visit(
            final Rule declaration,
            final Map<VersionedName, Definition> related) {
        if (!claim(declaration, related)) return;
        visit(declaration.getSource(), related);
        visit(declaration.getTarget(), related);
    }

    /**
     * Imports are resolved against the package's own scope and sent back through collect, so an
     * import may bring in any kind of definition; one that resolves to null is dropped by collect.
     */
    public void visit(final PackageDefinition pkg, final Map<VersionedName, Definition> records) {
        if (!claim(pkg, records)) return;
        for (VersionedName includeUrn : Values.nonNullList(pkg.getImports())) {
            Definition def = Definition.resolve(pkg.getScope(), includeUrn);
            collect(def, records);
        }
    }

    /**
     * Dispatches on the concrete transform class; the typed overloads also tolerate null because
     * claim returns false for it.
     */
    public void visit(final Transform transform, final Map<VersionedName, Definition> records) {
        if (transform == null) return;
        if (transform instanceof CompositeTransform) {
            visit((CompositeTransform) transform, records);
        } else if (transform instanceof DeclarativeTransform) {
            visit((DeclarativeTransform) transform, records);
        } else if (transform instanceof IonPathTransform) {
            visit((IonPathTransform) transform, records);
        } else if (transform instanceof NativeTransform){
            visit((NativeTransform) transform, records);
        } else if (transform instanceof TableTransform) {
            visit((TableTransform) transform, records);
        }
    }

    /**
     * Each step reference is resolved and re-dispatched, so nested composites are followed to any
     * depth, stopping at transforms already in the map.
     */
    public void visit(
            final CompositeTransform node,
            final Map<VersionedName, Definition> records) {
        if (!claim(node, records)) return;
        for (TransformReference transform : Values.nonNullList(node.getTransforms())) {
            visit(transform, records);
        }
    }

    /**
     * Follows the metadata transform of each bridge entry and the relationships named by both
     * filter lists; the table step lists add nothing to the map.
     */
    public void visit(
            final DeclarativeTransform node,
            final Map<VersionedName, Definition> records) {
        if (!claim(node, records)) return;
        for (Bridge entry : Values.nonNullList(node.getEntries())) {
            visit(entry, records);
        }
        for (TableKeys tableStep : Values.nonNullList(node.getLeftSteps())) {
            visit(tableStep, records);
        }
        for (TableKeys tableStep : Values.nonNullList(node.getRightSteps())) {
            visit(tableStep, records);
        }
        for (RelationshipReference left : Values.nonNullList(node.getLeftFilters())) {
            visit(left, records);
        }
        for (RelationshipReference right : Values.nonNullList(node.getRightFilters())) {
            visit(right, records);
        }
    }

    private void visit(
            final Bridge entry,
            final Map<VersionedName, Definition> records) {
        if (entry == null) return;
        visit(entry.getMetadata(), records);
    }

    private void visit(
            final TableKeys tableStep,
            final Map<VersionedName, Definition> records) {
        if (tableStep == null) return;
    }

    /**
     * Ion path, native and table transforms hold no references followed here, so they are only
     * recorded.
     */
    public void visit(
            final IonPathTransform node,
            final Map<VersionedName, Definition> records) {
        if (!claim(node, records)) return;
    }

    public void visit(
            final NativeTransform node,
            final Map<VersionedName, Definition> records) {
        if (!claim(node, records)) return;
    }

    public void visit(
            final TableTransform node,
            final Map<VersionedName, Definition> records) {
        if (!claim(node, records)) return;
    }

    /**
     * Rules are referenced documents collected through collect; entity and attribute references
     * that carry an already bound type or relationship are walked expanded, so the bound object's
     * references are gathered without recording the object, while unbound ones are resolved and
     * recorded.
     */
    public void visit(
            final ERDocument node,
            final Map<VersionedName, Definition> relatedDefs) {
        if (!claim(node, relatedDefs)) return;
        for (Reference ref : Values.nonNullList(node.getRules())) {
            visit(ref, relatedDefs);
        }
        for (Cardinality entityRef : Values.nonNullList(node.getEntityRefs())) {
            visit(entityRef, relatedDefs);
        }
        for (RelationshipReference attrRef : Values.nonNullList(node.getAttributeRefs())) {
            Relationship relationship = attrRef.getRelationship();
            if (relationship != null) {
                visit(relationship, true, relatedDefs);
            } else {
                visit(attrRef, relatedDefs);
            }
        }
    }

    /**
     * Example: an entity whose kind reference already holds a SchemaType has that type's
     * components and base types collected but the type itself left out of the map; a kind known
     * only by name is looked up by visit(TypeReference), which records it.
     */
    private void visit(
            final Cardinality node,
            final Map<VersionedName, Definition> relatedDefs) {
        if (node == null) return;
        TypeReference kindRef = node.getKind();
        if (kindRef == null) return;
        SchemaType kind = kindRef.getRef();
        if (kind != null) {
            visit(kind, true, relatedDefs);
        } else {
            visit(kindRef, relatedDefs);
        }
    }

    public void visit(
            final Relationship node,
            final Map<VersionedName, Definition> relatedDefs) {
        visit(node, false, relatedDefs);
    }

    /**
     * Same scheme as for types: expand true skips claim, and the types at both ends are then
     * claimed normally.
     */
    private void visit(
            final Relationship node,
            final boolean expand,
            final Map<VersionedName, Definition> relatedDefs) {
        if (node == null) return;
        // expanded relationships are walked without being claimed
        if (!expand && !claim(node, relatedDefs)) return;
        visit(node.getLeft(), relatedDefs);
        visit(node.getRight(), relatedDefs);
    }

    private void visit(
            final RelationshipEnd node,
            final Map<VersionedName, Definition> relatedDefs) {
        if (node == null) return;
        visit(node.getType(), relatedDefs);
    }

    /**
     * Prefers the type bound to the reference and falls back to a lookup by scope and name; a
     * reference that resolves to nothing is skipped.
     */
    public void visit(
            final TypeReference node,
            final Map<VersionedName, Definition> relatedDefs) {
        if (node == null) return;
        SchemaType kind = null;
        if (kind == null) kind = node.getRef();
        if (kind == null) kind = SchemaType.of(node.getScope(), node.getName());
        if (kind == null) return;
        visit(kind, relatedDefs);
    }

    /**
     * Prefers the embedded relationship, otherwise resolves it through the reference's registry;
     * an unresolved one is skipped.
     */
    public void visit(
            final RelationshipReference node,
            final Map<VersionedName, Definition> relatedDefs) {
        if (node == null) return;
        Relationship relationship = null;
        if (relationship == null) relationship = node.getRelationship();
        if (relationship == null) {
            relationship = Relationship.resolveRelationship(node.getRegistry(), node.getRef());
        }
        if (relationship == null) return;
        visit(relationship, relatedDefs);
    }

    public void visit(final TransformReference node, final Map<VersionedName, Definition> records) {
        if (node == null) return;
        visit(node.resolve(), records);
    }

    /**
     * The resolved document goes through collect, so its kind decides which overload runs.
     */
    public void visit(final Reference node, final Map<VersionedName, Definition> relatedDefs) {
        if (node == null) return;
        collect(node.resolveDocument(), relatedDefs);
    }

    /**
     * Records a definition under its context name before its children are walked, which breaks
     * cycles: for a type A whose base B has super type A, A is recorded, B is walked and recorded,
     * A is reached again, found in the map and stops. A definition with no context is not stored
     * and claim returns true, so it is walked each time it is reached.
     */
    private boolean claim(
            final Definition definition,
            final Map<VersionedName, Definition> relatedDefs) {
        if (definition == null) return false;
        VersionedName urn = definition.getContext();
        if (urn != null) {
            // already visited
            if (relatedDefs.containsKey(urn)) return false;
            relatedDefs.put(urn, definition);
        }
        return true;
    }
}
