/*
 * Formats a property map as indented key:value lines sorted by property name, optionally under a
 * PROPERTIES label. Both public entry points delegate to formatLayout; formatPropertiesWithLayout
 * also forwards a type name that adds a layout line when the map has no LAYOUT key. With
 * keep-style-values off each key is listed with an empty value, and with it on keys whose
 * formatted value is empty are left out. When no entry results, not even the label is written.
 */
package com.amazon.yj.dump.style;

import com.amazon.style.TextUtils;
import com.amazon.style.YjStyleUtils;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.yj.dump.page.TagConstants;
import com.amazon.yj.i.dump.DumpOptions;
import com.amazon.yj.i.dump.DumpText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class StyleWriter {

    private static final String STRING_TYPE = "string";
    private static final String LAYOUT_PREFIX = "layout:";

    private static StringBuilder formatEntries(Map<String, String> layoutMap, int level) {
        StringBuilder sb = new StringBuilder();

        // Entries come out in the map's insertion order, which formatLayout makes the sorted
        // order.
        for (Map.Entry<String, String> entry : layoutMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            String line = key + ":" + value;
            sb.append(DumpText.indentedLine(line, level));
        }
        return sb;
    }

    public static StringBuilder formatProperties(PropertyMap key, int level, DumpOptions errorHandler, boolean showLabel) {
        StringBuilder styleSb = new StringBuilder();

        // Entries go one level below the label when it is shown, otherwise at level itself.
        StringBuilder layoutSb = formatLayout(key, showLabel ? level + 1 : level, errorHandler, null);
        if (!StringUtils.isBlank(layoutSb.toString())) {
            if (showLabel) {
                styleSb.append(DumpText.indentedLine("PROPERTIES", level));
            }
            styleSb.append(layoutSb);
        }

        return styleSb;
    }

    private static StringBuilder formatLayout(PropertyMap layout, int level, DumpOptions errorHandler, String propertyType) {
        StringBuilder sb = new StringBuilder();
        List<PropertyKey> propertyList = new ArrayList<>(layout.getKeys());
        // Sorting by name fixes the line order whatever order getKeys returns.
        Collections.sort(propertyList, new Comparator<PropertyKey>() {
            @Override
            public int compare(PropertyKey o1, PropertyKey o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        // Keyed by name, so two keys sharing a name would leave one line holding the later value.
        Map<String, String> layoutMap = new LinkedHashMap<String, String>();
        boolean typeFound = false;
        for (PropertyKey key : propertyList) {
            String value = null;

            if (key == PropertyKey.LAYOUT) {
                typeFound = true;
            }

            // Example: a key whose described values are "x" and "y" gives the line name:x;y, while
            // an empty result drops the key entirely.
            if (errorHandler.getKeepStyleValues()) {
                String formattedValue = formatValue(key, layout);
                if (formattedValue.length() > 0) {
                    value = formattedValue;
                    layoutMap.put(key.getName(), value);
                }
            } else {
                // Without kept values every key appears as its name and a colon with nothing after
                // it.
                layoutMap.put(key.getName(), "");
            }


        }

        // For a type name t and no LAYOUT key, this adds "layout:string:t" when values are kept
        // and "layout::" otherwise, since formatEntries joins key and value with a colon.
        if (!(propertyType == null) && !typeFound) {
            if (errorHandler.getKeepStyleValues()) {
                layoutMap.put(LAYOUT_PREFIX + STRING_TYPE, propertyType);
            } else {
                layoutMap.put(LAYOUT_PREFIX, "");
            }
        }
        sb.append(formatEntries(layoutMap, level));
        return sb;
    }

    /**
     * Format a value for a given PropertyKey
     *
     * @param key  - The given PropertyKey
     * @param map - the PropertyMap to find the property value in
     * @return formatted string representing the value to be displayed
     */
    private static String formatValue(PropertyKey key, PropertyMap map) {
        String formattedValue = TextUtils.join(YjStyleUtils.describeValues(key, map), ";");
        switch (key) {
            case LIST_STYLE_IMAGE:
                // LIST_STYLE_IMAGE shows the LIST_STYLE_IMAGE tag line at indent 0 in place of its
                // described values.
                formattedValue = DumpText.indentedLine(TagConstants.LIST_STYLE_IMAGE_TAG, 0);
                break;
            default:
        }
        return formattedValue;
    }

    /**
     * Same as formatProperties except that type is forwarded to formatLayout; a null type behaves
     * exactly like formatProperties.
     */
    public static StringBuilder formatPropertiesWithLayout(PropertyMap key, int level, DumpOptions errorHandler, boolean showLabel, String type) {
        StringBuilder styleSb = new StringBuilder();

        StringBuilder layoutSb = formatLayout(key, showLabel ? level + 1 : level, errorHandler, type);
        if (!StringUtils.isBlank(layoutSb.toString())) {
            if (showLabel) {
                styleSb.append(DumpText.indentedLine(TagConstants.PROPERTIES_TAG, level));
            }
            styleSb.append(layoutSb);
        }

        return styleSb;
    }
}
