package com.amazon.yjhtmlmapper.features;

import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.constants.FeatureNames;

/**
 * Content features that a reflowable book declares when its layout needs them, each with the feature key and the
 * version registered for it.
 */
public enum Features {
    /** A book laid out in vertical writing mode. */
    VerticalReflow(FeatureNames.JPVERTICAL_REFLOW_LANGUAGE, new ContentFeatureVersion(2, 0)),
    /** A section whose writing mode is vertical in such a book. */
    VerticalReflowLanguage(FeatureNames.JPVERTICAL_REFLOW_LANGUAGE, new ContentFeatureVersion(2, 0));

    /**
     * Both constants hold the same key and version 2.0, so getKey and getVersion cannot tell them
     * apart.
     */
    private final String key;
    private final ContentFeatureVersion version;

    Features(String key, ContentFeatureVersion version) {
        this.key = key;
        this.version = version;
    }

    public String getKey() {
        return key;
    }

    public ContentFeatureVersion getVersion() {
        return version;
    }
}
