/*
 * Collects the pieces of a DeclarativeTransform in a mutable builder: a list of Bridge entries,
 * left and right TableKeys lists, and left and right RelationshipReference lists, on top of the
 * fields BinaryBuilder holds. Each list stays null until something is added, so null means unset
 * while an empty list means set but empty. The copy constructor loads these lists from an existing
 * DeclarativeTransform, buildAndReset hands the builder to DeclarativeTransform.build and then
 * wipes it, and the static validators check a built transform: first its BinaryBuilder part, then
 * its entries, then each relationship reference under an indexed error path.
 */
package com.amazon.S.builder;

import com.amazon.schema.Bridge;
import com.amazon.schema.DeclarativeTransform;
import com.amazon.schema.Path2;
import com.amazon.schema.RelationshipReference;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.SchemaException;
import com.amazon.schema.TableKeys;
import com.amazon.schema.Values;

import java.util.ArrayList;
import java.util.List;

public final class NestedTableBuilder extends BinaryBuilder
{
    /**
     * Becomes the transform's entries; the copy constructor fills it from getEntries, and validate
     * reports its problems under the name transforms.
     */
    private List<Bridge> relationships;
    /**
     * Filled from getLeftSteps and getRightSteps when copying; validate reports them as
     * left_nested_tables and right_nested_tables.
     */
    private List<TableKeys> leftNestedTables;
    private List<TableKeys> rightNestedTables;
    /**
     * Filled from getLeftFilters and getRightFilters; these two are the only lists that validate
     * and validateResolved check item by item through ItemValidator.
     */
    private List<RelationshipReference> leftRelationships;
    private List<RelationshipReference> rightRelationships;
    
    /**
     * Returns the live list, or null if nothing was added, so changes a caller makes to the
     * returned list show up in the next build.
     */
    public List<Bridge> getRelationships() {
        return this.relationships;
    }
    
    public List<TableKeys> getLeftNestedTables() {
        return this.leftNestedTables;
    }
    
    public List<TableKeys> getRightNestedTables() {
        return this.rightNestedTables;
    }
    
    public List<RelationshipReference> getLeftRelationships() {
        return this.leftRelationships;
    }
    
    public List<RelationshipReference> getRightRelationships() {
        return this.rightRelationships;
    }
    
    /**
     * Unlike the other single-element adders, this accepts null; a null entry is caught only
     * later, by the requireNoNullElements check in validate.
     */
    public NestedTableBuilder addRelationship(final Bridge val) {
        if (this.relationships == null) {
            this.relationships = new ArrayList<Bridge>();
        }
        this.relationships.add(val);
        return this;
    }
    
    /**
     * A null argument does nothing and leaves an unset list unset; the elements are copied into
     * the builder's own ArrayList, so later changes to params do not reach the builder.
     */
    public NestedTableBuilder addRelationships(final List<Bridge> params) {
        if (params == null) {
            return this;
        }
        if (this.relationships == null) {
            this.relationships = new ArrayList<Bridge>();
        }
        this.relationships.addAll(params);
        return this;
    }
    
    /**
     * Replaces rather than appends: setRelationships(null) leaves the list unset, while an empty
     * argument leaves an empty, non-null list.
     */
    public NestedTableBuilder setRelationships(final List<Bridge> params) {
        this.relationships = null;
        return this.addRelationships(params);
    }
    
    public NestedTableBuilder clearRelationships() {
        this.relationships = null;
        return this;
    }
    
    public NestedTableBuilder addLeftNestedTable(final TableKeys val) {
        if (val == null) {
            throw new SchemaException("leftNestedTable must not be null");
        }
        if (this.leftNestedTables == null) {
            this.leftNestedTables = new ArrayList<TableKeys>();
        }
        this.leftNestedTables.add(val);
        return this;
    }
    
    /**
     * Every element is checked before the field is touched, so a list containing one null throws
     * SchemaException and leaves the left nested tables as they were.
     */
    public NestedTableBuilder addLeftNestedTables(final List<TableKeys> params) {
        if (params == null) {
            return this;
        }
        for (final TableKeys val : params) {
            if (val == null) {
                throw new SchemaException("leftNestedTables list elements must not be null");
            }
        }
        if (this.leftNestedTables == null) {
            this.leftNestedTables = new ArrayList<TableKeys>();
        }
        this.leftNestedTables.addAll(params);
        return this;
    }
    
    public NestedTableBuilder setLeftNestedTables(final List<TableKeys> params) {
        this.leftNestedTables = null;
        return this.addLeftNestedTables(params);
    }
    
    public NestedTableBuilder clearLeftNestedTables() {
        this.leftNestedTables = null;
        return this;
    }
    
    public NestedTableBuilder addRightNestedTable(final TableKeys val) {
        if (val == null) {
            throw new SchemaException("rightNestedTable must not be null");
        }
        if (this.rightNestedTables == null) {
            this.rightNestedTables = new ArrayList<TableKeys>();
        }
        this.rightNestedTables.add(val);
        return this;
    }
    
    /**
     * Follows the same all-or-nothing rule as addLeftNestedTables: all elements are checked first,
     * then all are added.
     */
    public NestedTableBuilder addRightNestedTables(final List<TableKeys> params) {
        if (params == null) {
            return this;
        }
        for (final TableKeys val : params) {
            if (val == null) {
                throw new SchemaException("rightNestedTables list elements must not be null");
            }
        }
        if (this.rightNestedTables == null) {
            this.rightNestedTables = new ArrayList<TableKeys>();
        }
        this.rightNestedTables.addAll(params);
        return this;
    }
    
    public NestedTableBuilder setRightNestedTables(final List<TableKeys> params) {
        this.rightNestedTables = null;
        return this.addRightNestedTables(params);
    }
    
    public NestedTableBuilder clearRightNestedTables() {
        this.rightNestedTables = null;
        return this;
    }
    
    public NestedTableBuilder addLeftRelationship(final RelationshipReference val) {
        if (val == null) {
            throw new SchemaException("leftRelationship must not be null");
        }
        if (this.leftRelationships == null) {
            this.leftRelationships = new ArrayList<RelationshipReference>();
        }
        this.leftRelationships.add(val);
        return this;
    }
    
    public NestedTableBuilder addLeftRelationships(final List<RelationshipReference> params) {
        if (params == null) {
            return this;
        }
        for (final RelationshipReference val : params) {
            if (val == null) {
                throw new SchemaException("leftRelationships list elements must not be null");
            }
        }
        if (this.leftRelationships == null) {
            this.leftRelationships = new ArrayList<RelationshipReference>();
        }
        this.leftRelationships.addAll(params);
        return this;
    }
    
    public NestedTableBuilder setLeftRelationships(final List<RelationshipReference> params) {
        this.leftRelationships = null;
        return this.addLeftRelationships(params);
    }
    
    public NestedTableBuilder clearLeftRelationships() {
        this.leftRelationships = null;
        return this;
    }
    
    public NestedTableBuilder addRightRelationship(final RelationshipReference val) {
        if (val == null) {
            throw new SchemaException("rightRelationship must not be null");
        }
        if (this.rightRelationships == null) {
            this.rightRelationships = new ArrayList<RelationshipReference>();
        }
        this.rightRelationships.add(val);
        return this;
    }
    
    public NestedTableBuilder addRightRelationships(final List<RelationshipReference> params) {
        if (params == null) {
            return this;
        }
        for (final RelationshipReference val : params) {
            if (val == null) {
                throw new SchemaException("rightRelationships list elements must not be null");
            }
        }
        if (this.rightRelationships == null) {
            this.rightRelationships = new ArrayList<RelationshipReference>();
        }
        this.rightRelationships.addAll(params);
        return this;
    }
    
    public NestedTableBuilder setRightRelationships(final List<RelationshipReference> params) {
        this.rightRelationships = null;
        return this.addRightRelationships(params);
    }
    
    public NestedTableBuilder clearRightRelationships() {
        this.rightRelationships = null;
        return this;
    }
    
    /**
     * Both clear and clearFields route to reset, so clearing through a base-type reference also
     * drops the five lists.
     */
    @Override
    public ElementBuilder clear() {
        return this.reset();
    }
    
    @Override
    public BinaryBuilder clearFields() {
        return this.reset();
    }
    
    /**
     * Builds from the current state first and only then resets, so the result holds the values and
     * the builder is ready for reuse.
     */
    public DeclarativeTransform buildAndReset() {
        final DeclarativeTransform result = DeclarativeTransform.build(this);
        this.reset();
        return result;
    }
    
    /**
     * Calls super.clearFields rather than this.clearFields, because the override here calls reset
     * and going through it would recurse without end.
     */
    public NestedTableBuilder reset() {
        super.clearFields();
        this.relationships = null;
        this.leftNestedTables = null;
        this.rightNestedTables = null;
        this.leftRelationships = null;
        this.rightRelationships = null;
        return this;
    }
    
    public NestedTableBuilder() {
        this(null, null);
    }
    
    public NestedTableBuilder(final ReferenceDirectory scope) {
        this(scope, null);
    }
    
    public NestedTableBuilder(final DeclarativeTransform that) {
        this(null, that);
    }
    
    /**
     * Base fields come from the BinaryBuilder constructor, and the five lists are then copied
     * through the set methods: a null list in that stays unset, and a null element in any list
     * except the entries throws SchemaException.
     */
    public NestedTableBuilder(final ReferenceDirectory scope, final DeclarativeTransform that) {
        super(scope, that);
        if (that == null) {
            return;
        }
        this.setRelationships(that.getEntries());
        this.setLeftNestedTables(that.getLeftSteps());
        this.setRightNestedTables(that.getRightSteps());
        this.setLeftRelationships(that.getLeftFilters());
        this.setRightRelationships(that.getRightFilters());
    }
    
    /**
     * Checks a built transform without resolving references. Error paths grow from context; for
     * example, the second left relationship is checked at
     * context.child("left_relationships").child(1).
     */
    public static void validate(final DeclarativeTransform self, final Path2 context) {
        BinaryBuilder.validateBinary(self, context);
        RuleBuilder.validateAll(self.getEntries(), context);
        Values.requireNoNullElements(self.getEntries(), context.child("transforms"));
        Values.requireNoNullElements(self.getLeftSteps(), context.child("left_nested_tables"));
        Values.requireNoNullElements(self.getRightSteps(), context.child("right_nested_tables"));
        Values.requireNoNullElements(self.getLeftFilters(), context.child("left_relationships"));
        Values.requireNoNullElements(self.getRightFilters(), context.child("right_relationships"));
        // i counts from zero in iteration order, so each item's error path names its position.
        int i = 0;
        for (final RelationshipReference item : Values.nonNullList(self.getLeftFilters())) {
            ItemValidator.validateItem(item, context.child("left_relationships").child(i++));
        }
        int j = 0;
        for (final RelationshipReference item2 : Values.nonNullList(self.getRightFilters())) {
            ItemValidator.validateItem(item2, context.child("right_relationships").child(j++));
        }
    }
    
    /**
     * Same as validateResolved with no ReferenceDirectory.
     */
    public static void validateDefault(final DeclarativeTransform self, final Path2 context) {
        validateResolved(self, null, context);
    }
    
    /**
     * Unlike validate, this does not check for null elements; it runs the base, entry and item
     * checks with references resolved through resolver.
     */
    public static void validateResolved(final DeclarativeTransform self, final ReferenceDirectory resolver, final Path2 context) {
        // The transform's own context, when it has one, takes priority over the caller's; with
        // neither, errors are reported from Path2.ROOT.
        final Path2 childContext = (self.getContext() != null) ? new Path2(self.getContext()) : context;
        final Path2 safeContext = (childContext == null) ? Path2.ROOT : childContext;
        BinaryBuilder.validateBinaryResolved(self, resolver, safeContext);
        RuleBuilder.validateAllResolved(self.getEntries(), resolver, safeContext);
        int i = 0;
        for (final RelationshipReference item : Values.nonNullList(self.getLeftFilters())) {
            ItemValidator.validateItemResolved(item, resolver, safeContext.child("left_relationships").child(i++));
        }
        int j = 0;
        for (final RelationshipReference item2 : Values.nonNullList(self.getRightFilters())) {
            ItemValidator.validateItemResolved(item2, resolver, safeContext.child("right_relationships").child(j++));
        }
    }
}
