/*
 * Evaluates a declarative transform by copying values from an input tree of ValueNodes into an
 * output tree. Each bridge entry pairs two ValuePaths whose null segments are wildcards: the
 * right-side path is matched against the input tree, and for each match the left-side path, with
 * its wildcards filled from the matched keys, locates or creates a slot in the output tree. The
 * stored value may first be rewritten by the entry's expression and converted by its metadata
 * transform. Finally the output tree is built with the engine's value factory and returned with
 * its type.
 */
package com.amazon.S.transform;

import com.amazon.schema.Bridge;
import com.amazon.schema.DeclarativeTransform;
import com.amazon.schema.Path3;
import com.amazon.schema.SchemaType;
import com.amazon.schema.Transform;
import com.amazon.schema.TransformReference;
import com.amazon.schema.Values;
import com.amazon.schema.ValuePath;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonSexp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class WildcardExpander {

    /**
     * Supplies path tests, expression evaluation, nested transforms and the value factory used to
     * build the output.
     */
    private final TransformEngine engine;

    public TypedValue expand(
            final DeclarativeTransform transform,
            final IonValue rootValue,
            final SchemaType rootType,
            final SchemaType resultType,
            final Transform.Direction direction,
            final Map<String, IonValue> runtime) {
        // Output tree: no value yet, typed with the requested result type, using this direction's
        // steps and filters.
        ValueNode lhs = new ValueNode(
                null,
                resultType,
                Values.nonNullList(transform.stepsFor(direction)),
                Values.nonNullList(transform.filtersFor(direction)));
        // Input tree wrapping the root value, using the opposite side's steps and filters.
        ValueNode rhs = new ValueNode(
                rootValue,
                rootType,
                Values.nonNullList(transform.oppositeSteps(direction)),
                Values.nonNullList(transform.oppositeFilters(direction)));

        // A filled slot is not overwritten below, so entries with equal wildcard counts, run in
        // pass 0, take precedence over entries with extra left-side wildcards, run in pass 1, and
        // within a pass earlier entries win. Example: left [a, null] with right [b, null] runs in
        // pass 0, left [a, null, null] with right [b, null] in pass 1.
        for (int pass = 0; pass < 2; pass++) {
            for (Bridge entry : Values.nonNullList(transform.getEntries())) {
                // get both paths from the entry
                ValuePath srcPath = entry.leftFor(direction);
                // Entries with no left path for this direction are skipped; a missing right path
                // becomes EMPTY, which matches the input root itself because collectMatches adds
                // the current node when no segments remain.
                if (srcPath == null) continue;
                ValuePath dstPath = entry.rightFor(direction);
                if (dstPath == null) dstPath = ValuePath.EMPTY;

                // right must have less than or equal wildcards
                if (srcPath.countNulls() < dstPath.countNulls())
                    throw new TransformException("Dst has fewer wildcards than src", transform, entry, direction, null, null, null);

                // first pass handles equal wildcard counts, second pass the rest
                if ((pass == 0 ? (srcPath.countNulls() != dstPath.countNulls()) : (srcPath.countNulls() <= dstPath.countNulls())))
                    continue;

                // compute all matching nodes
                List<ValueNode> srcs = new ArrayList<ValueNode>();
                // recordOwner true keeps the input tree from growing, since a named segment with
                // no child ends that branch; each match carries the concrete keys taken as its
                // owner path.
                collectMatches(dstPath, rhs, rhs, true, new Path3(), transform, entry, direction, 0, srcs);
                for (ValueNode src : srcs) {
                    // short-circuit if src does not match blob
                    IonSexp blob = entry.leftBlobFor(direction);
                    // When the entry has a blob, the matched value must satisfy it or the match is
                    // skipped.
                    if (blob != null && !engine.matchesPath(blob, src.getValue(), transform, direction)) continue;
                    IonValue srcValue = src.getValue();
                    SchemaType srcType = src.getType();
                    // allow for remapping of src value
                    IonValue expr = entry.rightValueFor(direction);
                    if (expr != null) {
                        // The right-side expression is evaluated against the matched value and the
                        // runtime bindings, and its result is what gets copied.
                        srcValue = engine.evaluatePath(expr, srcValue, runtime, transform, direction);
                    }
                    Path3 srcPathMatched = src.getOwnerPath();
                    List<ValueNode> dsts = new ArrayList<ValueNode>();
                    // In pass 0 each left wildcard is filled from the match, giving one slot; in
                    // pass 1 the extra left wildcards range over existing output children, giving
                    // zero or more slots.
                    if (pass == 0) {
                        dsts.add(resolveDestination(dstPath, srcPathMatched, rhs, srcPath, lhs, transform, entry, direction));
                    } else {
                        collectDestinations(dstPath, srcPathMatched, rhs, srcPath, lhs, transform, entry, direction, dsts);
                    }
                    for (ValueNode dst : dsts) {
                        dst.getOwnerPath();
                        Object existingValue = dst.getValue();
                        if (existingValue != null) {
                            // collision -- the existing value is kept
                        } else {
                            IonValue dstValue = srcValue;
                            SchemaType dstType = dst.getType();
                            // With a metadata transform, the engine converts the copied value from
                            // the matched node's type to the slot's type.
                            if (entry.getMetadata() != null) {
                                // run the value through its projection
                                TransformReference metaRef = entry.getMetadata();
                                Transform meta = metaRef.resolve();
                                TypedValue remapped = engine.transform(meta, srcValue, srcType, dstType, direction, runtime);
                                dstValue = remapped.value;
                                dstType = remapped.type;
                            }
                            dst.setValue(dstValue);
                        }
                    }
                }
            }
        }

        // solidify open slots with non-null values
        lhs.build(engine.valueFactory);

        return new TypedValue(lhs.getValue(), lhs.getType());
    }

    /**
     * Recurses over the remaining segments, extending ownerPath as it goes. Example: segments [a,
     * null] over a node whose child a has children 0 and 1 give two matches with owner paths [a,
     * 0] and [a, 1]. A named segment tries resolveName first, then a plain child; a node holding
     * an Ion null stops a named step; a missing child ends the branch when recordOwner is true and
     * is created when it is false.
     */
    private void collectMatches(final ValuePath segments, final ValueNode view, final ValueNode rhs, final boolean recordOwner, final Path3 ownerPath, final DeclarativeTransform transform, final Bridge entry, final Transform.Direction direction, final int annotations, final List<ValueNode> matched) {
        List<?> dynamicComponents = segments.getSegments();
        if (dynamicComponents.isEmpty()) {
            view.setOwnerPath(ownerPath);
            matched.add(view);
            return;
        }
        Object curSegment = dynamicComponents.get(0);
        if (curSegment == null) {
            // all matches of these remaining path items needs full
            // enumeration and backtracking to track all possible paths
            Map<Object, ValueNode> children = view.getChildren();
            for (Object key : children.keySet()) {
                ValueNode child = children.get(key);
                collectMatches(segments.suffixFrom(1), child, rhs, recordOwner, ownerPath.append(key), transform, entry, direction, annotations + 1, matched);
            }
        } else {
            ValueNode renamed = view.resolveName(curSegment, recordOwner);
            if (renamed != null) {
                collectMatches(segments.suffixFrom(1), renamed, rhs, recordOwner, ownerPath.append(curSegment), transform, entry, direction, annotations + 1, matched);
            } else {
                // short-circuit condition
                if (view.getValue() != null && view.getValue().isNullValue()) return;
                ValueNode child = view.getChild(curSegment);
                if (child == null) {
                    if (recordOwner) return;
                    child = view.getOrCreateChild(curSegment);
                }
                collectMatches(segments.suffixFrom(1), child, rhs, recordOwner, ownerPath.append(curSegment), transform, entry, direction, annotations + 1, matched);
            }
        }
    }

    // walks the pattern to build the destination node, replacing each wildcard
    // with the label taken from the matching position of the matched path
    public ValueNode resolveDestination(final ValuePath pattern, final Path3 srcPath, ValueNode rhs, final ValuePath srcPattern, ValueNode place, final DeclarativeTransform transform, final Bridge entry, final Transform.Direction direction) {
        // Example: left pattern [out, null], right pattern [in, null], matched path [in, k]: out
        // is found or created under place; for the wildcard, the pair (in, in) is passed over
        // because its pattern item is named, moving rhs to child in, then the pair (null, k) ends
        // the loop with rhs at in/k, whose primary values, or k when they are null, label the new
        // child. Running out of either sequence throws.
        Iterator<?> dstIt = pattern.getSegments().iterator();
        Iterator<?> srcIt = srcPath.getSegments().iterator();
        Iterator<?> itemIt = srcPattern.getSegments().iterator();
        while (itemIt.hasNext()) {
            Object item = itemIt.next();
            if (item != null) {
                ValueNode child = place.resolveName(item, false);
                if (child == null) {
                    child = place.getOrCreateChild(item);
                }
                place = child;
            } else {
                Object dstItem;
                Object srcItem;
                List<?> values;
                // advance until a wildcard of the matched pattern is consumed
                do {
                    if (!dstIt.hasNext()) throw new TransformException("src path pattern has insufficient components", transform, entry, direction, null, null, null);
                    if (!srcIt.hasNext()) throw new TransformException("src path has insufficient components", transform, entry, direction, null, null, null);
                    dstItem = dstIt.next();
                    srcItem = srcIt.next();
                    rhs = rhs.getChild(srcItem);
                    values = rhs.getPrimaryValues();
                } while (dstItem != null);
                Object label = values;
                if (label == null) label = srcItem;
                place = place.addChild(label);
            }
        }
        return place;
    }

    /**
     * Used in pass 1, where the left pattern has more wildcards than the right one can fill.
     * Wildcards are filled as in resolveDestination until the right pattern or the matched path
     * runs out; the first wildcard left unfilled stays null and ends the loop, and the remaining
     * items are copied unchanged. The rebuilt pattern is then matched from the output root with
     * recordOwner false, so leftover wildcards range over existing children and named items are
     * created as needed.
     */
    public void collectDestinations(final ValuePath pattern, final Path3 srcPath, ValueNode rhs, final ValuePath srcPattern, ValueNode place, final DeclarativeTransform transform, final Bridge entry, final Transform.Direction direction, final List<ValueNode> out) {
        // rebuild the pattern with wildcards replaced by matched labels, then expand it from the start node
        ValueNode dst = place;
        List<Object> newPatternPath = new ArrayList<Object>();
        Iterator<?> dstIt = pattern.getSegments().iterator();
		Iterator<?> srcIt = srcPath.getSegments().iterator();
		Iterator<?> patIt = srcPattern.getSegments().iterator();
        while (patIt.hasNext()) {
            Object subo = patIt.next();
            if (subo == null)
            {
                Object dstItem;
                Object srcItem;
                do
                {
                    srcItem = null;
                    if (!dstIt.hasNext() || !srcIt.hasNext()) break;
                    dstItem = dstIt.next();
                    srcItem = srcIt.next();
                    rhs = rhs.getChild(srcItem);
                    assert(rhs != null);
                } while (dstItem != null);
                if (srcItem == null)
                {
                    newPatternPath.add(null);
                    break;
                }
                Object values = rhs.getPrimaryValues();
                if (values == null) values = srcItem;
                // The label of the node that addChild returns goes into the rebuilt pattern, so
                // the later match follows that branch.
                subo = place.addChild(values).label;	 // this creates a branch in the tree
            }
            // update the new pattern path as we walk the destination path
            newPatternPath.add(subo);
            place = place.getChild(subo);
            // If the node for a named or filled item is missing, this match yields no
            // destinations.
            if (place == null) return;
        }
        while(patIt.hasNext()) {
            newPatternPath.add(patIt.next());
        }
        collectMatches(new ValuePath(newPatternPath), dst, dst, false, new Path3(), transform, entry, direction, 0, out);
    }

    public WildcardExpander(final TransformEngine engine) {
        this.engine = engine;
    }
}
