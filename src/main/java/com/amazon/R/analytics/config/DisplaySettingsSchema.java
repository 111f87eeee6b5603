/*
 * Builds a map from four keys (spanType, settingID, settingValue, context) to literal string
 * arrays when the class is first initialized, then wraps it with the integer 6 in a StringLists
 * kept in the static field schema.
 */
package com.amazon.R.analytics.config;

import java.util.HashMap;
import java.util.Map;

public class DisplaySettingsSchema {
    public static final StringLists schema;

    static {
        Map<String, String[]> map = new HashMap<String, String[]>();
        map.put("spanType", new String[] { "Text" });
        map
                .put("settingID", new String[] { "FONT_SIZE", "COLOR_MODE",
                        "SCREEN_BRIGHTNESS", "BRIGHTNESS_MODE",
                        "LINE_SPACING", "LINE_LENGTH", "FONT_FACE",
                        "FONT_FACE_LATIN", "FONT_FACE_CN", "FONT_FACE_JA",
                        "COLUMN_COUNT" });
        map.put("settingValue", new String[] { "monospace", "sans-serif",
                "serif", "publisherfont", "Bookerly", "Caecilia Regular", "Georgia",
                "Palatino", "Baskerville", "Helvetica",
                "Helvetica Neue Regular", "Helvetica Neue Light", "Lucidia Sans",
                "STBShusong", "MYing Hei S", "STKaiti", "STZhongyuan","TBGothic","TBMincho","TsukushiMincho", "BLACK", "SEPIA", "GREEN",
                "WHITE", "NONE", "NARROW", "WIDE" });
        map.put("context", new String[] { "Book", "Reading" });
        // The first argument is 6 while the map holds four keys, so it is not the key count here.
        schema = new StringLists(6, map);
    }
}
