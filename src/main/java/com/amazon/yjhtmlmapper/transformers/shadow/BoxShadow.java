package com.amazon.yjhtmlmapper.transformers.shadow;

import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyValue2;

import org.apache.commons.lang3.Validate;

/**
 * BoxShadow class owns all the css/style2 property values of the box-shadow
 */
public class BoxShadow {

    /**
     * Set once in the constructor and never null.
     */
    private final ShadowPropertyBundle bundle;

    /**
     * Constructor
     * @param bundle shadow property bundle
     */
    public BoxShadow(final ShadowPropertyBundle bundle) {
        Validate.notNull(bundle, "Shadow Property Bundle cannot be null for box shadow.");
        this.bundle = bundle;
    }

    /**
     * Gets the bundle with all the shadow properties defined.
     * @return A shadow property bundle
     */
    public ShadowPropertyBundle getBundle() {
        return this.bundle;
    }

    /**
     * Gets the shadow class from the given passed in shadow string.
     * @param shadow The shadow in a string
     * @return BoxShadow object
     */
    public static BoxShadow parse(final String shadow) {
        final ShadowPropertyBundle bundle = ShadowPropertyBundle.parse(shadow);

        // Returns null for a blank input, so callers must check the result before using it.
        return (bundle == null) ? null : new BoxShadow(bundle);
    }

    /**
     * Serialize the property bundle to a string.
     */
    public String toCssString() {
        return (bundle == null) ? null : bundle.toCssString();
    }

    /**
     * Serialize the property bundle to a consumable PropertyValue2.
     * @param pm value factory used to create the value
     * @return PropertyValue2 object holding the shadow properties.
     */
    public PropertyValue2 toProperty(final ValueFactory pm) {
        Validate.notNull(pm, "Property Manager cannot be null");
        return (bundle == null) ? null : bundle.applyTo(pm);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BoxShadow other = (BoxShadow) obj;
        if (bundle == null) {
            if (other.bundle != null) {
                return false;
            }
        } else if (!bundle.equals(other.bundle)) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes the bundle, consistent with equals comparing bundles.
        return (bundle == null) ? 0 : bundle.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Delegates to the bundle's toString.
        return "BoxShadow [" + bundle.toString() + "]";
    }
}
