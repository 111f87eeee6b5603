package com.amazon.schema;

import java.util.List;

/**
 * A path is a chain of immutable nodes linked to their parent; each node normally carries exactly
 * one of target, name or value, and the full path is read by walking parents.
 */
public class Path2
{
    /// Implementation

    private Path2         parent;
    private final VersionedName   target;
    private final String  name;
    private final Object  value;

    /// Access

    public Path2 getParent()
    {
        return this.parent;
    }

    public VersionedName getTarget()
    {
        return this.target;
    }

    /**
     * Walks from this node towards the root and returns the nearest versioned name, or null if no
     * node in the chain has one.
     */
    public VersionedName findTarget()
    {
        for (Path2 current = this;
             current != null;
             current = current.parent)
        {
            if (current.target != null) return current.target;
        }
        return null;
    }

    public String getName()
    {
        return this.name;
    }

    public Object getValue()
    {
        return this.value;
    }

    @Deprecated
    public List<String> getItems()
    {
        return null;
    }

    /// Construction

    /**
     * Constructs a new root path with a name.
     *
     * @param tail
     *  tail value.
     */
    public Path2(String tail)
    {
        this.parent = null;
        this.target = null;
        this.name = tail;
        this.value = null;
    }

    /**
     * Construct a new path for a versioned name.
     *
     * @param target
     * versioned name.
     */
    public Path2(VersionedName target)
    {
        this.parent = null;
        this.target = target;
        this.name = null;
        this.value = null;
    }

    /**
     * Construct a new path for a versioned name.
     *
     * @param target
     * versioned name.
     */
    public static Path2 of(VersionedName target)
    {
        // A null target still yields a usable root, named by the literal text "<anon>", so callers
        // never receive a null path.
        if (target == null) return new Path2("<anon>");
        return new Path2(target);
    }

    /**
     * Construct a new path root path prefix for a definition.
     *
     * @param def
     * a definition.
     */
    public static Path2 of(Definition def)
    {
        VersionedName target = def.getVersionedName();
        if (target == null) return new Path2("<anon>");
        return new Path2(target);
    }


    /**
     * Construct a new path for the document of a reference.
     *
     * @param ref
     * a document reference. May not be null.
     */
    public static Path2 of(Reference ref)
    {
        // Resolving the document can throw NotFoundException when a named reference cannot be
        // found, so building this path may fail before any path exists.
        return of(ref.resolveDocument());
    }


    public static Path2 of(TypeReference ref)
    {
        return of(ref.resolveRef());
    }

    /**
     * Returns a new path repesenting this path followed
     * by a named element within the current namespace.
     *
     * @param nested
     * the name of the next element in the path.
     *
     * @return
     * a path with that name appended.
     */
    public Path2 child(String nested)
    {
        return new Path2(this, null, nested, null);
    }

    /**
     * Returns a new path repesenting this path followed
     * by an item within the current namespace.
     *
     * @param name
     * the name of the next collection element in the path.
     *
     * @param value
     * an item identifier in the collection for the current element.
     *
     * @return
     * a path with that name appended.
     */
    public Path2 child(String name, Object value)
    {
        // Builds two nodes, the name and then the value, so toString renders "name.value" under
        // the parent, e.g. "doc/items.3".
        return this.child(name).child(value);
    }


    /**
     * Returns a new path repesenting this path followed
     * by an item within the current namespace.
     *
     * @param value
     * an item identifier in the collection for the current element.
     *
     * @return
     * a path with that name appended.
     */
    public Path2 child(Object value)
    {
        return new Path2(this, null, null, value);
    }

    public Path2 withTarget(VersionedName target)
    {
        return new Path2(this, target, null, null);
    }

    /**
     * Gives the text of this node alone, preferring name, then value, then target; the parent
     * chain is ignored.
     */
    public String asText()
    {
        if (this.name != null) return this.name;
        if (this.value != null) return this.value.toString();
        if (this.target != null) return this.target.toString();
        return null;
    }

    /**
     * The separators are ":" before a target, "/" before a name and "." before a value; a root
     * node has no parent and so no leading separator. Example: root "a" with child "b" and then
     * value 2 prints "a/b.2".
     */
    @Override
    public String toString()
    {
        StringBuilder edit = new StringBuilder();
        if (this.parent != null) edit.append(parent.toString());

        if (this.target != null)
        {
            if (this.parent != null) edit.append(":");
            edit.append(this.target.toString());
        }

        if (this.name != null)
        {
            if (this.parent != null) edit.append("/");
            edit.append(this.name);
        }

        if (this.value != null)
        {
            if (this.parent != null) edit.append(".");
            edit.append(this.value.toString());
        }

        return edit.toString();
    }

    /**
     * Only ROOT uses this; it carries the UNKNOWN target instead of a null one.
     */
    private Path2()
    {
        this.parent = null;
        this.target = VersionedName.UNKNOWN;
        this.name = null;
        this.value = null;
    }

    private Path2(Path2 parent, VersionedName target, String name, Object value)
    {
        this.parent = parent;
        this.target = target;
        this.name = name;
        this.value = value;
    }

    public static final Path2 ROOT = new Path2();
}
