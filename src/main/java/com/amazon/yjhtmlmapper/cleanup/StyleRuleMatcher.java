package com.amazon.yjhtmlmapper.cleanup;

import com.amazon.yj.callback.Callback;
import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.color.CssValues;
import com.amazon.yjhtmlmapper.mapping2.ElementListener;

import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Each matcher invokes the callback synchronously on a match and reports whether it matched.
 */
public class StyleRuleMatcher implements ElementListener {

    /**
     * Matches a single style value, for example, border-top-width = 0, and calls the callback (on Match).
     *
     * @param propertyName - Name of the property
     * @param propertyValue - Numeric value of the property
     * @param styles - Style(s) being matched to property
     * @param callback - On matching - this method is called back
     */
    public boolean matchesNumericValue(String propertyName, double propertyValue, Map<String, String> styles,
                                       Callback callback) {

        // Values with a unit are compared by number alone, so "0px", "0em" and "0" all match 0.
        Pair<String, String> splitResult = CssValues.splitNumberAndUnit(styles.get(propertyName));
        String valueStr = splitResult.getFirst();
        if(StringUtils.isBlank(valueStr)) {
            return false;
        }

        double value = 0d;
        if (NumberUtils.isNumber(valueStr)) {
            value = Double.parseDouble(valueStr);
        } else {
            return false;
        }

        // Exact double equality; for zero checks, "0.0" matches but tiny non-zero values do not.
        if (value == propertyValue) {
            register(callback);
            return true;
        }

        return false;
    }


    /**
     * Matches value of the entry, and style name. For example, Property name = border-top-style Value = none.
     * An absent style also matches.
     *
     * @param styleName - pName of the style
     * @param value - Value
     * @param styles - styles to match
     * @param callback - matches value and callback called
     */
    public boolean matchesValue(String styleName, String value, Map<String, String> styles, Callback callback) {
        // An absent style matches as well, so a side with no style set counts as not drawn; the
        // value comparison is case-sensitive.
        if (value.equals(styles.get(styleName)) || styles.get(styleName) == null) {
            register(callback);
            return true;
        }

        return false;
    }

    /**
     * Matches Style name is absent and calls back.
     *
     * @param styleName name of the style to match
     * @param styles styles that have to contain perhaps this style
     * @param callback callback on match
     */
    public boolean matchesAbsent(HashSet<String> styleName, Map<String, String> styles, Callback callback) {
        // Fails as soon as any one of the names is present.
        for (String item : styleName) {
            if(styles.containsKey(item)) {
                return false;
            }
        }

        register(callback);
        return true;
    }

    @Override
    public void register(Callback callback) {
        callback.invoke();
    }

}
