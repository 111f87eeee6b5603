package com.amazon.S.builder;

import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.TableTransform;
import com.amazon.schema.ValuePair;
import com.amazon.schema.Values;
import com.amazon.ion.IonValue;

import java.util.List;

/**
 * A builder for building a {@link TableTransform} by adding component fragments.
 */
public final class TableBuilder extends BinaryBuilder
{
    private List<ValuePair> rows;

    private IonValue               header;

    private IonValue               footer;


    /** Get the rows field. */
    public List<ValuePair> getRows()
    {
        return rows;
    }


    /** Get the header field. */
    public IonValue getHeader()
    {
        return header;
    }


    /** Get the footer field. */
    public IonValue getFooter()
    {
        return footer;
    }


    /** Add an entry to the rows field. */
    public TableBuilder addRow(ValuePair row)
    {
        if (rows == null) {
            rows = new java.util.ArrayList<>();
        }
        rows.add(row);
        return this;
    }


    /** Add a collection of entries to the rows field. */
    public TableBuilder addRows(List<ValuePair> rows)
    {
        if (rows == null) return this;
        if (this.rows == null) {
            this.rows = new java.util.ArrayList<>();
        }
        this.rows.addAll(rows);
        return this;
    }


    /** Replace the entries in the rows field. */
    public TableBuilder setRows(List<ValuePair> rows)
    {
        this.rows = null;
        return addRows(rows);
    }


    /** Remove all entries from the rows field. */
    public TableBuilder clearRows()
    {
        this.rows = null;
        return this;
    }


    /** Set the header field. */
    public TableBuilder setHeader(IonValue header)
    {
        this.header = header;
        return this;
    }


    /** Set the footer field. */
    public TableBuilder setFooter(IonValue footer)
    {
        this.footer = footer;
        return this;
    }


    /** Create a new {@link TableTransform} with the fields supplied to the builder. */
    public TableTransform build()
    {
        // Fields are read before clearAll, so the result keeps them while the builder is emptied.
        TableTransform result = TableTransform.toTransformName(this);
        clearAll();
        return result;
    }


    /**
     * Clears base fields through clearFields, then the rows, header and footer.
     */
    public TableBuilder clearAll() {
        super.clearFields();
        this.rows   = null;
        this.header = null;
        this.footer = null;
        return this;
    }


    /** Reset the fields in the builder without building a new {@link TableTransform}. */
    @Override
    public BinaryBuilder clearFields()
    {
        // Both reset paths lead to clearAll so subclass fields are never left behind.
        return clearAll();
    }


    @Override
    public ElementBuilder reset()
    {
        return clearAll();
    }


    /** Create a new instance with no field values assigned. */
    public TableBuilder()
    {
        this(null, null);
    }


    /** Create a new instance with a supplied {@link ReferenceDirectory} for context. */
    public TableBuilder(ReferenceDirectory directory)
    {
        this(directory, null);
    }


    /** Create a new instance and assign field values from the supplied {@link TableTransform}. */
    public TableBuilder(TableTransform instance)
    {
        this(null, instance);
    }


    /**
     * Create a new instance with a supplied {@link ReferenceDirectory} and assign
     * field values from the supplied {@link TableTransform}.
     */
    public TableBuilder(ReferenceDirectory directory, TableTransform instance)
    {
        super(directory, instance);
        if (instance == null) return;
        setRows(instance.getEntries());
        setHeader(instance.getLeftTable());
        setFooter(instance.getRightTable());
    }


    public static void validateTable(TableTransform node, Path2 location) {
        BinaryBuilder.validateBinary(node, location);
        // Rows are required and may hold no null elements, unlike header and footer.
        Values.requireNonNullValue( node.getEntries(), location.child("table"));
        Values.requireNoNullElements( node.getEntries(), location.child("table"));
    }


    public static void validateTableDefault(TableTransform node, Path2 location) {
        validateTableResolved(node, null, location);
    }


    public static void validateTableResolved(TableTransform node, ReferenceDirectory directory,
        Path2 location) {

        Path2 context
            = node.getContext() != null ?
            new Path2(node.getContext())
            : null;
        if (context == null) context = location;
        if (context == null) context = Path2.ROOT;

        // Only the two sides are resolved; rows are not checked against the directory.
        BinaryBuilder.validateBinaryResolved(node, directory, context);
    }

}
