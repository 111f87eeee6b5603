/*
 * Parses CSS length text and related numeric and display values for the style mapper.
 * splitNumberAndUnit breaks text such as "12px" into a number string and a unit string, and relies
 * on hasNumericUnitSuffix to accept a two-letter unit only when a number comes before it.
 * parseUnit then maps a unit name to a UnitType. It only renames pc to points and ex to em and
 * leaves any number alone, while UnitConverter.normalizeUnit applies the scaling. The parse
 * helpers turn bad numeric text into a MappingException with INVALID_NUMERIC_VALUE.
 */
package com.amazon.yjhtmlmapper.color;

import com.amazon.document.model.enums.UnitType;
import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.color.StyleConstants.LengthUnit;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.math.NumberUtils;

public class CssValues {

    /**
     * Get unit by name passed; pc is mapped to points and ex to em.
     */
    public static UnitType parseUnit(String unitName) {
        // unitName must not be null, because it is the receiver of each equalsIgnoreCase call.
        if (unitName.equalsIgnoreCase(StyleConstants.LengthUnit.percent.getString())) {
            return UnitType.UNIT_PERCENT;
        } else if (unitName.equalsIgnoreCase(StyleConstants.LengthUnit.pc.getString())) {
            return UnitType.UNIT_POINT;
        } else if (unitName.equalsIgnoreCase(StyleConstants.LengthUnit.ex.getString())) {
            return UnitType.UNIT_EM;
        } else {
            return UnitType.getPropertyUnit(unitName);
        }
    }

    /**
     * Convert unit to its name
     */
    public static String toUnitName(UnitType unit) {
        // Percent returns the LengthUnit spelling "%", the form that splitNumberAndUnit produces,
        // and every other unit uses its own name.
        if (unit == UnitType.UNIT_PERCENT) {
            return StyleConstants.LengthUnit.percent.getString();
        }
        return unit.getName();
    }

    /**
     * Split numeric with units
     */
    public static Pair<String, String> splitNumberAndUnit(String text) {
        if (text == null) {
            return Pair.of(null, null);
        }

        // Keywords such as "auto" or "thin" come back whole with a null unit, and so does "",
        // because isAlphaSpace accepts the empty string.
        if (StringUtils.isAlpha(text) || StringUtils.isAlphaSpace(text)) {
            return Pair.of(text, null);
        }

        // This check must come before the two-letter units because "rem" ends in "em". For
        // "1.5rem", hasNumericUnitSuffix would test "1.5r" as the number, fail, and leave the text
        // unsplit; here it gives ("1.5", "rem").
        if (text.endsWith(LengthUnit.rem.getString())) {
            return Pair.of(text.substring(0, text.length() - 3), text.substring(text.length() - 3));
        }

        // For example "12px" gives ("12", "px"), and "12 px" gives ("12 ", "px") with the space
        // kept on the number.
        if (hasNumericUnitSuffix(text)) {
            return Pair.of(text.substring(0, text.length() - 2), text.substring(text.length() - 2));
        }

        // "50%" gets here because % is excluded from the two-letter check, and it gives ("50",
        // "%"). Suffix matching is case-sensitive, so "12PX" falls through unsplit.
        if (text.endsWith(LengthUnit.percent.getString())) {
            return Pair.of(text.substring(0, text.length() - 1), text.substring(text.length() - 1));
        }

        return Pair.of(text, null);
    }

    /**
     * Every unit left after the exclusions is exactly two characters long, which is why the prefix
     * is cut at length - 2. The loop stops at the first suffix that matches, and the trimmed
     * prefix must pass NumberUtils.isNumber, so "-3em" qualifies.
     */
    static boolean hasNumericUnitSuffix(String text) {
        List<String> excludedUnits = Arrays.asList(LengthUnit.special_unit.getString(),
                LengthUnit.color_unit.getString(),
                LengthUnit.percent.getString(),
                LengthUnit.rem.getString());

        for (LengthUnit unit:LengthUnit.values()) {
            if (!excludedUnits.contains(unit.getString()) && text.endsWith(unit.getString())) {
                return NumberUtils.isNumber(text.substring(0, text.length() - 2).trim());
            }
        }

        return false;
    }

    public static double parseDouble(String value) throws MappingException {
        double parsed = 0;
        try {
            // Any exception is rethrown as MappingException, including the NullPointerException
            // that Double.parseDouble throws on null.
            parsed = Double.parseDouble(value);
        } catch (Exception e) {
            throw new MappingException(ErrorCode.INVALID_NUMERIC_VALUE, "Invalid double value specified " + value);
        }
        return parsed;
    }

    public static int parseInt(String value) throws MappingException {
        int parsed = 0;
        try {
            // Text outside the int range, such as "3000000000", or text with a fraction fails here
            // too.
            parsed = Integer.parseInt(value);
        } catch (Exception e) {
            throw new MappingException(ErrorCode.INVALID_NUMERIC_VALUE, "Invalid integer value specified " + value);
        }
        return parsed;
    }
    public static boolean isInteger(String value) {
        try {
            // This returns false instead of throwing, so null, "" and "1.5" all give false.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isInlineElement(ElementStyle htmlElement) {
        Validate.notNull(htmlElement, "Html Element cannot be null.");
        String display = htmlElement.getAttributes().get(StyleConstants.DISPLAY);
        // Only the exact keyword counts: "inline-block" gives false, and a null display value
        // gives false because equalsIgnoreCase(null) is false.
        return StyleConstants.INLINE.equalsIgnoreCase(display);
    }
}
