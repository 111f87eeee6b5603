/*
 * Builds the display-settings lookup table once, when the class is initialized, by mapping four
 * category names to fixed string arrays and publishing them through the static final lookup field.
 */
package com.amazon.R.analytics.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants used by Display Settings related analytic configs
 */
public class DisplaySettingsConstants {

    /**
     * Lookups used in DisplaySettings configuration.
     */
    public static final StringLists lookup;

    static {
        Map<String, String[]> map = new HashMap<>();
        map.put("spanType", new String[] {"Text"});
        // settingValue is one flat list that mixes font faces with colour and width names, so
        // nothing here ties a value to a particular settingID.
        map.put("settingID", new String[] {"FONT_SIZE", "FONT_SIZE_LATIN", "COLOR_MODE", "SCREEN_BRIGHTNESS", "BRIGHTNESS_MODE", "LINE_SPACING", "LINE_LENGTH", "FONT_FACE", "COLUMN_COUNT"});
        map.put("settingValue", new String[] {"Georgia", "Palatino", "Baskerville", "Lucida Sans", "Droid Serif", "PMN Caecilia LT", "Helvetica Neue WGL", "publisherfont", "BLACK", "SEPIA", "GREEN", "WHITE", "NONE", "NARROW", "WIDE"});
        map.put("context", new String[]{"Book", "Reading"});
        lookup = new StringLists(4, map);
    }
}
