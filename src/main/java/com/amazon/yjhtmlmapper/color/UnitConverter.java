/*
 * Converts a number-and-unit pair of strings, as CssValues.splitNumberAndUnit returns, into
 * another unit and scales the number. It uses one shared read-only table in which pc becomes pt
 * and ex becomes em; any other unit, or a null unit, passes through unchanged.
 */
package com.amazon.yjhtmlmapper.color;

import com.amazon.math.UnitResolver;
import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.color.StyleConstants.LengthUnit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UnitConverter {
    /**
     * Maps a source unit to its target unit and factor. Keys are exact strings, so "PC" is not
     * converted, and the ex factor comes from UnitResolver.DEFAULT_LINE_FACTOR.
     */
    private static final Map <String, Pair<String, Double>> CONVERSIONS = Collections.unmodifiableMap(new HashMap<String, Pair<String, Double>>(){{
        put(LengthUnit.pc.getString(), Pair.of(LengthUnit.pt.getString(), 12.0d));
        put(LengthUnit.ex.getString(), Pair.of(LengthUnit.em.getString(), UnitResolver.DEFAULT_LINE_FACTOR));
    }});


    public static Double getConversionFactor(String in) {
        Pair<String, Double> pair =  CONVERSIONS.get(in);
        return pair == null ? null : pair.getSecond();
    }

    public static Pair<String, String> normalizeUnit(Pair<String, String> value) {
        String v = value.getFirst();
        String u = value.getSecond();
        Double conversionFactor = null;

        if (u == null) {
            return value;
        };

        // Only pc (to pt) and ex (to em) have conversions
        final Pair<String, Double> pair = CONVERSIONS.get(u);

        if (pair != null) {
            conversionFactor = pair.getSecond();
            u = pair.getFirst();
        }

        if (conversionFactor != null) {
            // For example ("2", "pc") gives ("24.0", "pt"), while a non-numeric number such as "a"
            // throws NumberFormatException from Double.valueOf.
            v = Double.valueOf((Double.valueOf(v) * conversionFactor)).toString();
        }

        return Pair.of(v, u);
    }
}
