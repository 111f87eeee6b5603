/*
 * Reflow-style feature instances: version 1.0 and two sentinels, one just below the top of the
 * version range and one at it. With no overrides, equals and hashCode come from ContentFeature, so
 * name and version alone decide both.
 */
package com.amazon.yj.reflow;

import com.amazon.yj.reflow.constants.FeatureNames;

public class ReflowStyleFeature extends ContentFeature {

    // Major version one below the maximum
    public static final ReflowStyleFeature STYLE_PRE_MAX_VERSION = new ReflowStyleFeature(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(Integer.MAX_VALUE-1, Integer.MAX_VALUE));

    // Highest possible version
    public static final ReflowStyleFeature STYLE_MAX_VERSION = new ReflowStyleFeature(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(Integer.MAX_VALUE, Integer.MAX_VALUE));

    public static final ReflowStyleFeature STYLE_1_0_VERSION = new ReflowStyleFeature(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(1, 0));

    public ReflowStyleFeature(String title, ContentFeatureVersion version) {
        super(title, version);
    }

}
