/*
 * Applies cleanup heuristics to one element's inline CSS before it is mapped, and records
 * validation problems in a caller-supplied issue list. sanitize runs its stages in a fixed order:
 * tag-specific removals (body dimensions, break and text-indent properties on inline elements, a
 * redundant text-decoration none, list and table properties), then checks that only append
 * ConversionErrors, then value normalization, border resets through BorderResetter, rem-to-em and
 * ex-to-em rewriting, and last the removal of a zero inline size unless margins are preserved.
 * Each stage changes the element's attribute or style maps in place. Several stages read the
 * MappingContext's layout settings or the container held by its style info to decide whether to
 * act. The static sets and maps are lookup tables of property and tag names that these stages
 * consult.
 */
package com.amazon.yjhtmlmapper.cleanup;

import static com.amazon.conversion.errors.MessageCode.YJ_HTML_STYLE_MAPPER_GENERAL_DEBUG;
import static com.amazon.conversion.errors.MessageCode.YJ_HTML_STYLE_MAPPER_UNSUPPORTED_VERTICAL_ALIGN;
import static com.amazon.yjhtmlmapper.errors.ErrorCode.NON_VALIDATED_STYLE_USED;
import static com.amazon.yjhtmlmapper.errors.ErrorCode.UNSUPPORTED_PROPERTY_VALUE;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.kfx.features.Pair;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yjhtmlmapper.color.CssValues;
import com.amazon.yjhtmlmapper.color.StyleConstants.LengthUnit;
import com.amazon.yjhtmlmapper.color.UnitConverter;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ConversionError;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * StyleSanitizer can be used to apply inline style heuristics.
 */
public class StyleSanitizer {

    private static final String DISPLAY = "display";
    /**
     * Tolerance for treating an inline size as zero in removeZeroInlineSize. A parsed size
     * strictly between -0.000001 and 0.000001 counts as zero, so "0px" or "0.0000005em" is removed
     * while "0.01px" stays.
     */
    private static final double EPSILON = 1E-6;
    private static final String INLINE_VALUE = "inline";

    private static final String COMMA_SEPARATOR = ",";

    private static final Logger2 LOG = MessageLoaderFactory.getInstance();

    /**
     * The only attribute names addUnvalidatedStyles inspects. An inline element carrying any other
     * property never gets a NON_VALIDATED_STYLE_USED issue from that check.
     */
    private static final Set<String> BOX_SIZING_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>(){
        {
            add("box-sizing");
            add("-webkit-box-shadow");
            add("box-shadow");
        }
    });

    private static final Set<String> BYPASS_STYLES = Collections.unmodifiableSet(new HashSet<String>() {});

    /**
     * Maps a tag name to the styles isAllowedStyle accepts for it, and every entry here is for
     * "img". The unmodifiable wrapper covers only the outer map, because the per-tag sets are
     * plain HashSets built by the initializer.
     */
    private static final Map<String, Set<String>> IMG_ALLOWED_STYLES = Collections.unmodifiableMap(new HashMap<String, Set<String>>() {
        {
            addAllowedStyle("img", "margin-left");
            addAllowedStyle("img", "margin-right");
            addAllowedStyle("img", "padding-left");
            addAllowedStyle("img", "padding-right");
            addAllowedStyle("img", "padding-top");
            addAllowedStyle("img", "padding-bottom");
            addAllowedStyle("img", "border-right-style");
            addAllowedStyle("img", "border-left-style");
            addAllowedStyle("img", "border-top-style");
            addAllowedStyle("img", "border-bottom-style");
            addAllowedStyle("img", "box-sizing");
            addAllowedStyle("img", "-webkit-box-shadow");
            addAllowedStyle("img", "box-shadow");
        }

        // Creates the tag's set on its first style and adds to it afterwards, so repeated calls
        // for one tag collect into a single set.
        private void addAllowedStyle(final String tag, String style) {
            if (containsKey(tag)) {
                get(tag).add(style);
            } else {
                Set<String> styleSet = new HashSet<>();
                styleSet.add(style);
                put(tag, styleSet);
            }
        }
    });

    private static final Map<String, Set<String>> UNSUPPORTED_TAG_STYLES = Collections.unmodifiableMap(new HashMap<String, Set<String>>() {
        });

    /**
     * Turns the physical PropertyKey chosen by LogicalPropertyMapper back into the CSS name used
     * as a map key. Any key other than WIDTH or HEIGHT yields null.
     */
    private static final Map<PropertyKey, String> DIMENSION_NAMES = new HashMap<PropertyKey, String>(){
        {
            put(PropertyKey.WIDTH, "width");
            put(PropertyKey.HEIGHT, "height");
        }
    };

    /**
     * Vertical-align values accepted without an issue, compared case-sensitively in
     * addVerticalAlignIssues. The static block below fills this set together with the table tags
     * the check applies to.
     */
    private static final HashSet<String> VERTICAL_ALIGN_VALUES = new HashSet<String>();
    private static final HashSet<String> VERTICAL_ALIGN_TAGS = new HashSet<String>();

    static {
        VERTICAL_ALIGN_VALUES.add("middle");
        VERTICAL_ALIGN_VALUES.add("top");
        VERTICAL_ALIGN_VALUES.add("bottom");
        VERTICAL_ALIGN_VALUES.add("center");
        VERTICAL_ALIGN_VALUES.add("text-top");
        VERTICAL_ALIGN_VALUES.add("baseline");

        VERTICAL_ALIGN_TAGS.add("th");
        VERTICAL_ALIGN_TAGS.add("td");
        VERTICAL_ALIGN_TAGS.add("tbody");
        VERTICAL_ALIGN_TAGS.add("tr");
    }

    private static final Set<String> DIMENSION_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>(){
        {
            add("width");
            add("height");
        }
    });

    private static final Set<String> MARGIN_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>(){
        {
            add("margin-right");
            add("margin-left");
            add("margin-top");
            add("margin-bottom");
        }
    });

    private static final Set<String> PADDING_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>(){
        {
            add("padding-right");
            add("padding-left");
            add("padding-top");
            add("padding-bottom");
            add("padding");
        }
    });

    private static final Set<String> BORDER_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>(){
        {
            add("border-right-width");
            add("border-left-width");
            add("border-top-width");
            add("border-bottom-width");
            add("border-width");

            add("border-color");
            add("border-top-color");
            add("border-left-color");
            add("border-right-color");
            add("border-bottom-color");

            add("border-style");
            add("border-top-style");
            add("border-right-style");
            add("border-bottom-style");
            add("border-left-style");
        }
    });

    /**
     * A copy of the margin properties, so table cells lose all four margins in
     * removeTableProperties.
     */
    private static final Set<String> CELL_MARGIN_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>(){
        {
            addAll(MARGIN_PROPERTIES);
        }
    });

    /**
     * Row-level tags lose every padding and margin property plus width, but they keep height.
     */
    private static final Set<String> ROW_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>(){
        {
            addAll(PADDING_PROPERTIES);
            addAll(MARGIN_PROPERTIES);
            add("width");
        }
    });

    /**
     * Column tags lose all border, padding and margin properties, including shorthands such as
     * border-width and padding.
     */
    private static final Set<String> COLUMN_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>(){
        {
            addAll(BORDER_PROPERTIES);
            addAll(PADDING_PROPERTIES);
            addAll(MARGIN_PROPERTIES);
        }
    });

    //a set of tag names whose border styles are removed
    //unless the enclosing table collapses its borders.
    private static final Set<String> ROW_GROUP_TAGS = Collections
            .unmodifiableSet(new HashSet<String>() {
                {
                    add("tbody");
                    add("thead");
                    add("tfoot");
                    add("tr");
                }
            });

    //a set of inline styles that are assigned in table rows, cells, etc and need to be skipped
    private static final Map<String, Set<String>> TAG_RESTRICTIONS = Collections.unmodifiableMap(new HashMap<String, Set<String>>() {
        {
            // Keys are matched against element.getKey() exactly, so a tag name in upper case finds
            // no entry and keeps its properties.
            put("td", CELL_MARGIN_PROPERTIES);
            put("th", CELL_MARGIN_PROPERTIES);
            put("tr", ROW_PROPERTIES);
            put("tfoot", ROW_PROPERTIES);
            put("thead", ROW_PROPERTIES);
            put("tbody", ROW_PROPERTIES);
            put("caption", ROW_PROPERTIES);
            put("col", COLUMN_PROPERTIES);
            put("col-group", COLUMN_PROPERTIES);
        }
    });

    private static final Set<String> BREAK_VALUES = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("avoid");
            add("auto");
        }
    });

    /**
     * Break properties are removed from inline elements only when their value is exactly "avoid"
     * or "auto". Values such as "always" or "Avoid" are kept.
     */
    private static final Map<String, Set<String>> BREAK_PROPERTY_RULES = Collections.unmodifiableMap(new HashMap<String, Set<String>>() {
        {
            put("page-break-before", BREAK_VALUES);
            put("break-before", BREAK_VALUES);
            put("page-break-after", BREAK_VALUES);
            put("break-after", BREAK_VALUES);
        }
    });

    /**
     * Text properties removed from inline elements.
     */
    private static final Set<String> TEXT_INDENT_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("text-indent");
            add("text-align");
            add("text-align-last");
        }
    });

    /** rem -> em conversion will apply to the special set of CSS attributes.
     */
    private static final Set<String> REM_CONVERTIBLE_PROPERTIES =
        Collections.unmodifiableSet(new HashSet<String>() {
            {
                // The merged sets bring in the padding and border-width shorthands, so a value
                // such as "padding: 1rem" is converted as well.
                add("min-width");
                add("min-height");
                add("width");
                add("height");
                add("text-indent");
                add("border-radius");
                add("border-top-left-radius");
                add("border-top-right-radius");
                add("border-bottom-left-radius");
                add("border-bottom-right-radius");
                addAll(MARGIN_PROPERTIES);
                addAll(PADDING_PROPERTIES);
                addAll(BORDER_PROPERTIES);
            }
        });

    /**
     * A set of list specific properties that are removed from non list elements.
     */
    private static final Set<String> LIST_STYLE_PROPERTIES =
            Collections.unmodifiableSet(new HashSet<String>() {
                {
                    add("list-style-type");
                    add("list-style-position");
                }
            });

    /**
     * Sanitize styles and perform checks/cleanup operations.
     * @param element HtmlElement to be sanitized
     * @param issues List of Conversion errors to update validation errors found during sanitization.
     * @param context MappingConext for given mapping
     */
    public static void sanitize(ElementStyle element, List<ConversionError> issues, MappingContext context) {
        // A null element is ignored, and the issue list is left unchanged.
        if (element == null) {
            return;
        }

        // Removals run first, so validation only reports properties that survive the tag
        // heuristics. Unit rewriting runs after the border resets, so borders that were cleared
        // are never converted.
        applyPreprocessing(element, context);
        addValidationIssues(element, issues, context);
        // normalizeValues works on the styles map, whereas the stages around it read and write the
        // attributes map.
        normalizeValues(element);
        applyBorderResets(element);
        convertRemToEm(element, context);
        convertExToEm(element);

        // Zero inline sizes are kept when preserve-margins is set, the same flag that
        // applyPreprocessing treats as fixed layout.
        if (!context.getLayoutSettings().getPreserveMargins()) {
            removeZeroInlineSizes(element, context);
        }
    }



    /**
     * Returns the numeric part only when the unit split off by CssValues equals the requested
     * unit, ignoring case, so a rem request also accepts "REM". A different unit, or no unit,
     * returns null without parsing. A number that fails to parse is logged at debug level and also
     * yields null.
     */
    private static Double parseLength(String input, LengthUnit lengthUnit) {
        if (input == null) {
            return null;
        }
        Pair<String, String> splitNumberAndUnit = CssValues.splitNumberAndUnit(input);
        String unit = splitNumberAndUnit.getSecond();
        if (unit == null || !unit.equalsIgnoreCase(lengthUnit.getString())) {
            return null;
        }

        Double num = null;
        try {
            num = CssValues.parseDouble(splitNumberAndUnit.getFirst());
        } catch (MappingException e) {
            LOG.debug(YJ_HTML_STYLE_MAPPER_GENERAL_DEBUG, e.getErrorCode() + " : " + e.getMessage());
        }
        return num;
    }

    private static void convertRemToEm(ElementStyle element, MappingContext context) {
        // The layout scale factor serves as the root font size. The element's computed font-size
        // is read from its extra styles and is used only if it is in px.
        Double rootFontsize = context.getLayoutSettings().getScaleFactor();
        String computedStyle = element.getExtraStyles().get("font-size");
        Double computedFontsize = parseLength(computedStyle, LengthUnit.px);
        for (String propertyName : REM_CONVERTIBLE_PROPERTIES) {
            String attributeValue = element.getAttributes().get(propertyName);
            Double attributeValueDouble = parseLength(attributeValue, LengthUnit.rem);
            // Properties that are absent or not in rem are skipped before the font sizes are
            // checked, so nothing is logged for elements without rem values.
            if (attributeValueDouble == null) {
                continue;
            }
            // Both checks depend only on values fixed before the loop. Breaking therefore stops
            // the whole conversion after a single debug message and leaves every rem value
            // unchanged.
            if (rootFontsize == null || computedFontsize == null) {
                LOG.debug(YJ_HTML_STYLE_MAPPER_GENERAL_DEBUG, "Cannot convert rem to em. Missing document font size : "
                    + rootFontsize + " : or computed font size for node : " + computedStyle);
                break;
            }
            if (computedFontsize == 0) {
                LOG.debug(YJ_HTML_STYLE_MAPPER_GENERAL_DEBUG, "Cannot convert rem to em. computed font size is 0 " + computedStyle);
                break;
            }
            // Example: 2rem with a scale factor of 16 and a computed font-size of 32px gives 2 *
            // 16 / 32 = 1.0, written back as "1.0em".
            double emAttributeValueDouble = attributeValueDouble * rootFontsize / computedFontsize;

            element.getAttributes().put(propertyName, emAttributeValueDouble + "em");
        }
    }

    /**
     * Rewrites every attribute whose unit is ex, whatever the property, by multiplying it by the
     * factor UnitConverter reports for ex. The existing key is reused, so each entry's value is
     * replaced rather than a new entry added.
     */
    private static void convertExToEm(ElementStyle element) {
        for (Map.Entry<String, String> entry : element.getAttributes().entrySet()) {
            Double attributeValueDouble = parseLength(entry.getValue(), LengthUnit.ex);
            if (attributeValueDouble == null) {
                continue;
            }
            double emAttributeValueDouble = attributeValueDouble * UnitConverter.getConversionFactor(LengthUnit.ex.getString());
            element.getAttributes().put(entry.getKey(), emAttributeValueDouble + "em");
        }
    }

    private static void removeZeroInlineSizes(ElementStyle element, MappingContext context) {
        // A dirty style info turns this stage off entirely.
        if (context.getStyleInfo().getDirty()) {
            return;
        }

        // Any exception ends the stage without a message, including a NumberFormatException from a
        // non-numeric size. If the styles map throws, the attributes map is not processed.
        try {
            WritingMode writingMode = context.getLayoutSettings().getWritingMode();
            Direction direction = context.getLayoutSettings().getDirection();

            //remove zero inline sizes.
            removeZeroInlineSize(element.getStyles(), writingMode, direction);
            removeZeroInlineSize(element.getAttributes(), writingMode, direction);
        } catch(Exception e) {
            return;
        }
    }

    /**
     * Resolves the logical inline size to a physical PropertyKey for the writing mode and
     * direction, and names it through DIMENSION_NAMES. It then deletes that property when its
     * numeric part lies within EPSILON of zero. Blank or absent values stay in place.
     */
    private static void removeZeroInlineSize(Map<String, String> map, WritingMode wm, Direction dir) {
        PropertyKey sizeAttr = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE, wm, dir);
        String value = map.get(DIMENSION_NAMES.get(sizeAttr));
        if (!StringUtils.isBlank(value)) {
            Pair<String, String> splitNumberAndUnit = CssValues.splitNumberAndUnit(value);
            // The number is parsed with Double.parseDouble, so any text it rejects throws up to
            // removeZeroInlineSizes.
            double size = Double.parseDouble(splitNumberAndUnit.getFirst().trim());
            if (size > -1*EPSILON && size < EPSILON) {
                map.remove(DIMENSION_NAMES.get(sizeAttr));
            }
        }
    }

    /**
     * For each side, BorderResetter deletes the style, width and color when that side's style is
     * none or missing, or when its width is numerically zero. It also drops border-collapse when
     * it is separate or missing, and it leaves hr elements untouched.
     */
    private static void applyBorderResets(ElementStyle element) {
        if (element.getAttributes() == null) {
            return;
        }
        BorderResetter resetter = new BorderResetter();
        resetter.resetBorders(element);
    }

    /**
     * Add heuristic issues during sanitization
     */
    private static void addValidationIssues(ElementStyle element, List<ConversionError> issues, MappingContext context) {
        // These checks only append ConversionErrors to issues, and none of them change the
        // element.
        addUnvalidatedStyles(element, issues, context.getLayoutSettings().getHyphenate());
        addUnsupportedTagIssues(element, issues);
        addVerticalAlignIssues(element, issues);
    }

    /**
     * Apply heuristics for bugged/incorrect html styles
     */
    private static void applyPreprocessing(ElementStyle element, MappingContext context) {
        // The preserve-margins setting is what the helpers below receive as their fixed-layout
        // flag.
        boolean fixedLayout = context.getLayoutSettings().getPreserveMargins();

        removeBodyDimensions(element, fixedLayout);
        removeBreakProperties(element);
        removeNoneTextDecoration(element, fixedLayout);
        removeListStyles(element, context);

        // Table handling needs the style info's container to find an enclosing table, unlike the
        // checks above, which look only at the tag.
        removeTableProperties(element, context);
    }

    /**
     * Remove body dimensions - except when fixed layout.
     */
    static void removeBodyDimensions(ElementStyle element, boolean isFixedLayout) {
        // Only a body element outside fixed layout loses its width and height, and its other
        // properties stay.
        if (!"body".equals(element.getKey()) || isFixedLayout) {
            return;
        }

        for (String dimension : DIMENSION_PROPERTIES) {
            element.getAttributes().remove(dimension);
        }
    }

    /**
     * Disallow certain css to be set on tables based on heuristic rules
     */
    static void removeTableProperties(ElementStyle element, MappingContext context) {
        if (!TAG_RESTRICTIONS.containsKey(element.getKey())) {
            return;
        }

        String key = element.getKey();

        // Every restricted tag first loses its listed properties. For example, a td loses its four
        // margins, and a tr loses its padding, margins and width.
        for (String prop : TAG_RESTRICTIONS.get(key)) {
            element.getAttributes().remove(prop);
        }

        //Special handling: row groups keep their border styles only
        //inside a table whose borders are collapsed.
        if (ROW_GROUP_TAGS.contains(key) && !isInsideTable(context.getStyleInfo().getStyle())) {
            // Row groups (tbody, thead, tfoot, tr) also lose every border property unless
            // isInsideTable finds a collapsing ancestor table. Caption, td and th are not row
            // groups, so this step keeps their borders.
            for (String prop : BORDER_PROPERTIES) {
                element.getAttributes().remove(prop);
            }
        }
    }

    /**
     * Walks up from the current container, counting the container itself, to the nearest TABLE. It
     * returns true only when that table has TABLE_BORDER_COLLAPSE set to true. It returns false
     * when there is no container, no table ancestor, or a missing or false property.
     */
    private static boolean isInsideTable(Container2 container) {
        if (container == null) {
            return false;
        }

        Container2 ancestorTable = container;
        while ((ancestorTable != null) && !ElementType2.TABLE.equals(ancestorTable.getType())) {
            ancestorTable = ancestorTable.getParent();
        }

        if (ancestorTable == null) {
            return false;
        }

        // Only the nearest table is consulted, so an outer collapsing table does not count when
        // the inner one does not collapse.
        PropertyValue2 tableBorderCollapse = ancestorTable.getProperties().getProperty(PropertyKey.TABLE_BORDER_COLLAPSE);
        if (tableBorderCollapse == null) {
            return false;
        }

        if (tableBorderCollapse.getBoolean()) {
            return true;
        }

        return false;
    }

    /**
     * Disallow certain css to be set on spans based on heuristic rules
     */
    static void removeBreakProperties(ElementStyle element) {
        // Block-level elements keep their text alignment and break properties, and the choice
        // rests entirely on CssValues.isInlineElement.
        if (!CssValues.isInlineElement(element)) {
            return;
        }

        Map<String, String> attributes = element.getAttributes();

        // Text indent and alignment properties are removed whatever their values.
        for (String textIndentProperty : TEXT_INDENT_PROPERTIES) {
            attributes.remove(textIndentProperty);
        }

        for (Map.Entry<String, Set<String>> entry : BREAK_PROPERTY_RULES.entrySet()) {
            String key = entry.getKey();
            // The loop walks BREAK_PROPERTY_RULES rather than the attributes map, so removing from
            // attributes does not disturb the iteration.
            if (attributes.containsKey(key) && entry.getValue().contains(attributes.get(key))) {
                attributes.remove(key);
            }
        }
    }

    /**
     * Disallow certain css to be set on non text decoration elements based on heuristic rules
     */
    static void removeNoneTextDecoration(ElementStyle element, boolean tryToSetPageSpread) {
        // The cleanup applies to every tag except u, ins, del, s, strike and br, with tag names
        // matched ignoring case. An a tag is also exempt unless the tryToSetPageSpread flag is
        // true.
        if (!"u".equalsIgnoreCase(element.getKey())
            && (!"a".equalsIgnoreCase(element.getKey()) || tryToSetPageSpread)
            && !"ins".equalsIgnoreCase(element.getKey()) && !"del".equalsIgnoreCase(element.getKey())
            && !"s".equalsIgnoreCase(element.getKey()) && !"strike".equalsIgnoreCase(element.getKey())
            && !"br".equalsIgnoreCase(element.getKey())) {

            Map<String, String> attributes = element.getAttributes();

            boolean containsNone = false;
            Set<Map.Entry<String, String>> entrySet = attributes.entrySet();

            for (Map.Entry<String, String> entry : entrySet) {
                // Key and value are matched exactly, so "None" or "Text-Decoration" leaves the
                // property in place. Other values, such as underline, are never removed here.
                if ("text-decoration".equals(entry.getKey()) && "none".equals(entry.getValue())) {
                    containsNone = true;
                    break;
                }
            }

            if (containsNone) {
                element.getAttributes().remove("text-decoration");
            }
        }
    }

    /**
     * Disallow list css on non list elements, and on list elements outside a list context
     */
    static void removeListStyles(ElementStyle element, MappingContext context) {
        String tag = element.getKey();

        if (tag == null) {
            return;
        }

        // ol and ul are treated the same as li, so all three keep their list styles inside a list
        // context.
        boolean isListItem = "ol".equals(tag) || "ul".equals(tag) || "li".equals(tag);

        // A list tag keeps its list styles unless the current container is known and is neither
        // LIST nor LIST_ITEM. Every other tag, such as p or div, always loses list-style-type and
        // list-style-position.
        if (isListItem && !isNonListContext(context)) {
            return;
        }

        for (String prop : LIST_STYLE_PROPERTIES) {
            element.getAttributes().remove(prop);
        }
    }

    /**
     * Returns true only when a container is available and its container type is neither LIST nor
     * LIST_ITEM. A null context, style info or container yields false, which makes
     * removeListStyles keep list styles on list tags.
     */
    private static boolean isNonListContext(MappingContext context) {
        if (context != null && context.getStyleInfo() != null) {
            Container2 ancestor = context.getStyleInfo().getStyle();
            if (ancestor == null) {
                return false;
            }
            ElementType2 type = ancestor.getContainerType();
            if(type != ElementType2.LIST && type != ElementType2.LIST_ITEM) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add a MappingIssue if HtmlElement has attributes not validated
     */
    static void addUnvalidatedStyles(ElementStyle element, List<ConversionError> issues, boolean fixedLayout) {
        Validate.notNull(element, "HtmlElement cannot be null.");

        if (!CssValues.isInlineElement(element)) {
            return;
        }

        for (Map.Entry<String, String> entry : element.getAttributes().entrySet()) {
            if (!BOX_SIZING_PROPERTIES.contains(entry.getKey())) {
                continue;
            }
            // A box property is reported unless its value is a zero length, a border or outline
            // none, or the property is allowed for the tag, such as box-shadow on an img. The
            // issue holds a new ElementStyle with just that one property. An empty value makes
            // isZeroLength throw.
            if (!isZeroLength(entry.getKey(), entry.getValue())
                    && !isBorderNone(entry.getKey(), entry.getValue())
                    && !isOutlineNone(entry.getKey(), entry.getValue())
                    && !isAllowedStyle(element, entry.getKey(), fixedLayout) ) {
                Map<String, String> attributes = new HashMap<String, String>();
                attributes.put(entry.getKey(), entry.getValue());
                issues.add(new ConversionError(NON_VALIDATED_STYLE_USED, new ElementStyle(null, null, attributes), null));
            }
        }
    }

    static void addVerticalAlignIssues(ElementStyle element, List<ConversionError> issues) {
        Validate.notNull(element, "HtmlElement cannot be null.");

        String tag = element.getKey();
        // Only th, td, tbody and tr are checked, and for any other tag vertical-align is ignored.
        if (!VERTICAL_ALIGN_TAGS.contains(tag)) {
            return;
        }
        for (Map.Entry<String, String> entry : element.getAttributes().entrySet()) {
            // The property name is matched ignoring case, but the value below is matched
            // case-sensitively.
            if (!entry.getKey().equalsIgnoreCase("vertical-align")) {
                continue;
            }
            // Example: "sub" on a td is not in VERTICAL_ALIGN_VALUES, so it yields an
            // UNSUPPORTED_PROPERTY_VALUE issue naming the tag and the value.
            if (!VERTICAL_ALIGN_VALUES.contains(entry.getValue())) {
                Map<String, String> attributes = new HashMap<String, String>();
                attributes.put(entry.getKey(), entry.getValue());
                ElementStyle widerElement = new ElementStyle(null, null, attributes);
                issues.add(new ConversionError(UNSUPPORTED_PROPERTY_VALUE, widerElement, null, "Unsupported tag: " + tag + ", style:vertical-align and value:" + entry.getValue()));
            }

            // This test ignores case and does not depend on the one above. So "baseline" only logs
            // a warning, while "BASELINE" both adds an issue and logs.
            if (entry.getValue().equalsIgnoreCase("text-top") || entry.getValue().equalsIgnoreCase("baseline")) {
                MessageLoaderFactory.getInstance().warn(YJ_HTML_STYLE_MAPPER_UNSUPPORTED_VERTICAL_ALIGN, entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Add a MappingIssue if html element styles are not supported for the HtmlElement tag
     */
    static void addUnsupportedTagIssues(ElementStyle element, List<ConversionError> issues) {
        Validate.notNull(element, "HtmlElement cannot be null.");
        String tag = element.getKey();
        if (!UNSUPPORTED_TAG_STYLES.containsKey(tag)) {
            return;
        }

        // Unlike addUnvalidatedStyles, this issue carries the whole element. Its message lists
        // every matching attribute name, each followed by a comma.
        String styles = joinStyleNames(UNSUPPORTED_TAG_STYLES.get(tag), element);
        if (StringUtils.isNotBlank(styles)) {
            issues.add(new ConversionError(NON_VALIDATED_STYLE_USED, element, null,
                    "Unsupported tag " + tag + " styles used - " + styles));
        }
    }

    /**
     * Joins style names
     */
    static String joinStyleNames(Set<String> styleNames, ElementStyle element) {
        Validate.notNull(element, "HtmlElement cannot be null.");

        StringBuilder buf = new StringBuilder();
        // A null set returns an empty string, which addUnsupportedTagIssues treats as no issue.
        if (styleNames == null) {
            return "";
        }

        for (Map.Entry<String, String> entry : element.getAttributes().entrySet()) {
            // Names are lower-cased only for the lookup, so the set must hold lower-case names
            // while the output keeps the attribute's own spelling. For example, attributes Float
            // and color with the set {float} give "Float,".
            if (styleNames.contains(entry.getKey().toLowerCase())) {
                buf.append(entry.getKey()).append(COMMA_SEPARATOR);
            }
        }
        return buf.toString();
    }

    /**
     * Checks if style is an allowed style for IMG Tag
     */
    static boolean isAllowedStyle(ElementStyle element, String style, boolean isFixedLayout) {
        Validate.notNull(element, "Html Element cannot be null");
        Validate.notEmpty(style, "Input Style cannot be null");

        // The lookup uses the element's tag, and only "img" has an entry. For any other tag, only
        // the fixed-layout bypass can allow a style.
        Set<String> allowedStyles = IMG_ALLOWED_STYLES.get(element.getKey());
        if (allowedStyles != null && allowedStyles.contains(style)) {
            return true;
        } else {
            if (isFixedLayout && BYPASS_STYLES.contains(style)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Checks if {@code value} for {@code property} is a Zero Length Value
     */
    static boolean isZeroLength(String style, String value) {
        Validate.notNull(style, "Style name cannot be null");
        Validate.notEmpty(value, "Style value cannot be empty");

        // HtmlStyleInfo.convertValue yields a number and a unit. A value whose unit is not
        // numerical is never a zero length, and a numerical one counts only if it parses to
        // exactly 0.
        Pair<String, String> converted = HtmlStyleInfo.convertValue(style, value) ;

        if (!LengthUnit.isNumericalUnit(converted.getSecond())) {
            return false;
        }

        if (Double.parseDouble(converted.getFirst()) == 0) {
            return true;
        }

        return false;
    }

    /**
     * Checks if {@code value} for {@code property} is a "border-none" value
     */
    static boolean isBorderNone(String style, String value) {
        // Only names starting with "border-" qualify, matched case-sensitively, whereas
        // isOutlineNone lower-cases and trims the name first.
        if (!style.startsWith("border-")) {
            return false;
        }

        return isNoneValue(style, value);
    }

    /**
     * Checks if {@code value} for {@code property} is an "outline-style: none" value
     */
    static boolean isOutlineNone(String style, String value) {
        if (style == null || !style.toLowerCase().trim().startsWith("outline-style")) {
            return false;
        }

        return isNoneValue(style, value);
    }

    private static boolean isNoneValue(String style, String value) {
        Pair<String, String> convertResult = HtmlStyleInfo.convertValue(style, value);
        // A null converted value counts as not none. Otherwise the converted value must equal
        // "none" exactly.
        if (convertResult.getFirst() != null) {
            return convertResult.getFirst().equals("none");
        } else {
            return false;
        }
    }

    /**
     * Normalizes values before using them for heuristics
     */
    public static void normalizeValues(ElementStyle element) {
        // Values are changed in place through Map.Entry.setValue, so only existing entries are
        // touched and no keys are added or removed.
        for (Map.Entry<String, String> entry : element.getStyles().entrySet()) {
            String value = stripTrailingSemicolon(entry.getValue());

            // For the border key, compared ignoring case, only the first part returned by
            // CssValues.splitNumberAndUnit is kept.
            if ("border".equals(entry.getKey().toLowerCase())) {
                entry.setValue(parseStyleValue(value));
            } else {
                entry.setValue(value);
            }
        }
    }

    // strip trailing ';'
    private static String stripTrailingSemicolon(String attribute) {
        if (attribute == null) {
            return null;
        }
        // Only one trailing semicolon is removed, so "1px;;" becomes "1px;".
        if (attribute.endsWith(";")) {
            return attribute.substring(0, attribute.length() - 1);
        } else {
            return attribute;
        }
    }

    //parse the value component of the style
    private static String parseStyleValue(String value) {
        Pair<String, String> splitNumberAndUnit = CssValues.splitNumberAndUnit(value);
        return splitNumberAndUnit.getFirst();
    }
}
