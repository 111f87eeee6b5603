/*
 * Computes the resolved metrics of one styled node: font size in pixels, line height as a multiple
 * of the font size, width, height and their percent-converted references, and font families.
 * Anything the node does not set comes from a parent ComputedStyle or from root defaults. Each
 * constructor assigns the parent, then the node's own descriptor, then the line height, because
 * the later font-size and dimension steps read those values. Width and height start from the
 * parent's box, or 100 by 100 at the root, and have this node's insets subtracted from them.
 */
package com.amazon.yj.style.merger.key;

import static com.amazon.document.model.enums.PropertyKey.BORDER_WEIGHT_BOTTOM;
import static com.amazon.document.model.enums.PropertyKey.BORDER_WEIGHT_LEFT;
import static com.amazon.document.model.enums.PropertyKey.BORDER_WEIGHT_RIGHT;
import static com.amazon.document.model.enums.PropertyKey.BORDER_WEIGHT_TOP;
import static com.amazon.document.model.enums.PropertyKey.FONT_FAMILY;
import static com.amazon.document.model.enums.PropertyKey.HEIGHT;
import static com.amazon.document.model.enums.PropertyKey.MARGIN_BOTTOM;
import static com.amazon.document.model.enums.PropertyKey.MARGIN_LEFT;
import static com.amazon.document.model.enums.PropertyKey.MARGIN_RIGHT;
import static com.amazon.document.model.enums.PropertyKey.MARGIN_TOP;
import static com.amazon.document.model.enums.PropertyKey.PADDING_BOTTOM;
import static com.amazon.document.model.enums.PropertyKey.PADDING_LEFT;
import static com.amazon.document.model.enums.PropertyKey.PADDING_RIGHT;
import static com.amazon.document.model.enums.PropertyKey.PADDING_TOP;
import static com.amazon.document.model.enums.PropertyKey.SIZING_BOUNDS;
import static com.amazon.document.model.enums.PropertyKey.WIDTH;
import static com.amazon.document.model.enums.PropertyKey.WRITING_MODE;
import static com.amazon.yj.constants.DefaultErrorValues.DEFAULT_ERROR_VALUES;
import static com.amazon.yj.constants.DefaultErrorValues.DEFAULT_ZERO_ERROR_VALUES;
import static com.amazon.math.UnitResolver.getDefaultLineSize;
import static com.amazon.math.UnitResolver.getDefaultParentSize;
import static com.amazon.math.UnitResolver.resolveLineHeightWidth;
import static com.amazon.math.UnitResolver.resolveWidthInContext;
import static com.amazon.math.UnitResolver.toDimensionProperty;
import static com.amazon.yj.style.merger.shorthand.SpacingMerger.toPixels;

import com.amazon.reflow.layout.PropertyFactoryImpl;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.constants.enums.ConversionUnit;
import com.amazon.yj.style.util.FontFamilyUtils;
import com.amazon.kfx.features.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;

public class ComputedStyle
{
    /**
     * Root defaults: a 16 px font, a 100 by 100 box and no parent, with a style lookup created for
     * horizontal top-to-bottom writing and "en".
     */
    public ComputedStyle(RenderConfig config) throws CheckedLoggingException
    {
        this(16,100,100,null,config,new PropertyFactoryImpl().createValueLookup(WritingMode.HORIZONTAL_TB,"en",false));

    }

    /**
     * Takes the font size and segment sizes as numbers that are already resolved. resolvedStyle
     * stays null, so line height comes from the parent, or at the root from the LINE_HEIGHT amount
     * in styleMap, and the font family list starts empty.
     */
    public ComputedStyle(double parentFontSize,
            double parentSegmentWidth,
            double parentSegmentHeight,
            ComputedStyle parent,
            RenderConfig config,
            PropertyMap styleMap) throws CheckedLoggingException
    {
        Validate.notNull(styleMap);
        // The writing mode picks the reference line size that convertPercent uses for the width
        // and height references.
        String writingModeStr = styleMap.getProperty(WRITING_MODE).getString();

        WritingMode mode = WritingMode.getWritingModeFromString(writingModeStr);

        // parent must be set before resolveLineHeight runs, because that method falls back to the
        // parent's line height.
        this.parent = parent;

        // defaults
        resolvedStyle = null;
        // A null config is replaced by a fresh RenderConfig, so the config field is never null.
        if (config == null) {
            this.config = new RenderConfig();
        } else {
            this.config = config;
        }
        this.lineHeight = resolveLineHeight(styleMap);
        this.fontSize = parentFontSize;
        this.width = parentSegmentWidth;
        this.widthReference = convertPercent(width, mode);

        this.height = parentSegmentHeight;
        this.heightReference = convertPercent(height, mode);

        this.fontFamilies = new ArrayList<String>();
    }

    /**
     * Resolves explicit font size, width and height against the parent, or at the root against 16
     * px and a 100 by 100 box. There is no own descriptor, so a null argument makes that quantity
     * equal to the parent's value or to the default.
     */
    public ComputedStyle(PropertyValue2 fontSize,
            PropertyValue2 width,
            PropertyValue2 height,
            ComputedStyle parent,
            PropertyMap styleMap) throws CheckedLoggingException
    {
        Validate.notNull(styleMap);
        String writingModeStr = styleMap.getProperty(WRITING_MODE).getString();
        WritingMode mode = WritingMode.getWritingModeFromString(writingModeStr);

        this.resolvedStyle = null;

        this.parent = parent;
        this.config = new RenderConfig();
        // Line height must be assigned before computeDimension runs for HEIGHT, because that call
        // passes this.lineHeight to the unit resolver.
        this.lineHeight = resolveLineHeight(styleMap);
        this.fontSize = resolveFontSize(fontSize);
        this.width = computeDimension(width, mode, WIDTH);
        this.widthReference = convertPercent(this.width, mode);
        this.height = computeDimension(height, mode, HEIGHT);
        this.heightReference = convertPercent(this.height, mode);

        // With no descriptor, the font families are copied from the parent, or left empty at the
        // root.
        this.fontFamilies = resolveFontFamilies();
    }

    /**
     * Builds the style from the owner view's descriptor. For a key in notInherited, width or
     * height falls back to contentStyle's value when the owner does not set one.
     */
    public ComputedStyle (ViewSource ownerStyle,
            ViewSource contentStyle,
            ComputedStyle parent,
            Set<PropertyKey> notInherited,
            PropertyMap styleMap) throws CheckedLoggingException
    {

        Validate.notNull(styleMap);
        String writingModeStr = styleMap.getProperty(WRITING_MODE).getString();
        WritingMode mode = WritingMode.getWritingModeFromString(writingModeStr);

        this.parent = parent;
        this.config = new RenderConfig();

        // resolvedStyle must be assigned first, because line height, dimensions, font size and
        // font families all read it.
        this.resolvedStyle = extractStyle(ownerStyle);

        this.lineHeight = resolveLineHeight(styleMap);
        this.width = resolveDimension(ownerStyle, contentStyle,
                notInherited.contains(WIDTH), mode, WIDTH);
        this.height = resolveDimension(ownerStyle, contentStyle,
                notInherited.contains(HEIGHT), mode, HEIGHT);
        // A null argument makes resolveFontSize read FONT_SIZE from the owner's descriptor.
        this.fontSize = resolveFontSize((PropertyValue2) null);

        this.widthReference = convertPercent(width, mode);
        this.heightReference = convertPercent(height, mode);

        this.fontFamilies = resolveFontFamilies();
    }

    /**
     * Same as the five-argument form with no content style and nothing marked as not inherited, so
     * width and height come only from the owner or the parent.
     */
    public ComputedStyle(ViewSource ownerStyle,
            ComputedStyle parent,
            PropertyMap styleMap) throws CheckedLoggingException
    {
        this(ownerStyle, null, parent, Collections.<PropertyKey> emptySet(), styleMap);
    }

    /**
     * A font-family on this node's own descriptor replaces the inherited list entirely. Otherwise
     * the parent's current list is copied, so later setFontFamilies calls on the parent do not
     * reach this instance.
     */
    private List<String> resolveFontFamilies() {
        List<String> fontFamily = new ArrayList<String>();
        PropertyValue2 pvFontFamily = null;
        if (resolvedStyle != null) {
            pvFontFamily = resolvedStyle.getProperty(FONT_FAMILY);
        }

        // Inherit the parent font-family if no font family is specified on
        // current view.
        if (pvFontFamily != null) {
            fontFamily.addAll(FontFamilyUtils.parseFontFamilies(pvFontFamily.getString()));
        } else if (parent != null) {
            fontFamily.addAll(parent.getFontFamilies());
        }

        return fontFamily;
    }

    /**
     * Returns the owner's descriptor. With no owner it returns null, and every lookup then falls
     * back to the parent or to defaults.
     */
    private PropertyMap extractStyle(ViewSource ownerStyle)
    {
        PropertyMap descriptor = null;
        if (ownerStyle != null) {
            descriptor = ownerStyle.getDescriptor();
        }

        return descriptor;

    }

    /**
     * Converts an explicit size to pixels, using the parent's font size as the base for relative
     * units, or 16 when there is no parent. With no size at all, it takes the parent's pixel size
     * or defaults to 16.
     */
    private double resolveFontSize(PropertyValue2 propSize) throws CheckedLoggingException
    {
        if (propSize == null && resolvedStyle != null) {
            propSize = resolvedStyle.getProperty(PropertyKey.FONT_SIZE);
        }

        if (propSize != null) {
            if (parent != null) {
                return toPixels(propSize.getMeasure().getAmount(),
                        propSize.getMeasure().getUnit(), parent.getFontSize());
            } else {
                //FontSize default to 1 em i.e. 16px
                return toPixels(propSize.getMeasure().getAmount(),
                        propSize.getMeasure().getUnit(), 16.0);
            }
        }
        else if (parent != null)
            return parent.getFontSize();
        else
            //Default value as 16 px
            return 16;
    }

    /**
     * Returns line height as a multiple of the font size. An em value is returned as is. A px, pt,
     * percent or inch value is converted to pixels against the current font size and then divided
     * by it: if toPixels gives 24 at a 16 px font, the result is 1.5. Any other unit fails
     * Validate.isTrue with an IllegalArgumentException. A non-measure value, a missing value or a
     * font size of zero or less falls back to the parent's line height, or at the root to the
     * LINE_HEIGHT amount in style.
     */
    private double resolveLineHeight(PropertyMap style) throws CheckedLoggingException
    {
        PropertyValue2 lhProp = null;
        if (resolvedStyle != null) {
            lhProp = resolvedStyle.getProperty(PropertyKey.LINE_HEIGHT);
        }

        if (lhProp != null && lhProp.getType() == ValueType.VALUE_TYPE_MEASURE) {
            if ( lhProp.getMeasure().getUnit() == UnitType.UNIT_EM ) {
                return lhProp.getMeasure().getAmount();
            } else {
                UnitType unit = lhProp.getMeasure().getUnit();
                Validate.isTrue(unit == UnitType.UNIT_PIXEL || unit  == UnitType.UNIT_POINT ||
                        unit == UnitType.UNIT_PERCENT || unit == UnitType.UNIT_INCH,
                        "Unsupported line-height unit for EM conversion: " + unit);
                // resolveFontSize is called here instead of reading the fontSize field, because
                // the descriptor constructor assigns fontSize only after the line height.
                double fontSizeInPx = resolveFontSize((PropertyValue2) null);
                double lineHeightInPx = toPixels(
                        lhProp.getMeasure().getAmount(),
                        lhProp.getMeasure().getUnit(), fontSizeInPx);

                if ( fontSizeInPx > 0 ) {
                    return lineHeightInPx / fontSizeInPx;
                }
            }
        }
        if (parent != null) {
            return parent.getLineHeight();
        } else {
            return style.getProperty(PropertyKey.LINE_HEIGHT).getMeasure().getAmount();
        }
    }

    /**
     * The owner's own value wins. The contentStyle value is used only when the owner's value is
     * absent or there is no owner, and only when the key is marked as not inherited. If both are
     * missing, computeDimension receives null and the node takes the parent's size.
     */
    private double resolveDimension(ViewSource ownerStyle,
            ViewSource contentStyle,
            boolean notInherited,
            WritingMode mode,
            PropertyKey dim)  throws CheckedLoggingException
    {
        PropertyValue2 defaultValue = null;
        if (notInherited && contentStyle != null) {
            //if its not inherited then consider the dimensions from contentStyle
            defaultValue = contentStyle.getDescriptor().getProperty(dim);
        }

        if (ownerStyle == null) {
            return computeDimension(defaultValue,mode,dim);
        }

        PropertyValue2 value = ownerStyle.getDescriptor().getProperty(dim);
        if (value == null) {
            return computeDimension(defaultValue,mode,dim);
        }

        return computeDimension(value, mode, dim);
    }

    /**
     * Starts from the parent's width or height, which is 100 at the root. A percent value takes
     * that share of the base, so 50 percent of a 300 parent gives 150. Other units go through the
     * unit resolver, using the base scaled by the writing mode's default parent size. Insets on
     * the same axis are then subtracted: margins and padding when no value was found, and borders
     * unless the parent's sizing bounds name something other than content_bounds.
     */
    private double computeDimension(PropertyValue2 propValue,
            WritingMode mode,
            PropertyKey dim)
    {
        double parentHeight;
        double parentWidth;
        if (parent != null) {
            parentHeight = parent.getHeight();
            parentWidth = parent.getWidth();
        } else {
            // when root of doc, we use 100 by 100
            parentHeight = 100;
            parentWidth = 100;
        }

        double parentBase;
        if (dim == WIDTH) {
            parentBase = parentWidth;
        } else {
            parentBase = parentHeight;
        }


        // Sizing bounds are read only from the parent's descriptor. At the root, or when the
        // parent has none, the value stays null and borders are subtracted.
        PropertyValue2 sizingBounds = null;
        if (parent != null) {
            PropertyMap parentStyle = parent.getStyle();
            if (parentStyle != null) {
                sizingBounds = parentStyle.getProperty(SIZING_BOUNDS);
            }
        }

        boolean hasExplicitUnit = false;
        double out = parentBase;
        // A null argument means the value is looked up on this node's own descriptor.
        if (propValue == null && resolvedStyle != null)
        {
            propValue = resolvedStyle.getProperty(dim);
        }

        if (propValue != null) {
            hasExplicitUnit = true;
            if (dim == WIDTH) {
                // widthSpecified changes only while WIDTH is being resolved, so resolving height
                // never touches it.
                widthSpecified = true;
            }
            MeasureValue aMeasure = propValue.getMeasure();
            UnitType unit = aMeasure.getUnit();
            if(UnitType.UNIT_PERCENT.equals(unit)) {
                out = parentBase * aMeasure.getAmount() / 100;
            } else {
                // The parent base is scaled by the writing mode's default parent size, taken as a
                // percentage.
                double parentCCOut = parentBase *  getDefaultParentSize(mode) / 100;
                Pair<Double, UnitType> newEffSzChangeAndEmEx;
                // Width uses the width resolver. Height uses the line-height resolver and also
                // passes this node's line height.
                if (dim == WIDTH) {
                    newEffSzChangeAndEmEx = resolveWidthInContext(aMeasure.getAmount(),
                            aMeasure.getUnit(), parentCCOut, ConversionUnit.CONVERSION_TO_RELATIVE_UNITS.getDpi(),
                            false, DEFAULT_ERROR_VALUES, mode);
                }
                else {
                    newEffSzChangeAndEmEx = resolveLineHeightWidth(aMeasure.getAmount(),
                            aMeasure.getUnit(), parentCCOut, this.lineHeight,
                            ConversionUnit.CONVERSION_TO_RELATIVE_UNITS.getDpi(), false, DEFAULT_ERROR_VALUES, mode);
                }
                // Only the numeric part of the resolver's pair is kept.
                out = newEffSzChangeAndEmEx.getFirst();
            }
        }
        else if (dim == WIDTH)
        {
            widthSpecified = false;
        }

        //if there is no explicit specified unit then need to consider
        //all spacing as non-inherited
        Set<PropertyKey> noInheritedStyles = new HashSet<PropertyKey>();
        // With no explicit value, the node starts from the parent's full size, so its own margins
        // and padding on that axis are taken out of it.
        if (!hasExplicitUnit) {
            if (dim == WIDTH) {
                noInheritedStyles.addAll(horizontalSpacingStyles);
            } else {
                noInheritedStyles.addAll(verticalSpacingStyles);
            }
        }

        //if the bounding box is a contentbox (which is default behavior) then need to consider
        //the non-inherited Border widths as well for inner size.
        if (sizingBounds == null || "content_bounds".equalsIgnoreCase(sizingBounds.getString())) {
            if (dim == WIDTH) {
                noInheritedStyles.addAll(horizontalBorderStyles);
            } else {
                noInheritedStyles.addAll(verticalBorderStyles);
            }
        }

        // Each inset is measured against the parent's width or height, depending on the axis
        // toDimensionProperty maps it to. An inset that is not set contributes 0.
        for (PropertyKey s: noInheritedStyles) {
            double base;
            if ( toDimensionProperty(s) == PropertyKey.WIDTH) {
                base = parentWidth;
            } else {
                base = parentHeight;
            }
            double o = computeInset(s, base, mode, DEFAULT_ZERO_ERROR_VALUES);
            out = out - o;
        }
        return out;
    }

    /**
     * Treats val as a percentage and converts it with toPixels against the writing mode's default
     * line size.
     */
    private double convertPercent(double val, WritingMode mode) throws CheckedLoggingException
    {
        return toPixels(val, UnitType.UNIT_PERCENT, getDefaultLineSize(mode).doubleValue());
    }

    /**
     * Returns 0 when there is no descriptor or the key is not set. Otherwise it resolves the value
     * against the scaled base and returns the result as a percentage of base, so a resolved 10 on
     * a base of 200 gives 20.
     */
    private double computeInset(PropertyKey dim, double base, WritingMode mode,
            Map<MessageCode, Double> errors)
    {
        PropertyValue2 propValue = null;
        if (resolvedStyle != null) {
            propValue = resolvedStyle.getProperty(dim);
        }

        if (propValue == null) {
            return 0;
        }

        MeasureValue value = propValue.getMeasure();

        UnitType unit = value.getUnit();

        double parentCCOut = base * getDefaultParentSize(mode) / 100;
        Pair<Double, UnitType> newEffSzChangeAndEmEx;
        if (dim == WIDTH) {
            newEffSzChangeAndEmEx = resolveWidthInContext(value.getAmount(), unit,
                    parentCCOut, ConversionUnit.CONVERSION_TO_RELATIVE_UNITS.getDpi(),
                    false, DEFAULT_ERROR_VALUES, mode);
        }
        else {
            newEffSzChangeAndEmEx = resolveLineHeightWidth(value.getAmount(), unit,
                    parentCCOut, this.lineHeight, ConversionUnit.CONVERSION_TO_RELATIVE_UNITS.getDpi(),
                    false, DEFAULT_ERROR_VALUES, mode);
        }
        return base * (newEffSzChangeAndEmEx.getFirst())/ 100;

    }

    public double getFontSize() {
        return fontSize;
    }

    public double getWidthReference() {
        return widthReference;
    }

    public double getWidth() {
        return width;
    }

    public double getHeightReference() {
        return heightReference;
    }

    public double getHeight() {
        return height;
    }

    public ComputedStyle getParent() {
        return parent;
    }

    public PropertyMap getStyle() {
        return this.resolvedStyle;
    }

    /**
     * Return true if a width value was found when computing the width, false otherwise.
     */
    public boolean isWidthSpecified() {
        return widthSpecified;
    }

    public double getLineHeight() {
        return lineHeight;
    }

    /**
     * Replaces the contents in place, so any caller holding the list from getFontFamilies sees the
     * change. Children built earlier keep their own copies.
     */
    public void setFontFamilies(List<String> newFontFamilies) {
        Validate.notNull(newFontFamilies, "Input font family list cannot be null");
        this.fontFamilies.clear();
        this.fontFamilies.addAll(newFontFamilies);
    }

    /**
     * @return the list of effective font families.
     */
    public List<String> getFontFamilies() {
        // Returns the live list rather than a copy, so edits by the caller change this style.
        return this.fontFamilies;
    }

    private final double fontSize;
    private final double lineHeight;
    private final double width;
    private final double widthReference;
    private final double height;
    private final double heightReference;

    private final RenderConfig config;
    private final ComputedStyle parent;
    /**
     * Null when the style was built from numbers instead of a descriptor. In that case every inset
     * is 0 and nothing is read from it.
     */
    private PropertyMap resolvedStyle;
    /**
     * Stays false unless computeDimension found a width value.
     */
    private boolean widthSpecified = false;

    // Effective font-family values.
    private final List<String> fontFamilies;

    /**
     * Margin and padding keys that are subtracted from the width when no width value is given.
     */
    public static final Set<PropertyKey> horizontalSpacingStyles = Collections.unmodifiableSet(
                new HashSet<PropertyKey>(Arrays.asList(
                    MARGIN_LEFT, MARGIN_RIGHT, PADDING_LEFT, PADDING_RIGHT)));

    /**
     * Margin and padding keys that are subtracted from the height when no height value is given.
     */
    public static final Set<PropertyKey> verticalSpacingStyles = Collections.unmodifiableSet(
                    new HashSet<PropertyKey>(Arrays.asList(
                        MARGIN_TOP, MARGIN_BOTTOM, PADDING_TOP, PADDING_BOTTOM)));
    /**
     * Border keys that are subtracted from the width under content-box sizing.
     */
    private static final Set<PropertyKey> horizontalBorderStyles = Collections.unmodifiableSet(
                        new HashSet<PropertyKey>(Arrays.asList(
                            BORDER_WEIGHT_LEFT, BORDER_WEIGHT_RIGHT)));

    /**
     * Border keys that are subtracted from the height under content-box sizing.
     */
    private static final Set<PropertyKey> verticalBorderStyles = Collections.unmodifiableSet(
                            new HashSet<PropertyKey>(Arrays.asList(
                                BORDER_WEIGHT_TOP, BORDER_WEIGHT_BOTTOM)));
}
