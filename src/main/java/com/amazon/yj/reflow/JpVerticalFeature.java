/*
 * ContentFeature subtype supplying fixed instances, mostly for the jpvertical-reflow-language
 * feature at majors 2 through 8, plus one table and one vertical text shadow instance under their
 * own names. lookup maps a BetaFeature found in a list to the default instance, version 2.0.
 * equals is inherited, so name and version decide equality, while hashCode also takes in the value
 * map.
 */
package com.amazon.yj.reflow;

import com.amazon.document.model.enums.BetaFeature;
import com.amazon.yj.reflow.constants.FeatureNames;

import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class JpVerticalFeature extends ContentFeature {

    // Major version one below the maximum
    public static final JpVerticalFeature JP_VERTICAL_MAX = new JpVerticalFeature(FeatureNames.JPVERTICAL_REFLOW_LANGUAGE,
            new ContentFeatureVersion(Integer.MAX_VALUE-1, Integer.MAX_VALUE));

    /**
     * Holds null, the same value lookup returns when the feature is not in the list.
     */
    public static final JpVerticalFeature JP_VERTICAL_NONE = null;

    public static final JpVerticalFeature JP_VERTICAL_2 = new JpVerticalFeature(FeatureNames.JPVERTICAL_REFLOW_LANGUAGE,
            new ContentFeatureVersion(2, 0));

    public static final JpVerticalFeature JP_VERTICAL_3 = new JpVerticalFeature(FeatureNames.JPVERTICAL_REFLOW_LANGUAGE,
            new ContentFeatureVersion(3, 0));

    public static final JpVerticalFeature JP_VERTICAL_4 = new JpVerticalFeature(FeatureNames.JPVERTICAL_REFLOW_LANGUAGE,
            new ContentFeatureVersion(4, 0));

    public static final JpVerticalFeature JP_VERTICAL_5 = new JpVerticalFeature(FeatureNames.JPVERTICAL_REFLOW_LANGUAGE,
            new ContentFeatureVersion(5, 0));

    public static final JpVerticalFeature JP_VERTICAL_6 = new JpVerticalFeature(FeatureNames.JPVERTICAL_REFLOW_LANGUAGE,
            new ContentFeatureVersion(6, 0));

    public static final JpVerticalFeature JP_VERTICAL_7 = new JpVerticalFeature(FeatureNames.JPVERTICAL_REFLOW_LANGUAGE,
            new ContentFeatureVersion(7, 0));

    public static final JpVerticalFeature JP_VERTICAL_8 = new JpVerticalFeature(FeatureNames.JPVERTICAL_REFLOW_LANGUAGE,
            new ContentFeatureVersion(8, 0));

    public static final JpVerticalFeature TABLE_9 = new JpVerticalFeature(FeatureNames.TABLE,
            new ContentFeatureVersion(9, 0));

    public static final JpVerticalFeature VERTICAL_TEXT_SHADOW_1 = new JpVerticalFeature(FeatureNames.VERTICAL_TEXT_SHADOW,
            new ContentFeatureVersion(1, 0));

    /**
     * Same instance as JP_VERTICAL_2, so it is identical (==) to it, not just equal.
     */
    public static final JpVerticalFeature DEFAULT = JP_VERTICAL_2;

    public static JpVerticalFeature lookup(final BetaFeature feature, final List<BetaFeature> featureList) {
        // A null list is treated like an empty one; membership goes through List.contains, so the
        // BetaFeature's equals decides.
        if (featureList != null
                && featureList.contains(feature)) {
            return DEFAULT;
        }
        return null;
    }

    public JpVerticalFeature(String title, ContentFeatureVersion version)
    {
        super(title, version);
    }

    @Override
    public boolean equals(final Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Because the value map is mixed in, the hash changes whenever setAllowedValues alters it,
        // so an instance should not be changed while held in a hash-based collection.
        final HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.append(name);
        hcb.append(version.getMajor());
        hcb.append(version.getMinor());
        hcb.append(this.value);
        return hcb.toHashCode();
    }

}
