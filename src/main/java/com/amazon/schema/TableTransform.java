/*
 * Extends Transform with a table: a list of value pairs plus one Ion value for each direction, all
 * taken from a TableBuilder. Static helpers either look a name up and narrow it to TableTransform
 * or build one from a builder. The two lookup helpers are named toTransformName and loadTransform,
 * and here they overload builder-based factories of the same names. tableFor uses the Direction
 * enum to pick which side's table applies.
 */
package com.amazon.schema;

import com.amazon.ion.IonValue;
import com.amazon.S.builder.TableBuilder;
import com.amazon.S.format.SdlFormat;

import java.util.List;

public class TableTransform extends Transform {
    private final List<ValuePair> entries;
    private final IonValue leftTable;
    private final IonValue rightTable;

    //this is used to track if it was bound(linked) already
    private volatile boolean tableLinked;

    /**
     * Performs a resolve lookup with a null directory, the same as resolveTableTransform(null,
     * name).
     */
    public static TableTransform toTransformName(VersionedName name) {
        return resolveTableTransform(null, name);
    }

    public static TableTransform resolveTableTransform(
        ReferenceDirectory resolver, VersionedName name) {
        Definition tableTransform = resolve(resolver, name);
        if (tableTransform == null) {
            return null;
        }
        if (tableTransform instanceof TableTransform) {
            return (TableTransform) tableTransform;
        }
        throw new ClassCastException(name + " is not a TableTransform");
    }

    /**
     * Performs a find lookup with a null directory, the same as findTableTransform(null, name).
     */
    public static TableTransform loadTransform(VersionedName name) {
        return findTableTransform(null, name);
    }

    public static TableTransform findTableTransform(ReferenceDirectory resolver, VersionedName name) {
        Definition tableTransform = find(resolver, name);
        if (tableTransform == null) {
            return null;
        }
        if (tableTransform instanceof TableTransform) {
            return (TableTransform) tableTransform;
        }
        throw new ClassCastException(name + " is not a TableTransform");
    }

    public List<ValuePair> getEntries() {
        return entries;
    }

    public IonValue getLeftTable() {
        return leftTable;
    }

    public IonValue getRightTable() {
        return rightTable;
    }

    /**
     * Only TO_LEFT picks the left table; TO_RIGHT and a null direction both get the right table.
     */
    public IonValue tableFor(Direction direction) {
        if (direction == Direction.TO_LEFT) {
            return leftTable;
        }
        return rightTable;
    }

    public TableTransform toTableFormat(SdlFormat format) {
        throw new NotFoundException("toFormat not implemented for TableTransform");
    }

    @Override
    public String toString() {
        return "table-" + super.toString();
    }


    /**
     * Builds the transform and names it via buildName; loadTransform(TableBuilder) below returns
     * one without naming it.
     */
    public static TableTransform toTransformName(TableBuilder builder) {
        TableTransform tableTransform = new TableTransform(builder);
        tableTransform.buildName();
        return tableTransform;
    }

    public static TableTransform loadTransform(TableBuilder builder) {
        return new TableTransform(builder);
    }

    /**
     * super(builder) compiles only because a TableBuilder is accepted as a BinaryBuilder.
     * Transform therefore sets and checks the left and right types first, then the table parts are
     * stored, and validateTable sees the finished object.
     */
    protected TableTransform(final TableBuilder builder) {
        super(builder);
        this.entries = Values.unmodifiableListCopy(builder.getRows());
        this.leftTable = Values.copyValue(builder.getHeader());
        this.rightTable = Values.copyValue(builder.getFooter());
        TableBuilder.validateTable(this, builder.getLocation());
    }

    @Override
    public void bind(ReferenceDirectory resolver, Path2 path) {
        // Uses its own flag because Transform's flag is private. This override does not call
        // super.bind, so binding runs only the table check.
        if (tableLinked) {
            return;
        }
        TableBuilder.validateTableResolved(this, resolver, path);
        tableLinked = true;
    }

    /**
     * Empty constructor used by static instance
     */
    private TableTransform() {
        this.entries = null;
        this.leftTable = null;
        this.rightTable = null;
    }

    @Override
    public Transform toFormat(SdlFormat format) {
        return toTableFormat(format);
    }

    @Override
    public Definition convert(SdlFormat format) {
        return toTableFormat(format);
    }

    public static final TableTransform DEFAULT_TABLE = new TableTransform();
}
