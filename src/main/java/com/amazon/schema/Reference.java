/*
 * Links to an ERDocument, either by holding the document directly or by holding a versioned name
 * plus the directory used to look it up later. resolveDocument returns the held document or looks
 * up the name, throwing NotFoundException when the lookup fails. Equality and hashing use the
 * document when one is held and the name otherwise.
 */
package com.amazon.schema;

public class Reference
{
    // Proxy representation
    protected Reference resolved = null;

    /// Implementation

    private final ReferenceDirectory directory;
    private final VersionedName name;
    private final ERDocument document;

    /// Access

    public ReferenceDirectory getDirectory()
    {
        return this.directory;
    }

    public VersionedName getName()
    {
        return this.name;
    }

    public ERDocument getDocument()
    {
        return this.document;
    }

    public ERDocument resolveDocument()
    {
        if (this.document != null) return this.document;

        ERDocument result = ERDocument.resolve(this.directory, this.name);
        if (result == null) throw new NotFoundException(this.name);

        return result;
    }

    // Proxy mechanism

    public synchronized Reference resolve()
    {
        // Synchronized so that the first call creates the proxy and every later call returns the
        // same cached instance.
        if (resolved == null)
        {
            resolved = ProxyFactory.getInstance().wrapLink(this);
        }
        return resolved;
    }


    /// Dynamic registry

    public Reference(VersionedName name)
    {
        // The directory is captured from RelationshipRegistry.getResolver() at construction time,
        // not at lookup time.
        this.directory = RelationshipRegistry.getResolver();
        this.name = name;
        this.document = null;
    }

    /// Explicit directory

    public Reference(ReferenceDirectory directory, VersionedName name)
    {
        // These checks run only when assertions are enabled.
        assert directory != null;
        assert name != null;

        this.directory = directory;
        this.name = name;
        this.document = null;
    }

    public Reference(ERDocument document)
    {
        this.directory = null;
        this.name = null;
        this.document = document;
    }

    public Reference(Reference existing)
    {
        // Shares the same directory, name and document, but starts with no cached proxy.
        this.directory = existing.directory;
        this.name = existing.name;
        this.document = existing.document;
    }

    @Override
    public String toString()
    {
        if (this.document != null)
        {
            return ("ref->" + this.document.toString());
        }

        return ("ref->" + this.name.toString());
    }

    @Override
    public int hashCode()
    {
        if (this.document != null)
        {
            return this.document.hashCode();
        }

        // Follows the same document-or-name choice as equals, so equal references hash alike.
        return this.name.hashCode();
    }

    @Override
    public boolean equals(Object candidate)
    {
        if (candidate == null)           return false;
        if (this == candidate)           return true;
        if (!(candidate instanceof Reference)) return false;

        Reference me = this;
        // A candidate that is not a Reference never equals.
        Reference other = (Reference)candidate;
        boolean result;

        if (me.document != null)
        {
            // Documents are compared by identity, so two distinct document objects never make
            // references equal.
            result = (me.document == other.document);
        }
        else
        {
            // Name-based references with a null name on either side are unequal, except to
            // themselves, which the identity check above already handles.
            if ((me.name == null) || (other.name == null)) return false;

            result = me.name.equals(other.name);
        }

        return result;
    }
}
