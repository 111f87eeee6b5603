/*
 * Holds one HTML-side style entry and converts between it and ElementStyle: a lowercased tag,
 * property key, value and unit. fromStyleMapping sanitizes an ElementStyle and then expands it
 * into a list of entries: one for the bare tag, entries for each style and entries for each
 * attribute. Each value is split into number and unit through convertValue, and fillDefaultUnit
 * supplies a default unit where one is missing. Width and height may also add a box-sizing entry.
 * toStyleMapping goes the other way and joins value and unit back into one string. equals and
 * hashCode compare the value only when both units are null, so two entries with the same tag, key
 * and unit are equal whatever their numbers.
 */
package com.amazon.yjhtmlmapper.style2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.cleanup.StyleSanitizer;
import com.amazon.yjhtmlmapper.color.CssValues;
import com.amazon.yjhtmlmapper.color.StyleConstants;
import com.amazon.yjhtmlmapper.color.UnitConverter;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ConversionError;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class HtmlStyleInfo {
    private String tagName;
    private String propertyKey;
    private String propertyValue;
    private String propertyUnit;
    /**
     * Carried through copies and shown by toString, but never part of equals or hashCode.
     */
    private boolean ignoreForYjToHtmlMapping;

    /**
     * Tags whose height style gets a box-sizing entry even without a height attribute; see
     * addBoxSizingIfNeeded.
     */
    private static final Set<String> replacedTags = Collections.unmodifiableSet(new HashSet<String>() {{
        add("img");
        add("image");
        add("svg");
        add("td");
        add("th");
    }});

    /**
     * Same role as replacedTags but for width: the replaced tags plus hr, table, col, pre and
     * colgroup.
     */
    private static final Set<String> widthTags = Collections.unmodifiableSet(new HashSet<String>() {{
        add("img");
        add("image");
        add("svg");
        add("td");
        add("th");
        add("hr");
        add("table");
        add("col");
        add("pre");
        add("colgroup");
    }});

    /**
     * Used by hasTagDefault. An attribute listed here for the element's tag keeps that tag in its
     * HtmlStyleInfo instead of a null tag; for example, a vertical-align attribute on td stays
     * tied to td.
     */
    private static final HashMap<String, List<String>> tagDefaultProperties = new HashMap<>();

    static {
        tagDefaultProperties.put("tr", Arrays.asList("vertical-align"));
        tagDefaultProperties.put("td", Arrays.asList("vertical-align"));
        tagDefaultProperties.put("th", Arrays.asList("vertical-align"));
        tagDefaultProperties.put("tbody", Arrays.asList("vertical-align"));
        tagDefaultProperties.put("caption", Arrays.asList("caption-side", "float"));
        tagDefaultProperties.put("table", Arrays.asList("caption-side"));
        tagDefaultProperties.put("html", Arrays.asList("-webkit-writing-mode", "writing-mode"));
        tagDefaultProperties.put("body", Arrays.asList("-webkit-writing-mode", "writing-mode"));
    }

    /**
     * Goes through the main constructor, so the lowercasing and the all-blank check run again on
     * the copied fields.
     */
    public HtmlStyleInfo(HtmlStyleInfo info) throws MappingException {
        this(info.tagName, info.propertyKey, info.propertyValue, info.propertyUnit, info.ignoreForYjToHtmlMapping);
    }

    public HtmlStyleInfo(String tagName, String propertyKey, String propertyValue, String propertyUnit) throws MappingException {
        this(tagName, propertyKey, propertyValue, propertyUnit, false);
    }



    /**
     * Blank arguments (null, empty or whitespace) leave their field null. Every other argument is
     * stored lowercased, except the value of a type key on ol, ul or li, which keeps its case. At
     * least one of the four strings must be non-blank, or EMPTY_HTML_MAPPING_DETAILS is thrown;
     * the ignore flag does not count toward this.
     */
    public HtmlStyleInfo(String tagName, String propertyKey, String propertyValue, String propertyUnit, boolean ignore) throws MappingException{
        boolean ok = false;
        if(!StringUtils.isBlank(tagName)) {
            this.tagName = tagName.toLowerCase();
            ok = true;
        }

        if(!StringUtils.isBlank(propertyKey)) {
            this.propertyKey = propertyKey.toLowerCase();
            ok = true;
        }
        if(!StringUtils.isBlank(propertyValue)) {
            // Reads the fields just set, so a blank tag or key is null here and the value is then
            // lowercased.
            if(isNotListType(this.tagName, this.propertyKey)) {
                this.propertyValue = propertyValue.toLowerCase();
            } else {
                this.propertyValue = propertyValue;
            }
            ok = true;
        }
        if(!StringUtils.isBlank(propertyUnit)) {
            this.propertyUnit = propertyUnit.toLowerCase();
            ok = true;
        }
        if(!ok) {
            throw new MappingException(ErrorCode.EMPTY_HTML_MAPPING_DETAILS, "HtmlStyleInfo can not have " +
                    "all values as null");
        }
        ignoreForYjToHtmlMapping = ignore;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hb = new HashCodeBuilder();
        hb.append(tagName);
        hb.append(propertyKey);
        // Mirrors equals, which skips the value when both units are set, so equal objects get
        // equal hashes; width 10 px and width 20 px on one tag hash alike.
        if(propertyUnit == null) {   // the value only counts when there is no unit
            hb.append(propertyValue);
        }
        hb.append(propertyUnit);
        return hb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HtmlStyleInfo)) return false;

        HtmlStyleInfo info = (HtmlStyleInfo) obj;
        // Each field is compared null-safely: both null, or both non-null and equal, passes;
        // exactly one null fails.
        if (info.tagName != null && this.tagName != null) {
            if (!info.tagName.equals(this.tagName)) return false;
        } else if (info.tagName != null || this.tagName != null) {
            return false;
        }

        if (info.propertyKey != null && this.propertyKey != null) {
            if (!info.propertyKey.equals(this.propertyKey)) return false;
        } else if (info.propertyKey != null || this.propertyKey != null) {
            return false;
        }

        // With units present and equal, the value is never compared; only when both units are null
        // does the value decide equality.
        if (info.propertyUnit != null && this.propertyUnit != null) {
            if (!info.propertyUnit.equals(this.propertyUnit)) return false;
        } else if (info.propertyUnit != null || this.propertyUnit != null) {
            return false;
        } else {                                                    // both the units are null
            if (info.propertyValue != null && this.propertyValue != null) {
                if (!info.propertyValue.equals(this.propertyValue)) return false;
            } else if (info.propertyValue != null || this.propertyValue != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("HtmlTagName:").append(tagName).append("; ");
        builder.append("HtmlProperyKey:").append(propertyKey).append("; ");
        builder.append("HtmlPropertyValue:").append(propertyValue).append("; ");
        builder.append("HtmlPropertyUnit:").append(propertyUnit).append("; ");
        builder.append("ShouldIgnoreForYjToHtmlMapping:").append(ignoreForYjToHtmlMapping);
        return builder.toString();
    }

    public String getTagName() {
        return tagName;
    }

    public String getPropertyKey() {
        return propertyKey;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    /**
     * Stored as given, without the constructor's lowercasing; when the unit is null this also
     * changes hashCode.
     */
    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    /**
     * Stored as given, without the constructor's lowercasing.
     */
    public void setPropertyKey(String propertyKey){
        this.propertyKey=propertyKey;
    }

    public String getPropertyUnit() {
        return propertyUnit;
    }

    public boolean isIgnoreForYjToHtmlMapping() {
        return ignoreForYjToHtmlMapping;
    }

    /**
     * Sanitizes styleMapping in place first, with problems going to errList, then fills the list
     * in order: the bare tag entry, the entries for each style, then those for each attribute.
     * Style entries keep the tag, while attribute entries get a null tag unless hasTagDefault
     * lists the attribute for that tag. Every width or height may add a box-sizing content-box
     * entry.
     */
    public static List<HtmlStyleInfo> fromStyleMapping(ElementStyle styleMapping,
                                                       List<ConversionError> errList,
                                                       final MappingContext mappingContext)
            throws MappingException {
        List<HtmlStyleInfo> result = new ArrayList<>();

        String tagName = styleMapping.getKey();
        StyleSanitizer.sanitize(styleMapping, errList, mappingContext);

        if(tagName != null) {
            tagName = tagName.toLowerCase();
            // A tag-only entry, accepted by the constructor because the tag is non-blank.
            result.add(new HtmlStyleInfo(tagName, null, null, null));
        }

        if(styleMapping.getStyles() != null) {
            for(Map.Entry<String, String> entry : styleMapping.getStyles().entrySet()) {
                String styleKey = entry.getKey();
                styleKey = styleKey.toLowerCase();
                String styleValue = entry.getValue();
                // Lowercases every value except a list type, so an ol type of "A" stays uppercase.
                if(isNotListType(tagName, styleKey)) {
                    styleValue = styleValue.toLowerCase();
                }

                // For tags in StyleMapper.wildcardNames, an extra entry with value "*" and no unit
                // is added ahead of each style's real entry.
                if(tagName != null && StyleMapper.wildcardNames.contains(tagName)) {
                    result.add(new HtmlStyleInfo(tagName, styleKey.toLowerCase(), "*", null));
                }

                Pair<String, String> htmlValueUnitPair =  convertValue(styleKey, styleValue);

                htmlValueUnitPair = fillDefaultUnit(tagName, styleKey, htmlValueUnitPair);
                // Keys in pageBreakValues are filed under the tag special_tag instead of the
                // element's tag, except dir on bdo, which keeps bdo.
                if (StyleConstants.pageBreakValues.contains(styleKey.toLowerCase()) &&
                        !(styleKey.toLowerCase().equals("dir") &&
                                tagName != null && tagName.equals("bdo"))) {
                    result.add(new HtmlStyleInfo("special_tag", styleKey.toLowerCase(), htmlValueUnitPair.getFirst(), htmlValueUnitPair.getSecond()));
                } else {
                    result.add(new HtmlStyleInfo(tagName, styleKey.toLowerCase(), htmlValueUnitPair.getFirst(), htmlValueUnitPair.getSecond()));
                }
                // Uses the attribute map even while walking styles, so a width style gets
                // box-sizing when the element has a width attribute or its tag is in widthTags.
                addBoxSizingIfNeeded(tagName, styleKey.toLowerCase(), result, styleMapping.getAttributes());
            }
        }

        if(styleMapping.getAttributes() != null) {
            for(Map.Entry<String, String> entry : styleMapping.getAttributes().entrySet()) {
                String htmlValue = entry.getValue();
                htmlValue = htmlValue.toLowerCase();

                String styleKey = entry.getKey();
                styleKey = styleKey.toLowerCase();

                Pair<String, String> htmlValueUnitPair =
                        convertValue(styleKey, htmlValue);

                // Default units for attributes are looked up with an empty tag, that is under
                // ".key" (".width" for width), whatever the element.
                htmlValueUnitPair = fillDefaultUnit(null, styleKey, htmlValueUnitPair);
                if(hasTagDefault(tagName, styleKey)) {
                    result.add(new HtmlStyleInfo(tagName, styleKey, htmlValueUnitPair.getFirst(),
                            htmlValueUnitPair.getSecond()));
                } else {
                    result.add(new HtmlStyleInfo(null, styleKey, htmlValueUnitPair.getFirst(),
                            htmlValueUnitPair.getSecond()));
                }
                addBoxSizingIfNeeded(tagName, styleKey.toLowerCase(), result, styleMapping.getAttributes());
            }
        }
        return result;
    }

    /**
     * Returns false for any tag absent from tagDefaultProperties, a null tag included; the key
     * match ignores case.
     */
    private static boolean hasTagDefault(String tagName, String styleKey) {
        if(!tagDefaultProperties.containsKey(tagName)) {
            return false;
        }
        List<String> defaultList = tagDefaultProperties.get(tagName);
        for (String defaultName : defaultList) {
            if (defaultName.equalsIgnoreCase(styleKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For width or height, adds a box-sizing content-box entry with a null tag unless the
     * attributes already hold box-sizing. Height needs a height attribute or a tag in
     * replacedTags, and width needs a width attribute or a tag in widthTags. Height on a div with
     * no height attribute adds nothing, while height on img adds the entry. Other keys add
     * nothing. Because this runs for both styles and attributes, one element can get the entry
     * twice.
     */
    private static void addBoxSizingIfNeeded(String tagName, String styleKey, List<HtmlStyleInfo> result,
                                             Map<String, String> attributes) throws MappingException{
        if ("height".equals(styleKey) &&
                (!attributes.containsKey("height") && !replacedTags.contains(tagName))) {
            return;
        }
        if ("width".equals(styleKey) &&
                (!attributes.containsKey("width") && !widthTags.contains(tagName))) {
            return;
        }
        if (("width".equals(styleKey) || "height".equals(styleKey)) &&
                !attributes.containsKey("box-sizing")) {
            result.add(new HtmlStyleInfo(null, "box-sizing",
                    "content-box", null));
        }
    }

    // the type of a list keeps the case of its value
    private static boolean isNotListType(String tagName, String styleKey) {
        // Only the type key on ol, ul or li returns false; a null tag or key gives true.
        if(("ol".equals(tagName) || "ul".equals(tagName) || "li".equals(tagName))
                && "type".equals(styleKey)) {
            return false;
        }
        return true;
    }
    /**
     * Acts only when the unit is null or empty and the value passes isNumericValue. It then looks
     * up a default under "tag.key" in unitsByElementProperty, and the new unit is null if the
     * table has no entry; for ("img", "width", ("100", null)) it looks up "img.width". Any other
     * pair passes through unchanged.
     */
    private static Pair<String, String> fillDefaultUnit(String tagName, String styleKey, Pair<String, String> values) {
        if((values.getSecond() == null || values.getSecond().isEmpty()) && isNumericValue(values.getFirst())) {
            if(tagName == null) {
                tagName = "";
            }
            String defaultUnit = StyleConstants.unitsByElementProperty.get(tagName + "." + styleKey);
            return Pair.of(values.getFirst(), defaultUnit);
        }
        return values;
    }

    private static Pair<String, String> parseValueUnit(String value) {
        Pair<String, String> vals = CssValues.splitNumberAndUnit(value);
        return UnitConverter.normalizeUnit(vals);
    }

    /**
     * Null gives (null, null). Border-radius keys take a horizontal and a vertical length
     * separated by spaces: with one length both sides use it, and words past the second are
     * ignored. The returned value holds the horizontal number and unit, a space and the vertical
     * number, and the returned unit is the vertical unit. Table display keys get color_unit and
     * preserved names get special_unit, keeping the value whole. Every other key goes through
     * parseValueUnit.
     */
    public static Pair<String, String> convertValue(String propertyKey, String value) {
        if (value == null) {
            return Pair.of(null, null);
        }

        if(StyleConstants.borderRadiusProperties.contains(propertyKey)) {
            String[] lengths = null;
            Pair<String, String> valueUnit = null;
            String horizontalValue = null;
            String verticalValue = null;
            String horizontalUnit = null;
            String verticalUnit = null;
            lengths = value.split(" ");
            if(lengths.length == 1) {
                horizontalValue = lengths[0];
                verticalValue = horizontalValue;
            } else {
                horizontalValue = lengths[0];
                verticalValue = lengths[1];
            }
            valueUnit = parseValueUnit(horizontalValue);
            horizontalValue = valueUnit.getFirst();
            horizontalUnit = valueUnit.getSecond();
            valueUnit = parseValueUnit(verticalValue);
            verticalValue = valueUnit.getFirst();
            verticalUnit = valueUnit.getSecond();
            return Pair.of(horizontalValue + horizontalUnit + " " + verticalValue, verticalUnit);
        }
        if (StyleConstants.tableDisplayValues.contains(propertyKey)) {
            return Pair.of(value, StyleConstants.LengthUnit.color_unit.getString());
        }
        if (StyleConstants.preservedStyleNames.contains(propertyKey)) {
            return Pair.of(value, StyleConstants.LengthUnit.special_unit.getString());
        }
        return parseValueUnit(value);
    }

    /**
     * Builds a one-entry ElementStyle. The value stands alone when there is no unit or the key is
     * a table display or preserved name (the keys to which convertValue gave a marker unit);
     * otherwise value and unit are joined, so "12" and "px" give "12px". With a tag, the entry
     * goes into htmlStyles; without one, it goes into htmlAttributes, matching how
     * fromStyleMapping gives attribute entries a null tag.
     */
    public ElementStyle toStyleMapping() {
        Map<String, String> map = new HashMap<>();
        HashMap<String, String> htmlAttributes = new HashMap<>();
        HashMap<String, String> htmlStyles = new HashMap<String, String>();

        if (this.propertyKey != null) {
            if (StyleConstants.tableDisplayValues.contains(this.propertyKey) || this.propertyUnit == null || StyleConstants.preservedStyleNames.contains(this.propertyKey)) {
                map.put(this.propertyKey, this.propertyValue);
            } else {
                map.put(this.propertyKey, (this.propertyValue + this.propertyUnit));
            }
        }

        if(this.tagName != null) {
            // The casts hold because map is created as a HashMap.
            htmlStyles = (HashMap<String, String>)map;
        } else {
            htmlAttributes = (HashMap<String, String>)map;
        }

        return new ElementStyle(this.tagName, htmlStyles, htmlAttributes);
    }

    /*
     * Checks whether the string is made of digits with at most one decimal point.
     */
    public static boolean isNumericValue(String str) {
        // Appending 0 matters for a lone ".": without it, split returns no parts and the loop
        // would pass, but ".0" splits into "" and "0", and the empty part fails
        // StringUtils.isNumeric. So "12", "12.5" and "12." pass, while ".", ".5", "", "-3" and
        // "1.2.3" fail.
        String str1 = str;
        if(str1.endsWith(".")) {
            str1 = str1 + "0";
        }
        String []parts = str1.split("\\.");
        if(parts.length > 2) {
            return false;
        }
        for(String currentPart : parts) {
            if(!StringUtils.isNumeric(currentPart)) {
                return false;
            }
        }
        return true;
    }
}
