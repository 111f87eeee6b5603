package com.amazon.S.transform;

import com.amazon.schema.Component;
import com.amazon.schema.Path2;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeReference;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonSequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Walks an Ion value against a schema type using a prioritized rule chain:
 * a visiting filter, type mapping rules, alias rules, union and intersection
 * fallbacks, and struct/list structural matching.
 */
public class PathMatcher {

    /** Visits each value/type pair; returning false stops the walk below that value. */
    public interface MatchFilter {
        boolean matches(
            Component possible,
            SchemaType inst,
            Path2 path,
            IonValue v,
            PathBuilder builder,
            SchemaType sourceType,
            IonValue sourceValue);
    }

    /**
     * Invoked on every visit before any rule applies; a false return prunes this value and
     * everything beneath it, including remapped and aliased walks.
     */
    public final MatchFilter matcher;
    public final Map<SchemaType, TypeMapper> rulesByName;
    public final Map<SchemaType, ValueTransform> aliasesByName;
    public final TypeValidator comparator;

    public PathMatcher(
            final MatchFilter matcher,
            final List<TypeMapper> rules,
            final List<ValueTransform> aliases,
            final TypeValidator comparator) {
        this.matcher = matcher;
        // Keyed by the rule's own type; with two rules for the same type, the later one in the
        // list wins.
        this.rulesByName = new HashMap<SchemaType, TypeMapper>();
        if (rules != null) {
            for (TypeMapper e : rules) {
                rulesByName.put(e.type, e);
            }
        }
        // Keyed by source type; a later alias for the same source type replaces an earlier one.
        this.aliasesByName = new HashMap<SchemaType, ValueTransform>();
        if (aliases != null) {
            for (ValueTransform l : aliases) {
                aliasesByName.put(l.sourceType, l);
            }
        }
        // A null validator falls back to the default instance, so comparator is never null
        // afterwards.
        this.comparator = comparator != null ? comparator : TypeValidator.defaultInstance();
    }

    public void match(SchemaType inst, IonValue v) {
        Path2 p;
        p = Path2.of(inst);
        PathBuilder builder = new PathBuilder();
        // The root call carries no component and no source type or value; these are only set once
        // an alias rewrites the value.
        matchInner(null, inst, p, v, builder, null, null);
    }

    private void matchInner(
            Component possible,
            SchemaType inst,
            Path2 path,
            IonValue v,
            PathBuilder builder,
            SchemaType sourceType,
            IonValue sourceValue) {
        // The filter sees every pair, including those with a null type, before the null-type check
        // below.
        if (!matcher.matches(possible, inst, path, v, builder, sourceType, sourceValue)) {
            return;
        }
        if (inst == null) return;
        // check if there is an override for this type
        for (SchemaType name : inst.getAncestors()) {
            TypeMapper rule = rulesByName.get(name);
            if (rule == null) continue;
            SchemaType dstType = rule.mapValue(v);
            if (dstType == inst) break;
            if (dstType != null) {
                Path2 p;
                p = Path2.of(dstType);
                // The remapped walk restarts at a fresh path rooted at the new type but keeps the
                // same builder, so output positions are unchanged.
                matchInner(null, dstType, p, v, builder, sourceType, sourceValue);
                return;
            }
        }
        // check for aliases for this type (and if a match is found, stop)
        for (SchemaType name : inst.getAncestors()) {
            ValueTransform l = aliasesByName.get(name);
            if (l == null) continue;
            // A null result means the alias declines this value and the next ancestor is tried.
            IonValue dstValue = l.transform(v);
            if (dstValue == null) continue;
            Path2 p;
            p = Path2.of(l.targetType);
            PathBuilder subBuilder = new PathBuilder();
            // An alias starts a new builder and makes the transformed value and target type the
            // new source pair for everything below it.
            matchInner(null, l.targetType, p, dstValue, subBuilder, l.targetType, dstValue);
            return;
        }
        // union can have multiple matches, so only stop on first match found
        if (inst != null && inst.isUnion()) {
            List<TypeReference> options = null;
            // Options come from the first ancestor that declares any; if none does, options stays
            // null and the loop below throws.
            for (SchemaType name : inst.getAncestors()) {
                options = name.getUnionTypes();
                if (options != null) break;
            }
            int i = 0;
            // Only the first option that soft-validates is walked; its index in the list becomes
            // part of the path, e.g. the third option gives union/2.
            for (TypeReference possibleInst : options) {
                if (comparator.validate(possibleInst, v, true)) {
                    matchWithBinding(
                            possible, possibleInst, path.child("union").child(i), v, builder, sourceType, sourceValue);
                    return;
                }
                i++;
            }
        }
        // intersection can have multiple matches, so only stop on first match found
        if (inst != null && inst.isIntersection()) {
            List<TypeReference> options = null;
            for (SchemaType name : inst.getAncestors()) {
                options = name.getIntersectionTypes();
                if (options != null) break;
            }
            int i = 0;
            for (TypeReference possibleInst : options) {
                if (comparator.validate(possibleInst, v, true)) {
                    matchWithBinding(
                            possible,
                            possibleInst,
                            path.child("intersection").child(i),
                            v,
                            builder,
                            sourceType,
                            sourceValue);
                    return;
                }
                i++;
            }
        }
        // if open then nothing to match
        if (inst.isOpen()) return;
        if (inst.isClosed()) return;
        if (inst.isUnion()) return;
        if (inst.isIntersection()) return;
        // could have a null value -- bail
        if (v.isNullValue()) return;
        // mismatched instance and value types -- bail
        if (v.getType() != inst.getIonType()) return;
        // now walk the value
        if (inst.getIonType() == IonType.STRUCT) {
            // build full list of the base component constraints
            TypeReference baseType = null;
            // Components from later field declarations override earlier ones with the same name,
            // while the fallback value type comes from the first declaration that has one.
            Map<String, Component> fixedComponents = new HashMap<String, Component>();
            for (SchemaType name : inst.getLineage()) {
                if (name.getComponents() != null) {
                    for (Component component : name.getComponents()) {
                        fixedComponents.put(component.getName(), component);
                    }
                }
                if (baseType == null) {
                    baseType = name.getValueType();
                }
            }
            // Fields with no declared component are matched against the base value type, which may
            // be null, leaving them untyped.
            for (IonValue term : (IonStruct) v) {
                String name = term.getFieldName();
                Component component = fixedComponents.get(name);
                Path2 subPath = path.child("fields").child((Object) name);
                PathBuilder subBuilder = builder.withField(name);
                if (component == null) {
                    // fall back to the base value type
                    matchWithBinding(null, baseType, subPath, term, subBuilder, sourceType, sourceValue);
                } else {
                    // leverage this property's type as the base
                    matchWithFilter(component, subPath, term, subBuilder, sourceType, sourceValue);
                }
            }
        }
        if (inst.getIonType() == IonType.LIST || inst.getIonType() == IonType.SEXP) {
            // normalize the declared components into one list: a rest type
            // replaces earlier fixed components, fixed components clear the rest type
            boolean hasRest = false;
            boolean open = false;
            List<Component> components = new ArrayList<Component>();
            TypeReference restType = null;
            // E.g. fixed [a, b] then a rest type R yields just [R]; rest R then fixed [c] yields
            // [c] with no rest.
            for (SchemaType component : inst.getLineage()) {
                if (component.getRestType() != null) {
                    restType = component.getRestType();
                    components.clear();
                }
                if (component.getFixedComponents() != null) {
                    components.addAll(component.getFixedComponents());
                    restType = null;
                }
            }
            if (restType != null) {
                components.add(TypeHelpers.propertyOfType(restType));
                hasRest = true;
            }
            if (components.isEmpty()) {
                // With no declared components every element is accepted as untyped, through a
                // single ANY component.
                components = Collections.singletonList(Component.ANY);
                open = true;
            }

            // A value is fetched only when the previous one was consumed, so a value that fails a
            // component is retried against the next component.
            Iterator<?> it = ((IonSequence) v).iterator();
            IonValue value = null;
            PathBuilder valueBuilder = null;
            int valueIndex = 0;

            int index = 0;
            for (Component component : components) {
                Path2 subPath;
                if (hasRest) {
                    subPath = path.child("element");
                } else {
                    subPath = path.child("elements").child(index++);
                }
                // Each component absorbs up to its max occurrences of consecutive values.
                int mx = component.getMaxOccursValue();
                for (int i = 0; i < mx; i++) {
                    if (value == null) {
                        if (!it.hasNext()) break; // term for loop
                        value = (IonValue) it.next();
                        valueBuilder = builder.withField(valueIndex++);
                    }
                    // A null element matches only a required component; a non-null one must
                    // soft-validate against the component type. A miss moves on to the next
                    // component without consuming the value.
                    if (value.isNullValue()
                            ? !component.isRequired()
                            : !comparator.validate(component.getPath(), value, true)) {
                        // this is a miss on soft validation
                        break;
                    }
                    Component subComponent = component;
                    TypeReference subType = component.getPath();
                    if (hasRest || open) subComponent = null; // in rest or open mode no component is passed on
                    if (open) subType = null; // no typing for this value
                    matchWithBinding(
                            subComponent, subType, subPath, value, valueBuilder, sourceType, sourceValue);
                    value = null;
                }
            }

            // drain the remaining values (including one that failed to match)
            // the path here doesn't use an index
            Path2 restPath;
            // Leftover values, including one that missed the last component, are walked untyped
            // under an unindexed path.
            if (hasRest) {
                restPath = path.child("element");
            } else {
                restPath = path.child("elements");
            }
            while (true) {
                if (value == null) {
                    if (!it.hasNext()) return; // done, term while
                    value = (IonValue) it.next();
                    valueBuilder = builder.withField(valueIndex++);
                }
                matchWithFilter(null, restPath, value, valueBuilder, sourceType, sourceValue);
                value = null;
            }
        }
    }

    // resolves the component's type, if any, and matches against it
    private void matchWithFilter(
            Component possible,
            Path2 path,
            IonValue v,
            PathBuilder builder,
            SchemaType sourceType,
            IonValue sourceValue) {
        SchemaType inst = null;
        if (possible != null) {
            TypeReference ref = possible.getPath();
            // A component with no path reference would fail here, so callers pass a component only
            // when it carries a type.
            inst = ref.resolveRef();
        }
        matchInner(possible, inst, path, v, builder, sourceType, sourceValue);
    }

    // resolves the type reference, if any, and matches against it
    private void matchWithBinding(
            Component possible,
            TypeReference path,
            Path2 newP,
            IonValue v,
            PathBuilder newBuilder,
            SchemaType sourceType,
            IonValue sourceValue) {
        SchemaType inst = null;
        if (path != null) {
            inst = path.resolveRef();
        }
        matchInner(possible, inst, newP, v, newBuilder, sourceType, sourceValue);
    }
}
