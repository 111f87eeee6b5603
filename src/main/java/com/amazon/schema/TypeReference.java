/*
 * Points at a SchemaType either directly or through a VersionedName looked up in a
 * ReferenceDirectory. resolveRef returns the direct target or performs the lookup, and equality
 * and hashing follow whichever of the two the reference carries. Built-in type names are provided
 * as shared constants created with the registry's resolver.
 */
package com.amazon.schema;

public class TypeReference
{
    public static final TypeReference BOOL = new TypeReference("bool");
    public static final TypeReference INT = new TypeReference("int");
    public static final TypeReference FLOAT = new TypeReference("float");
    public static final TypeReference DECIMAL = new TypeReference("decimal");
    public static final TypeReference TIMESTAMP = new TypeReference("timestamp");
    public static final TypeReference STRING = new TypeReference("string");
    public static final TypeReference SYMBOL = new TypeReference("symbol");
    public static final TypeReference BLOB = new TypeReference("blob");
    public static final TypeReference CLOB = new TypeReference("clob");
    public static final TypeReference STRUCT = new TypeReference("struct");
    public static final TypeReference LIST = new TypeReference("list");
    public static final TypeReference SEXP = new TypeReference("sexp");
    public static final TypeReference ANY = new TypeReference("any");
    public static final TypeReference VOID = new TypeReference("void");
    
    /**
     * Filled on the first resolveCached call and reused afterwards.
     */
    protected TypeReference resolved;
    private final ReferenceDirectory scope;
    private final VersionedName name;
    private final SchemaType ref;
    private static volatile SchemaType defaultRef;
    
    public ReferenceDirectory getScope() {
        return this.scope;
    }
    
    public VersionedName getName() {
        return this.name;
    }
    
    public SchemaType getRef() {
        return this.ref;
    }
    
    /**
     * A direct ref wins; otherwise the lookup runs on every call, since nothing is cached here,
     * and a missing name throws NotFoundException.
     */
    public SchemaType resolveRef() {
        if (this.ref != null) {
            return this.ref;
        }
        final SchemaType result = SchemaType.lookup(this.scope, this.name);
        if (result != null) {
            return result;
        }
        throw new com.amazon.schema.NotFoundException(this.name);
    }
    
    /**
     * The scope comes from RelationshipRegistry.getResolver when the reference is constructed.
     */
    public TypeReference(final VersionedName name) {
        this.resolved = null;
        this.scope = RelationshipRegistry.getResolver();
        this.name = name;
        this.ref = null;
    }
    
    public TypeReference(final ReferenceDirectory scope, final VersionedName name) {
        this.resolved = null;
        assert scope != null;
        assert name != null;
        this.scope = scope;
        this.name = name;
        this.ref = null;
    }
    
    public TypeReference(final SchemaType ref) {
        this.resolved = null;
        this.scope = null;
        this.name = null;
        this.ref = ref;
    }
    
    /**
     * Copies scope, name and ref but not the cached resolved value, so the copy creates its own
     * wrapper on its first resolveCached call.
     */
    public TypeReference(final TypeReference that) {
        this.resolved = null;
        this.scope = that.scope;
        this.name = that.name;
        this.ref = that.ref;
    }
    
    private TypeReference(final String name) {
        this.resolved = null;
        this.scope = RelationshipRegistry.getResolver();
        this.name = new VersionedName(name);
        this.ref = null;
    }
    
    /**
     * Synchronized so that concurrent first calls create a single wrapper; later calls return the
     * stored one.
     */
    public synchronized TypeReference resolveCached() {
        if (this.resolved == null) {
            this.resolved = ProxyFactory.getInstance().wrapClause(this);
        }
        return this.resolved;
    }
    
    @Override
    public String toString() {
        if (this.ref != null) {
            return "ref->" + this.ref.toString();
        }
        return "ref->" + this.name.toString();
    }
    
    @Override
    public int hashCode() {
        if (this.ref != null) {
            return this.ref.hashCode();
        }
        return this.name.hashCode();
    }
    
    @Override
    public boolean equals(final Object otherObj) {
        if (otherObj == null) {
            return false;
        }
        if (this == otherObj) {
            return true;
        }
        final TypeReference self = this;
        final TypeReference other = (TypeReference)otherObj;
        // With a direct ref, the reference equals only one holding the very same SchemaType
        // instance; otherwise names are compared. A reference with a ref and no name therefore
        // never equals a name-only one.
        if (self.ref != null) {
            return self.ref == other.ref;
        }
        return (self.name != null && other.name != null) && self.name.equals(other.name);
    }
    
    static {
        TypeReference.defaultRef = SchemaType.DEFAULT;
    }
}
