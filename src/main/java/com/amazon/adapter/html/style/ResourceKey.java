package com.amazon.adapter.html.style;

import com.amazon.error.CheckedLoggingException;

import java.util.Locale;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Identifies a resource by type plus an optional name or qualifier. Matching ignores case.
 */
public class ResourceKey {

    private final String type;

    private String name = null;

    private String qualifier = null;

    private boolean resolved = false;

    public ResourceKey(final String type, final String name,
            final String qualifier) {
        this.type = type;
        this.name = name;
        this.qualifier = qualifier;
    }

    public String getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    /**
     * 
     * @return Returns the resource qualifier
     */
    public String getQualifier() {
        return this.qualifier;
    }

    /**
     * 
     * @return Returns the resolved flag that indicates whether the resource
     *         has been loaded.
     */
    public boolean isResolved() {
        return this.resolved;
    }

    /**
     * 
     * @param resolved the new resolved flag
     */
    public void setResolved(final boolean resolved) {
        this.resolved = resolved;
    }

    /**
     * Leaves out the name, so two keys that differ only by name print the same text.
     */
    @Override
    public String toString() {
        String result = this.type;
        if (this.qualifier != null) {
            result += "#" + this.qualifier;
        }
        return result;
    }

    /**
     * Matching is not symmetric, because only the other key's type is resolved and the name and
     * qualifier fields are cross-checked; equality may therefore depend on which key is on the
     * left.
     */
    @Override
    public boolean equals(final Object that) {
        if (that == null) {
            return false;
        }

        if (this.getClass() != that.getClass()) {
            return false;
        }

        final ResourceKey thatKey = (ResourceKey) that;
        boolean result = false;
        try {
            result = matchesKey(thatKey);
        } catch (final CheckedLoggingException e) {
            result = false;
        }
        return result;
    }

    /**
     * Compares this key with another one. The types must match once the type
     * of 'that' has been resolved. The keys then match when neither key has a
     * name or qualifier, or when the name or qualifier of this key matches the
     * name or qualifier of 'that'.
     * 
     * @param that
     *            A resource key.
     * @return true if the two resource keys match; otherwise false.
     * @throws CheckedLoggingException
     */
    public boolean matchesKey(final ResourceKey that)
            throws CheckedLoggingException {
        final String thatQualifier = that.getQualifier();
        final String thatName = that.getName();
        final String thatType = HtmlStyles
                .resolveResourcePath(that.getType());

        /*
         * Resource type check.
         */
        if (!this.type.equalsIgnoreCase(thatType)) {
            // Resource type mismatch.
            return false;
        }

        /*
         * Resource name check.
         */
        if ((this.name == null) && (this.qualifier == null)
                && (thatQualifier == null) && (thatName == null)) {
            // Resource names are null in both selectors
            // which mean both resource keys are equivalent.
            return true;
        }

        // The name and qualifier are compared across each other, so a name on one key can match a
        // qualifier on the other.
        if (this.name != null) {
            if (IdOrNameMatcher.matchesIdOrName(this.name, thatName)) {
                return true;
            }
            if (IdOrNameMatcher.matchesIdOrName(this.name, thatQualifier)) {
                return true;
            }
        }

        if (this.qualifier != null) {
            if (IdOrNameMatcher.matchesIdOrName(this.qualifier, thatName)) {
                return true;
            }

            if (IdOrNameMatcher.matchesIdOrName(this.qualifier, thatQualifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the type is hashed, without case, because the name and qualifier are matched across
     * each other in equals.
     */
    @Override
    public int hashCode() {
        final HashCodeBuilder hCBuilder = new HashCodeBuilder();
        if (this.type != null) {
            hCBuilder.append(this.type.toLowerCase(Locale.ENGLISH));
        }
        return hCBuilder.toHashCode();
    }

}
