/*
 * Describes a transform by a list of bridges plus, for each side, a list of nested-table steps and
 * a list of relationship filters, all taken from a NestedTableBuilder and validated in the
 * constructor. The direction-keyed accessors pick the list for one side and its counterpart for
 * the other. Static lookups fetch a Definition by versioned name through an optional
 * ReferenceDirectory and cast it. build assigns a name after construction, whereas createUnlinked
 * does not. bind runs the registry-aware validation once, guarded by a volatile flag.
 */
package com.amazon.schema;

import com.amazon.S.builder.NestedTableBuilder;
import com.amazon.S.format.SdlFormat;

import java.util.List;

public class DeclarativeTransform extends Transform
{
    /// Implementation

    private final List<Bridge>  entries;
    private final List<TableKeys> leftSteps;
    private final List<TableKeys> rightSteps;

    private final List<RelationshipReference> leftFilters;
    private final List<RelationshipReference> rightFilters;

    private volatile boolean initialized = false;

    /// Internal resolution

    public static DeclarativeTransform toTransformName(VersionedName name)
    {
        // Delegates with a null registry, leaving Definition.resolve to decide what a missing
        // registry means.
        return find2(null, name);
    }

    /**
     * Returns null when nothing resolves, and throws ClassCastException when the name resolves to
     * a different kind of definition.
     */
    public static DeclarativeTransform find2(ReferenceDirectory registry, VersionedName name)
    {
        Definition def = Definition.resolve(registry, name);
        if (def == null) return null;
        if (def instanceof DeclarativeTransform == false)
            throw new ClassCastException(name + " is not a DeclarativeTransform");
        return (DeclarativeTransform)def;
    }

    /**
     * Loads a transform by versioned name, or null if the transform is not found.
     *
     * @param schemaName
     * The transform name to load.
     *
     * @return The loaded transform or null if not found.
     */
    public static DeclarativeTransform loadTransform(VersionedName schemaName)
    {
        // Delegates with a null registry to lookup, which uses Definition.find instead of
        // Definition.resolve.
        return lookup(null, schemaName);
    }


    /**
     * Loads a transform by versioned name, or null if the transform is not found.
     *
     * @param schemaName
     * name of the transform to load.
     *
     * @return
     * loaded transform or null if not found.
     */
    public static DeclarativeTransform lookup(ReferenceDirectory registry, VersionedName schemaName)
    {
        // Same contract as find2: null when nothing is found, ClassCastException for any other
        // definition kind.
        Definition def = Definition.find(registry, schemaName);
        if (def == null) return null;
        if (def instanceof DeclarativeTransform == false)
            throw new ClassCastException(schemaName + " is not a DeclarativeTransform");
        return (DeclarativeTransform)def;
    }
    /// Abstract access

    public List<Bridge>  getEntries()     { return entries; }
    public List<TableKeys> getLeftSteps()   { return leftSteps; }
    public List<TableKeys>  getRightSteps() { return rightSteps; }

    public List<TableKeys> stepsFor(Direction dir)
    {
         // Any direction other than TO_LEFT, including null, selects the right-hand steps.
         if (dir == Direction.TO_LEFT) return leftSteps;
         else return rightSteps;
    }

    public List<TableKeys> oppositeSteps(Direction dir)
    {
         // Mirror of stepsFor: TO_LEFT yields the right-hand list, and every other value yields
         // the left-hand list.
         if (dir == Direction.TO_LEFT) return rightSteps;
         else return leftSteps;
    }

    public List<RelationshipReference> getLeftFilters() { return leftFilters; }
    public List<RelationshipReference> getRightFilters() { return rightFilters; }

    public List<RelationshipReference> filtersFor(Direction dir)
    {
         // Same selection rule as stepsFor, applied to the filter lists.
         if (dir == Direction.TO_LEFT) return leftFilters;
         else return rightFilters;
    }

    public List<RelationshipReference> oppositeFilters(Direction dir)
    {
         // Mirror of filtersFor for the filter lists.
         if (dir == Direction.TO_LEFT) return rightFilters;
         else return leftFilters;
    }

    /// Formatting

    public DeclarativeTransform toDeclarativeFormat(SdlFormat format)
    {
        throw new NotFoundException("toFormat not implemented for DeclarativeTransform");
    }

    @Override
    public String toString()
    {
        // Prefixes whatever Transform.toString yields, which lets declarative transforms be told
        // apart in messages.
        return ("declarative-" + super.toString());
    }


    /// Factory

    public static DeclarativeTransform build(NestedTableBuilder builder)
    {
        // buildName runs only after the constructor has set and validated every list, so it sees a
        // complete object; createUnlinked skips this step.
        DeclarativeTransform result = new DeclarativeTransform(builder);
        result.buildName();
        return result;
    }

    public static DeclarativeTransform createUnlinked(NestedTableBuilder builder)
    {
        return new DeclarativeTransform(builder);
    }

    /// Internal construction

    protected DeclarativeTransform(NestedTableBuilder builder)
    {
        // The lists are assigned through Values.unmodifiableListCopy before validate runs, so
        // validation inspects this transform's own fields.
        super(builder);
        this.entries = Values.unmodifiableListCopy(builder.getRelationships());
        this.leftSteps = Values.unmodifiableListCopy(builder.getLeftNestedTables());
        this.rightSteps = Values.unmodifiableListCopy(builder.getRightNestedTables());
        this.leftFilters = Values.unmodifiableListCopy(builder.getLeftRelationships());
        this.rightFilters = Values.unmodifiableListCopy(builder.getRightRelationships());

        // Construction checks only structure, using the builder's location for errors; checks that
        // need a registry are deferred to bind.
        NestedTableBuilder.validate(this, builder.getLocation());
    }

    @Override
    public void bind(ReferenceDirectory registry, Path2 path)
    {
        // The flag is set only after validateWith returns, so a failed validation leaves it false
        // and a later bind tries again.
        if (this.initialized) return;
        NestedTableBuilder.validateWith(this, registry, path);
        this.initialized= true;
    }

    /// Default instance

    private DeclarativeTransform()
    {
        // Every list is null here, so stepsFor, filtersFor and the getters return null for EMPTY.
        this.entries = null;
        this.leftSteps = null;
        this.rightSteps = null;
        this.leftFilters = null;
        this.rightFilters = null;
    }

    public static final DeclarativeTransform EMPTY = new DeclarativeTransform();

    /// Definition

    @Override
    public Transform toFormat(SdlFormat format)
    {
        // Both format entry points route to toDeclarativeFormat and share its behaviour.
        return toDeclarativeFormat(format);
    }

    @Override
    public Definition convert(SdlFormat format)
    {
        return toDeclarativeFormat(format);
    }
}
