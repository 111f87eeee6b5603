/*
 * Turns a CSS auto margin declaration into HTML inline styles and document-model properties.
 * getElementStyles builds the HTML side: image containers get the mapped align value as
 * text-align, and other containers turn a "center" value into auto on both physical inline
 * margins. getStyledProperties first tries getBlockMarginProperties, which zeroes an auto
 * block-start or block-end margin. If the declaration is not a block margin, resolveInlineMargins
 * reads the StyleContext layout flags and hands two booleans to buildMarginProperties, which
 * returns a box-align value from getBoxAlignProperties, a zeroed inline margin, or nothing. Each
 * method maps logical sides to physical CSS property names again from the current writing mode and
 * text direction.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.errors.MappingException2;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.HtmlMapper;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;

public class MarginAutoTransformer extends SpecialStyleTransformer {
	
	public MarginAutoTransformer(HtmlStyleInfo styleInfo,
			StyleMapping styleMapping, DocumentModel documentModel, StyleContext styleContext, Set set, MappingContext context) {
		super(styleInfo, styleMapping, documentModel, styleContext, set, context);
	}

	@Override
	public List<ElementStyle> getElementStyles() throws MappingException {
		List<ElementStyle> elementStyles = new ArrayList<>();
		WritingMode writingMode = styleContext.getWritingMode();
        // Direction comes from the text direction string, and together with the writing mode it
        // decides which physical margins count as inline start and end.
        Direction direction = Direction.getDirectionFromString(styleContext.getTextDirection());
        String marginInlineStart;
        String marginInlineEnd;
        try {
            HtmlMapper htmlMapper = HtmlMapper.getInstance();
            marginInlineStart = (htmlMapper).getCssProperty(
                    LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_INLINE_START, writingMode, direction));
            marginInlineEnd = (htmlMapper).getCssProperty(
                    LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_INLINE_END, writingMode, direction));
        } catch (MappingException2 e) {
            throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE, "Cannot map yj property name to css property name", e);
        }
        // Only the first mapped value is used, so the mapping must hold at least one value.
        String alignPropertyValue = styleMapping.getValues().get(0);
		Map<String, String> attributes = new HashMap<>();
		Map<String, String> styles = new HashMap<>();
		// container is not set by the constructor, so setContainer must be called before this
		// method runs.
		if (ElementType2.IMAGE.equals(container.getContainerType())) {
			styles.put("text-align", alignPropertyValue);
		} else {
			// A non-image container with any value other than "center" still gets an ElementStyle,
			// but with an empty styles map.
			if ("center".equals(alignPropertyValue)) {
				styles.put(marginInlineStart, "auto");
				styles.put(marginInlineEnd, "auto");
			}
		}
		// The attributes map is always empty here; only inline styles are produced.
		elementStyles.add(new ElementStyle(null, attributes, styles));

		return elementStyles;
	}

	/**
	 * A block-direction match returns at once, so the inline layout rules below apply only to
	 * inline-side or other declarations; for absolutely positioned elements a block auto margin
	 * throws instead.
	 */
	@Override
	public List<StyledProperty> getStyledProperties() throws MappingException {
		// a block-direction auto margin is zeroed first
		List<StyledProperty> marginsFromBlockAuto = getBlockMarginProperties();
		// A non-empty list means the declaration named a block-start or block-end margin.
		if (marginsFromBlockAuto.size() > 0) {
			return marginsFromBlockAuto;
		}
		
        List<StyledProperty> styledProperties = null;
        try {
            styledProperties = resolveInlineMargins();
        } catch (MappingException2 e) {
            throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE, "Cannot transform inline margins in MarginAutoTransform", e);
        }
        return styledProperties;
	}

    /**
     * Sets two independent flags from the layout. Float and inline-block set the margin flag
     * first, and the branches below may also set the align flag. When both are set,
     * buildMarginProperties gives box-align precedence. For example, a floated element that is
     * also an absolute block with both inline sides auto gets a box-align value. If no rule fires,
     * both flags stay false and the result is empty.
     */
    private List<StyledProperty> resolveInlineMargins() throws MappingException2 {
        List<StyledProperty> styledProperties;
        boolean addMarginProperty = false;
        boolean addAlignProperty = false;
        
        // decide, from the element's layout, between a box-align value and a zeroed auto margin
        if (styleContext.getFloated()) {
        	addMarginProperty = true;
        }
        
        if (styleContext.getInlineBlock()) {
        	addMarginProperty = true;
        }
        
        // An absolute block is aligned only when both inline sides are auto; otherwise its auto
        // margin is zeroed.
        if (styleContext.getAbsolute()) {
        	if (styleContext.getBlock()) {
        		if (styleContext.getInlineStartAuto() && styleContext.getInlineEndAuto()) {
        			addAlignProperty = true;
        		} else {
        			addMarginProperty = true;
        		}
        	} else if (styleContext.getInlineStartAuto() && styleContext.getInlineEndAuto() && styleContext.getInlineSizeAuto()) {
        		addAlignProperty = true;
        	} else {
        		addMarginProperty = true;
        	}
        } else if (styleContext.isFloatedBlock()) {
        	if (styleContext.getBlock()) {
        		addAlignProperty = true;
        	} else if (styleContext.isLastChild()) {
        		addAlignProperty = true;
        	} else if (styleContext.getInlineSizeAuto()) {
        		addAlignProperty = true;
        	} else {
        		addMarginProperty = true;
        	}
        } else if (styleContext.isRootElement()) {
        	addAlignProperty = true;
        }   

        styledProperties = buildMarginProperties(addMarginProperty, addAlignProperty);
        
        return styledProperties;
    }

    /**
     * Compares the declaration's CSS property name with the physical names of the block-start and
     * block-end margins. A match yields one zero-em margin on that side, and no match yields an
     * empty list. Absolute positioning throws UNSUPPORTED_PROPERTY_VALUE for either side.
     */
    private List<StyledProperty> getBlockMarginProperties() throws MappingException {
        List<StyledProperty> styledProperties = new ArrayList<>();
        StyledProperty zeroBlockMargin = null;
        final PropertyValue2 zeroMargin = valueFactory.createLongValueWithUnit(0, UnitType.UNIT_EM);
        WritingMode writingMode = styleContext.getWritingMode();
        Direction direction = Direction.getDirectionFromString(styleContext.getTextDirection());

        PropertyKey blockStartPropertyKey = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START, writingMode, direction);
        PropertyKey blockEndPropertyKey = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_END, writingMode, direction);
        String marginBlockStart;
        String marginBlockEnd;
        try {
            HtmlMapper htmlMapper = HtmlMapper.getInstance();
            marginBlockStart = htmlMapper.getCssProperty(blockStartPropertyKey);
            marginBlockEnd = htmlMapper.getCssProperty(blockEndPropertyKey);
        } catch (MappingException2 m) {
            throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE, "Cannot map yj property to css property", m);
        }
        if (marginBlockStart.equals(styleInfo.getPropertyKey())) {
            if (styleContext.getAbsolute()) {
                throw new MappingException(ErrorCode.UNSUPPORTED_PROPERTY_VALUE, marginBlockStart + ":auto is not supported for absolutely positioned elements");
            }
            zeroBlockMargin  = new StyledProperty(blockStartPropertyKey, zeroMargin);
        } else if (marginBlockEnd.equals(styleInfo.getPropertyKey())) {
        	if (styleContext.getAbsolute()) {
                throw new MappingException(ErrorCode.UNSUPPORTED_PROPERTY_VALUE, marginBlockEnd + ":auto is not supported for absolutely positioned elements");
            }
            zeroBlockMargin = new StyledProperty(blockEndPropertyKey, zeroMargin);
        }
        if (zeroBlockMargin != null) {
            styledProperties.add(zeroBlockMargin);
        }
        return styledProperties;
    }

    /**
     * With the margin flag set, the declaration must name one of the two inline margins. Otherwise
     * Validate.notNull throws a NullPointerException with the given message. If neither flag is
     * set, the result is an empty immutable list.
     */
    private List<StyledProperty> buildMarginProperties(boolean addMarginProperty, boolean addAlignProperty) throws MappingException2 {
        WritingMode writingMode = styleContext.getWritingMode();
        Direction direction = Direction.getDirectionFromString(styleContext.getTextDirection());
        HtmlMapper htmlMapper = HtmlMapper.getInstance();
        final PropertyKey marginInlineStartPropertyKey = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_INLINE_START, writingMode, direction);
        String marginInlineStart = htmlMapper.getCssProperty(marginInlineStartPropertyKey);
        final PropertyKey marginInlineEndPropertyKey = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_INLINE_END, writingMode, direction);
        String marginInlineEnd = htmlMapper.getCssProperty(marginInlineEndPropertyKey);

        // the box-align value takes precedence
        if (addAlignProperty) {
            return getBoxAlignProperties();
        }
        
        // zero out the inline side whose margin is auto
        if (addMarginProperty) {
            List<StyledProperty> styledProperties = new ArrayList<>();
            StyledProperty marginProperty = null;
            // The auto side is replaced by an explicit 0 em rather than dropped.
            final PropertyValue2 zeroMargin = valueFactory.createLongValueWithUnit(0, UnitType.UNIT_EM);
            if (marginInlineStart.equals(styleInfo.getPropertyKey())) {
                marginProperty  = new StyledProperty(marginInlineStartPropertyKey, zeroMargin);
            } else if (marginInlineEnd.equals(styleInfo.getPropertyKey())) {
                marginProperty = new StyledProperty(marginInlineEndPropertyKey, zeroMargin);
            }
            Validate.notNull(marginProperty, "margin should have been either" + marginInlineStart + " or " + marginInlineEnd);
            styledProperties.add(marginProperty);
            return styledProperties;
        }
        return Collections.emptyList();
    }

    /**
     * Pairs this declaration with the opposite inline side by looking for an auto HtmlStyleInfo
     * for that side in the shared set, so the lookup depends on HtmlStyleInfo equality. A pair
     * gives "center" and removes the partner from the set, so the single value covers both
     * declarations. Start-side auto alone gives "right", and end-side auto alone gives "left". A
     * non-auto value or a non-inline property gives no property and an empty list.
     */
    private List<StyledProperty> getBoxAlignProperties() throws MappingException2 {
        List<StyledProperty> styledProperties = new ArrayList<>();
        PropertyValue2 alignValue = null;

        WritingMode writingMode = styleContext.getWritingMode();
        Direction direction = Direction.getDirectionFromString(styleContext.getTextDirection());
        HtmlMapper htmlMapper = HtmlMapper.getInstance();
        String marginInlineStart = htmlMapper.getCssProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_INLINE_START, writingMode, direction));
        String marginInlineEnd = htmlMapper.getCssProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_INLINE_END, writingMode, direction));

        // an auto margin on both inline sides centers the box; one side alone pushes it to the other side
        if (marginInlineStart.equals(styleInfo.getPropertyKey()) && "auto".equals(styleInfo.getPropertyValue())) {
            HtmlStyleInfo marginInlineEndInfo = null;
            try {
                marginInlineEndInfo = new HtmlStyleInfo(null, marginInlineEnd, "auto", null);
            } catch (MappingException m) {
            }
            if (set.contains(marginInlineEndInfo)) {
                alignValue = valueFactory.createStringValue("center");
                set.remove(marginInlineEndInfo);
            } else {
                alignValue = valueFactory.createStringValue("right");
            }
        } else if (marginInlineEnd.equals(styleInfo.getPropertyKey()) && "auto".equals(styleInfo.getPropertyValue())) {
            HtmlStyleInfo marginInlineStartInfo = null;
            try {
                marginInlineStartInfo = new HtmlStyleInfo(null, marginInlineStart, "auto", null);
            } catch (MappingException m) {
            }
            if (set.contains(marginInlineStartInfo)) {
                alignValue = valueFactory.createStringValue("center");
                set.remove(marginInlineStartInfo);
            } else {
                alignValue = valueFactory.createStringValue("left");
            }
        }

        // The align value goes onto the fixed BOX_ALIGN key rather than onto a margin key.
        if (alignValue != null) {
        	styledProperties.add(new StyledProperty(PropertyKey.BOX_ALIGN, alignValue));
        }
		return styledProperties;
	}
	

}
