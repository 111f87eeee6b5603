package com.amazon.schema;

import com.amazon.S.format.SdlFormat;

/**
 * A name identifying a {@link Definition}, optionally qualified with a
 * format catalog and a major and minor version.
 *
 * <p>This class implements <code>equals()</code>,
 * <code>hashCode()</code>, and <code>compareWith()</code>.
 */
public class VersionedName implements Comparable {

    /** The format catalog at the front of the name, if any. */
    private final SdlFormat catalog;

    /** The entity's name; must not be <code>null</code>. */
    private final String name;

    /** The entity's &gt;= 0 major version, if any. */
    private final Integer major;

    /** The entity's &gt;= 0 minor version, if any. */
    private final Integer minor;

    /** A placeholder name. */
    public static final VersionedName UNKNOWN = new VersionedName("unknown", false);

    /**
     * Gets the parsed catalog at the front of the name.
     *
     * @return The parsed catalog (may be null).
     */
    public SdlFormat getCatalog() {
        return catalog;
    }

    /**
     * Gets the parsed catalog's name, if any.
     *
     * @return The parsed catalog's name (may be null).
     */
    public String getCatalogName() {
        return (catalog == null ? null : catalog.getName());
    }

    /**
     * Gets the name.
     *
     * @return The name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the leaf name (the part after the last dot).
     *
     * @return The leaf name.
     */
    public String getSimpleName() {
        int idx = name.lastIndexOf(".");
        return (idx == -1 ? name : name.substring(idx + 1));
    }

    /**
     * Gets the major version.
     *
     * @return The major.
     */
    public Integer getMajor() {
        return major;
    }

    /**
     * Gets the minor version.
     *
     * @return The minor.
     */
    public Integer getMinor() {
        return minor;
    }

    /**
     * Constructor.
     *
     * @param name The <code>name</code>.
     * @param major The <code>major</code>.
     * @param minor The <code>minor</code>.
     */
    public VersionedName(String name, Integer major, Integer minor) {
        this(null, name, major, minor, null);
    }

    /**
     * Constructor.
     *
     * @param catalog The <code>catalog</code>.
     * @param name The <code>name</code>.
     * @param major The <code>major</code>.
     * @param minor The <code>minor</code>.
     */
    public VersionedName(SdlFormat catalog, String name, Integer major, Integer minor) {
        this(catalog, name, major, minor, null);
    }

    /**
     * Constructor.
     *
     * @param catalog The <code>catalog</code>.
     * @param name The <code>name</code>.
     * @param major The <code>major</code>.
     * @param minor The <code>minor</code>.
     * @param location The location to use for error attribution.
     */
    public VersionedName(SdlFormat catalog, String name, Integer major, Integer minor, Path2 location) {
        // Built before the checks so an error can report every component, e.g. "null/a.b/1/null"
        // for name a.b, major 1, no catalog or minor.
        String origName = catalog + "/" + name + "/" + major + "/" + minor;
        Values.requireNonNullValue(name, location);
        Values.requireFullName(name, origName, location);

        this.catalog = catalog;
        this.name = name;
        this.major = major;
        this.minor = minor;
    }

    /**
     * Constructor.
     *
     * @param fullName The full versioned name.
     */
    public VersionedName(String fullName) {
        this(fullName, null);
    }

    /**
     * Constructor.
     *
     * @param fullName The full versioned name.
     * @param location The location to use for error attribution.
     */
    public VersionedName(String fullName, Path2 location) {
        String remainder = fullName;

        int c = remainder.indexOf(":");
        if (c != -1) {
            String catalogName = remainder.substring(0, c);
            remainder = remainder.substring(c + 1);
            catalog = SdlFormat.getFormatOrThrow(catalogName, location);
        } else {
            catalog = null;
        }

        // The last '@' starts the version, so a name may itself contain '@'.
        int idx = remainder.lastIndexOf("@");
        if (idx == -1) {
            // no version suffix
            this.name = remainder;
            this.major = null;
            this.minor = null;
        } else {
            // split the version suffix off the name
            this.name = remainder.substring(0, idx);
            remainder = remainder.substring(idx + 1);
            String majorS = null;
            String minorS = remainder;
            // Version forms: "1.2" gives 1 and 2, ".2" gives no major and 2, "1." gives 1 and no
            // minor, and "3" with no dot is read as a minor of 3 with no major.
            int dot = remainder.indexOf(".");
            if (dot != -1) {
                if (dot > 0) majorS = remainder.substring(0, dot);
                minorS = remainder.substring(dot + 1);
                if (minorS.equals("")) minorS = null;
            }

            if (majorS == null) {
                major = null;
            } else {
                try {
                    major = Integer.parseInt(majorS);
                    // Integer.parseInt accepts a leading minus sign, so negative versions pass
                    // parsing and are rejected by this range check instead.
                    if (major >= 0 == false)
                        throw new SchemaException("major_version \"" + majorS + "\" is not >= 0", fullName, location);
                } catch (NumberFormatException exn) {
                    throw new SchemaException("major_version \"" + majorS + "\" is not integer", fullName, location);
                }
            }

            if (minorS == null) {
                minor = null;
            } else {
                try {
                    minor = Integer.parseInt(minorS);
                    if (minor >= 0 == false)
                        throw new SchemaException("minor_version \"" + minorS + "\" is not >= 0", fullName, location);
                } catch (NumberFormatException exn) {
                    throw new SchemaException("minor_version \"" + minorS + "\" is not integer", fullName, location);
                }
            }
        }

        // Checked after the version is split off so only the bare name is validated, while the
        // error still reports the whole input.
        Values.requireFullName(name, fullName, location);
    }

    /**
     * Gets the parent namespace, if it exists. The name must
     * be in java-package syntax.
     *
     * @return The parent name, or <code>null</code> if the
     * <code>name</code> is unqualified.
     */
    public VersionedName getParent() {
        int idx = name.lastIndexOf(".");
        return (idx == -1 ? null : new VersionedName(catalog, name.substring(0, idx), major, minor));
    }

    /**
     * Gets a similarly-versioned name for a child namespace. The
     * name and child must be in java package syntax.
     *
     * @return The child name.
     */
    public VersionedName child(String child) {
        return new VersionedName(catalog, name + "." + child, major, minor);
    }

    /**
     * Creates a version of this name with the minor version set to 0.
     * If the minor component is <code>null</code>, then this name is returned.
     *
     * @return The new name.
     */
    public VersionedName withMinorZero() {
        // A name without a minor is returned as is, so a missing minor is never turned into 0.
        return (minor == null ? this : new VersionedName(catalog, this.name, this.major, 0));
    }

    /**
     * Creates a version of this name without the minor version.
     * If the minor component is already <code>null</code>, then
     * this is a no-op.
     *
     * @return The new name.
     */
    public VersionedName withoutMinor() {
        return (minor == null ? this : new VersionedName(catalog, this.name, this.major, null));
    }

    /**
     * Creates a version of this name without a format catalog
     * component.
     *
     * @return The new name.
     */
    public VersionedName withoutCatalog() {
        return new VersionedName(null, this.name, this.major, this.minor);
    }

    /**
     * Creates a version of this name with a different catalog component.
     *
     * @return The new name.
     */
    public VersionedName withCatalog(SdlFormat catalog) {
        return new VersionedName(catalog, this.name, this.major, this.minor);
    }

    /**
     * Gets the name in <code>catalog:name&#064;major_version.minor_version</code>
     * form; absent components are left out, and the <code>&#064;</code>
     * is only written when a version component is present.
     *
     * @return The full name.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        if (catalog != null) {
            b.append(catalog.getName()).append(":");
        }
        b.append(this.name);
        // Matches the parser: a major alone prints as "n@1." and a minor alone as "n@2", both of
        // which parse back to the same components.
        if (major != null || minor != null) b.append("@");
        if (major != null) b.append(major).append(".");
        if (minor != null) b.append(minor);
        return b.toString();
    }

    /**
     * Gets the name's hashcode.
     *
     * @return The hashcode.
     */
    @Override
    public int hashCode() {
        // XOR of the parts, so names that differ only by swapping major and minor (1.2 and 2.1)
        // always collide; equal names still hash equally.
        int hash = 0;
        if (catalog != null) hash ^= catalog.hashCode();
        hash ^= name.hashCode();
        if (major != null) hash ^= major.hashCode();
        if (minor != null) hash ^= minor.hashCode();
        return hash;
    }

    /**
     * Compares two names for equality (catalog, name, major and
     * minor must all be equal).
     *
     * @param o 'Other' The object to compare to.
     * @return True when all components are the same.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        else if (this == o) return true;
        if (!(o instanceof VersionedName)) return false;
        VersionedName that = (VersionedName) o;
        return Values.isEqual(this.catalog, that.catalog) &&
                Values.isEqual(this.name, that.name) &&
                Values.isEqual(this.major, that.major) &&
                Values.isEqual(this.minor, that.minor);
    }

    /**
     * Compares two names for ordering.
     *
     * @param other The name to compare to.
     * @return The comparison result.
     */
    public int compareWith(VersionedName other) {
        // The order is catalog, then name, then major, then minor, so versions sort within a name
        // and names sort within a catalog.
        int cmp = Values.compareNullSafe(this.catalog, other.catalog);
        if (cmp != 0) return cmp;
        cmp = Values.compareNullSafe(this.name, other.name);
        if (cmp != 0) return cmp;
        cmp = Values.compareNullSafe(this.major, other.major);
        if (cmp != 0) return cmp;
        cmp = Values.compareNullSafe(this.minor, other.minor);
        if (cmp != 0) return cmp;
        return 0;
    }

    /** Internal boot-time constructor used to set {@link #UNKNOWN}. */
    private VersionedName(String name, boolean isBoot) {
        this.catalog = null;
        this.name = name;
        this.major = null;
        this.minor = null;
    }

    /**
     * Implements {@link Comparable#compareTo(Object)}.
     *
     * @param o 'Other' The object to compare to. This <em>must</em>
     * be a {@link VersionedName}.
     * @return The result.
     */
    @Override
    public int compareTo(Object o) {
        // Any object that is not a VersionedName throws ClassCastException, and null throws
        // NullPointerException in compareWith.
        return compareWith((VersionedName) o);
    }
}
