/*
 * A fixed table of six feature versions keyed by feature name, built once in a static block and
 * exposed read-only through getAll.
 */
package com.amazon.yj.reflow.constants;

import com.amazon.yj.reflow.ContentFeatureVersion;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class KnownFeatureVersions {

    public static final ContentFeatureVersion INDIC_REFLOW_LANGUAGE_VERSION = new ContentFeatureVersion(1, 0);
    public static final ContentFeatureVersion REFLOW_STYLE_VERSION = new ContentFeatureVersion(10, 0);
    public static final ContentFeatureVersion REFLOW_SECTION_SIZE_VERSION = new ContentFeatureVersion(256, 0);
    public static final ContentFeatureVersion TABLE_VERSION = new ContentFeatureVersion(7, 0);
    public static final ContentFeatureVersion TABLE_VIEWER_VERSION = new ContentFeatureVersion(2, 0);
    public static final ContentFeatureVersion DICTIONARY_VERSION = new ContentFeatureVersion(1, 0);

    private static final Map<String, ContentFeatureVersion> VERSIONS;
    static {
        final Map<String, ContentFeatureVersion> init = new HashMap<String, ContentFeatureVersion>();
        init.put(FeatureNames.REFLOW_STYLE, REFLOW_STYLE_VERSION);
        init.put(FeatureNames.REFLOW_SECTION_SIZE, REFLOW_SECTION_SIZE_VERSION);
        init.put(FeatureNames.TABLE, TABLE_VERSION);
        init.put(FeatureNames.TABLE_VIEWER, TABLE_VIEWER_VERSION);
        init.put(FeatureNames.INDIC_REFLOW_LANGUAGE, INDIC_REFLOW_LANGUAGE_VERSION);
        init.put(FeatureNames.DICTIONARY, DICTIONARY_VERSION);
        // Wrapping in unmodifiableMap makes put on the result of getAll throw
        // UnsupportedOperationException; the six version objects are themselves immutable.
        VERSIONS = Collections.unmodifiableMap(init);
    }

    /**
     * Example: given to FeatureRegistry.setBaseFeatures, this map makes a reflow-style 11.0
     * registration log not-supported, since 11.0 compares above the listed 10.0; any name absent
     * here, such as yj_ruby, logs as well.
     */
    public static Map<String, ContentFeatureVersion> getAll() {
        return VERSIONS;
    }
}
