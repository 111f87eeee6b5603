/*
 * Builds a four-key string table once, at class initialization, and wraps it with the integer 7 in
 * a StringLists held by the static field schema.
 */
package com.amazon.R.analytics.config;

import java.util.HashMap;
import java.util.Map;

public class ReadingThemeSchema {
    public static final StringLists schema;

    static {
        Map<String, String[]> map = new HashMap<String, String[]>();
        map.put("spanType", new String[] { "Text" });
        map.put("settingID",new String[]{"ColumnCount","FontFace","FontSize","MarginSize","LineSpacing","ColorMode","Brightness"});
        map.put("settingValue",new String[]{"White","Black","Sepia","Baskerville","Baskerville-Bold","PMN Caecilia LT","PMN Caecilia LT-Bold","Georgia","Georgia-Bold","Helvetica","Helvetica-Bold","Palatino","Palatino-Bold","HiraKakuProN-W3","HiraKakuProN-W6","HiraMinProN-W3","HiraMinProN-W6","Heiti SC"});
        // Six context names. Reading and Book also appear in DisplaySettingsSchema, but that class
        // builds its own separate array.
        map.put("context", new String[] {"Reading", "Chrome","Book","Background","ViewOptions","BrightnessSetting"});
        schema = new StringLists(7, map);
    }
}
