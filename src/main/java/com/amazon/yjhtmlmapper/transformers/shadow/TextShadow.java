/*
 * Holds an ordered list of shadow bundles for text-shadow and converts between three forms:
 * serialized bundle strings, a comma-joined CSS string and a list of property values. fromStrings
 * parses each string into a bundle, while serialize and toPropertyList walk the bundles in order.
 * All three run validateBundle on every bundle, which rejects inset and spread. Equality and
 * hashing depend on the bundles and their order.
 */
package com.amazon.yjhtmlmapper.transformers.shadow;

import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyValue2;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Class to hold property values for text shadow.
 */
public class TextShadow {

    /**
     * Insertion order is kept and becomes the order of the CSS output, the property values and the
     * equality comparison.
     */
    private final List<ShadowPropertyBundle> bundles = new ArrayList<>();

    public List<ShadowPropertyBundle> getBundles() {
        // Returns the list itself rather than a copy, so changes made by callers show up in this
        // object.
        return bundles;
    }

    public void addBundle(final ShadowPropertyBundle bundle) {
        Validate.notNull(bundle, "Shadow Property Bundle cannot be null for text shadow.");
        this.bundles.add(bundle);
    }

    /**
     * Initialize {@link TextShadow}.
     *
     * @param serializedStrings
     *            - list of serialized strings
     * @return TextShadow object; Returns null if input value is null or empty
     */
    public static TextShadow fromStrings(final List<String> serializedStrings) {
        // A null or empty list gives null rather than an empty TextShadow, so callers must handle
        // a null result.
        if (serializedStrings == null || serializedStrings.size() == 0) {
            return null;
        }

        final TextShadow textShadow = new TextShadow();

        for (final String sString : serializedStrings) {
            Validate.notBlank(sString, "Serialised string cannot be blank");
            // Any blank string or failed validation stops the whole list with an exception; no
            // partial TextShadow is returned.
            final ShadowPropertyBundle bundle = ShadowPropertyBundle.parse(sString);
            validateBundle(bundle);
            textShadow.addBundle(bundle);
        }

        return textShadow;
    }

    public String serialize() {

        // An empty shadow is rejected rather than serialized to an empty string.
        Validate.isTrue(bundles.size() > 0, "There should be atleast 1 shadow bundle in text shadow.");

        final List<String> textShadowValues = new ArrayList<>();
        for (final ShadowPropertyBundle shadow : bundles) {
            validateBundle(shadow);
            textShadowValues.add(shadow.toCssString());
        }
        // Bundles are separated by ',' as in a CSS shadow list, so two bundles give
        // "first,second".
        return StringUtils.join(textShadowValues.toArray(new String[textShadowValues.size()]), ",");
    }

    /**
     * Convert to list of property values.
     *
     * @return list of property values
     */
    public List<PropertyValue2> toPropertyList(final ValueFactory propertyManager) {
        Validate.notNull(propertyManager, "Property Manager cannot be null");
        Validate.isTrue(bundles.size() > 0, "There should be atleast 1 shadow bundle in text shadow.");

        final List<PropertyValue2> list = new ArrayList<>();
        for (final ShadowPropertyBundle bundle : bundles) {
            validateBundle(bundle);
            // One property value is produced per bundle, in bundle order.
            final PropertyValue2 pv = bundle.applyTo(propertyManager);
            list.add(pv);
        }
        return list;
    }

    static void validateBundle(final ShadowPropertyBundle bundle) {
        Validate.notNull(bundle, "Shadow Property bundle cannot be null.");
        // Inset and spread belong to box shadows, so text shadows must leave both unset.
        Validate.isTrue(!bundle.isInset(), "Inset cannot be set for text-shadow.");
        Validate.isTrue(bundle.getSpread() == null, "Spread cannot be set for text-shadow.");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TextShadow other = (TextShadow) obj;
        if (bundles == null || other.bundles == null) {
            return false;
        } else {
            if (bundles.size() != other.bundles.size()) {
                return false;
            } else {
                for (int i = 0; i < bundles.size(); i++) {
                    // Bundles are compared pairwise by index, so the same bundles in another order
                    // are unequal.
                    if (!(bundles.get(i).equals(other.bundles.get(i)))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the bundles, consistent with equals comparing them in order.
        return bundles.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("TextShadow [");
        for (final ShadowPropertyBundle bundle : bundles) {
            // Bundle strings are appended with no separator between them.
            builder.append(bundle.toString());
        }
        builder.append("]");
        return builder.toString();
    }

}
