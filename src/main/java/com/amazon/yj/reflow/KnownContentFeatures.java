/*
 * A catalogue of fixed ContentFeature instances across several feature names: reflow-style at many
 * majors plus two sentinel versions near the integer maximum, and table, ruby, mixed writing mode,
 * audio and video entries. Every constant has minor version 0 except the two sentinels, whose
 * minor is Integer.MAX_VALUE. A copy constructor rebuilds an instance from any ContentFeature.
 * Equality follows the inherited name-and-version rule, while hashCode also folds in the value
 * map.
 */
package com.amazon.yj.reflow;

import com.amazon.yj.reflow.constants.FeatureNames;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class KnownContentFeatures extends ContentFeature {

    // Major version one below the maximum
    public static final KnownContentFeatures REFLOW_STYLE_PRE_MAX_VERSION = new KnownContentFeatures(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(Integer.MAX_VALUE-1, Integer.MAX_VALUE));

    // Highest possible version
    public static final KnownContentFeatures REFLOW_STYLE_MAX_VERSION = new KnownContentFeatures(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(Integer.MAX_VALUE, Integer.MAX_VALUE));

    /**
     * The reflow-style majors present are 1, 2, 3, 5, 6, 7, 9, 10, 13 and 14; the handlers' 11 and
     * 12 have no constant here.
     */
    public static final KnownContentFeatures REFLOW_STYLE_1 = new KnownContentFeatures(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(1, 0));

    public static final KnownContentFeatures REFLOW_STYLE_2 = new KnownContentFeatures(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(2, 0));

    public static final KnownContentFeatures REFLOW_STYLE_3 = new KnownContentFeatures(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(3, 0));

    public static final KnownContentFeatures REFLOW_STYLE_5 = new KnownContentFeatures(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(5, 0));

    public static final KnownContentFeatures REFLOW_STYLE_6 = new KnownContentFeatures(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(6, 0));

    public static final KnownContentFeatures REFLOW_STYLE_7 = new KnownContentFeatures(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(7, 0));

    public static final KnownContentFeatures REFLOW_STYLE_9 = new KnownContentFeatures(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(9, 0));

    public static final KnownContentFeatures REFLOW_STYLE_10 = new KnownContentFeatures(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(10, 0));

    public static final KnownContentFeatures REFLOW_STYLE_13 = new KnownContentFeatures(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(13, 0));

    public static final KnownContentFeatures REFLOW_STYLE_14 = new KnownContentFeatures(FeatureNames.REFLOW_STYLE,
            new ContentFeatureVersion(14, 0));

    /**
     * TABLE_1 and TABLE_10 share the table name, so only their versions make them unequal, and
     * 10.0 compares above 1.0.
     */
    public static final KnownContentFeatures TABLE_1 = new KnownContentFeatures(FeatureNames.TABLE,
            new ContentFeatureVersion(1, 0));

    public static final KnownContentFeatures RUBY_1 = new KnownContentFeatures(FeatureNames.RUBY,
            new ContentFeatureVersion(1, 0));

    public static final KnownContentFeatures MIXED_WRITING_MODE_1 = new KnownContentFeatures(FeatureNames.MIXED_WRITING_MODE,
            new ContentFeatureVersion(1, 0));

    public static final KnownContentFeatures TABLE_10 = new KnownContentFeatures(FeatureNames.TABLE,
            new ContentFeatureVersion(10, 0));

    public static final KnownContentFeatures MIXED_WRITING_MODE_2 = new KnownContentFeatures(FeatureNames.MIXED_WRITING_MODE,
            new ContentFeatureVersion(2, 0));

    public static final KnownContentFeatures AUDIO_3 = new KnownContentFeatures(FeatureNames.AUDIO,
            new ContentFeatureVersion(3, 0));

    public static final KnownContentFeatures VIDEO_3 = new KnownContentFeatures(FeatureNames.VIDEO,
            new ContentFeatureVersion(3, 0));

    public KnownContentFeatures(String title, ContentFeatureVersion version)
    {
        super(title, version);
    }

    /**
     * Copies only the name and version; the super constructor starts a new empty value map, so
     * lists set on cf are not carried over, and isAllowed on the copy returns true for every value
     * until lists are set again.
     */
    public KnownContentFeatures(ContentFeature cf)
    {
        super(cf.getName(), cf.getVersion());
    }

    @Override
    public boolean equals(final Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Mixing in the value map makes the hash change when setAllowedValues is called, so change
        // an instance only while it is outside hash-based collections.
        final HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.append(name);
        hcb.append(version.getMajor());
        hcb.append(version.getMinor());
        hcb.append(this.value);
        return hcb.toHashCode();
    }

}
