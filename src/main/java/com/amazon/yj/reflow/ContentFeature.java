/*
 * A named content feature at a fixed version, plus a per-key list of values that isAllowed answers
 * against. For equals and hashCode, identity is the name and the version only; the value map is
 * ignored there.
 */
package com.amazon.yj.reflow;

import com.amazon.yj.reflow.constants.FeatureNames;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ContentFeature {

    // Major version one below the maximum
    public static final ContentFeature REFLOW_STYLE_PRE_MAX = new ContentFeature(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(Integer.MAX_VALUE-1, Integer.MAX_VALUE));

    // Highest possible version
    public static final ContentFeature REFLOW_STYLE_MAX = new ContentFeature(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(Integer.MAX_VALUE, Integer.MAX_VALUE));

    protected final ContentFeatureVersion version;
    protected final String name;
    /**
     * Per-key value lists read by isAllowed; the JpVerticalFeature and KnownContentFeatures
     * hashCodes include this map, the one here does not.
     */
    protected HashMap<String, ArrayList<String>> value;

    public ContentFeature(String title, ContentFeatureVersion version) {
        this.name = title;
        this.version = version;
        this.value = new HashMap<String, ArrayList<String>>();
    }

    public ContentFeatureVersion getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    /**
     * Replaces any list already stored for the key.
     */
    public void setAllowedValues(String key, ArrayList<String> allowed_values) {
        this.value.put(key, allowed_values);
    }

    /**
     * Returns false only when the value is listed for the key.
     */
    public boolean isAllowed(String key, String value) {
        // Example: after setAllowedValues with key k and list [a], isAllowed(k, a) is false while
        // isAllowed(k, b) and isAllowed(x, a) are true; with no lists at all every value passes.
        if (this.value.isEmpty()) {
            return true;
        }
        if (this.value.get(key) == null) {
            return true;
        } else if (!this.value.get(key).contains(value)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        // The instanceof test lets subclass instances compare equal to a ContentFeature with the
        // same name and version, such as REFLOW_STYLE_MAX and
        // KnownContentFeatures.REFLOW_STYLE_MAX_VERSION.
        if ( !( obj instanceof ContentFeature ) ) {
            return false;
        }
        ContentFeatureVersion otherVersion = ((ContentFeature) obj).getVersion();
        if (!getVersion().equals(otherVersion))
            return false;
        if (!name.equals(((ContentFeature) obj).getName()))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.append(name);
        hcb.append(version.getMajor());
        hcb.append(version.getMinor());
        return hcb.toHashCode();
    }

}
