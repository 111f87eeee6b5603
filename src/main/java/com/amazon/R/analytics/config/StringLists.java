/*
 * Pairs an integer version with an untyped Map and publishes string key constants for callers to
 * use. The map's contents are neither read nor checked here.
 */
package com.amazon.R.analytics.config;

import java.util.Map;

public class StringLists {

    public static final String CONTEXT_KEY = "context";
    public static final String POINT_TYPE_KEY = "pointType";
    public static final String SPAN_TYPE_KEY = "spanType";
    public static final String ACTION_ID_KEY = "actionID";
    public static final String AUX_CONTENT_TYPE_KEY = "auxContentType";
    public static final String SETTING_ID_KEY = "settingID";
    public static final String SETTING_VALUE_KEY = "settingValue";
    public static final String METADATA_KEY_KEY = "metadataKey";
    public static final String METADATA_VALUE_KEY = "metadataValue";
    public static final String OTHER_KEY = "other";

    public final int version;
    public final Map map;

    /**
     * Package-private, so code outside this package gets instances through StringListsFactory. The
     * map reference is stored as given, not copied, so later changes to it show through.
     */
    StringLists(int version, Map map) {
        this.version = version;
        this.map = map;
    }

    @Override
    public String toString() {
        // Prints only the version, so instances with different maps can print alike.
        return "StringLists[ version=" + version + "]";
    }
}
