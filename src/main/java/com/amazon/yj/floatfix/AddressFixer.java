package com.amazon.yj.floatfix;

import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.book.factory.ValueFactory;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style.merger.StyleMergerRegistry;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.yj.style.merger.shorthand.ShorthandExpander;
import com.amazon.yj.style.merger.shorthand.StyleMerger;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.v.stage.Stage;
import com.amazon.yj.view.style.ContainerNodes;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.view.style.StyleState;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;

/**
 * AddressFixer copies the style of the current node set onto the first
 * container of the set.
 * <p>
 * A clear property is dropped from that style when the second container
 * floats. Only clear and a block-start margin in points are handled: a
 * block-start margin property is added to the existing margin, the rest goes
 * through the style merger. Unhandled margin left, right and top values are
 * skipped; any other property stops the fix and is logged as unsupported.
 */
public class AddressFixer implements Stage
{
    /*
     * execute the action.
     */
    @Override
    public StyleState execute(ContainerNodes nodes, DocumentModel doc, StyleCacheManager styleCache,
            ContainerMapping containerMapping, RunMode cb) throws CheckedLoggingException 
    {
        // The returned state is always a fresh, unmodified StyleState; this stage records its work
        // by replacing the first container's style source.
        StyleState styleState = new StyleState();
        
        PropertyMap style = nodes.getStyleSheet();
        Container2 target = nodes.getSecond();
        // The clear is removed from the shared style before the merge, so a floating second
        // container means the first container never receives a clear.
        clearFloat(target, style);
        applyAddressFix(doc, nodes, style, styleCache, cb);
        return styleState;
    }

    /**
     * clearFloat removes the clear property from the style when the target
     * container floats.
     * 
     * @param target
     *            the target container.
     * @param yjStyle
     *            the style to remove the clear property from.
     */
    private void clearFloat(Container2 target, PropertyMap yjStyle) {
        // With no second container the clear property stays in the style and is merged like any
        // other handled property.
        if (target == null) {
            return;
        }
        ViewSource style = target.getStyleSheet();
        if (yjStyle != null && style != null && style.getDescriptor().hasProperty(PropertyKey.FLOAT)) {
            yjStyle.removeProperty(PropertyKey.CLEAR);
        }
    }

    /**
     * applyAddressFix merges the given style into a copy of the style of the
     * first container and stores the result on that container.
     * 
     * @param doc
     *            the document we are operating on.
     * @param nodes
     *            the node structure for the window we are looking at.
     * @param yjStyle
     *            the style to be applied to the target.
     * @param styleCache
     *            the style cache manager.
     * @param cb
     *            the run mode.
     * @throws CheckedLoggingException
     *             if the style cannot be applied.
     */
    private void applyAddressFix(DocumentModel doc, ContainerNodes nodes, PropertyMap yjStyle,
            StyleCacheManager styleCache, RunMode cb) throws CheckedLoggingException {
        // The first container is the one that receives the merged style; a null first container
        // fails here before the null style check.
        Container2 second = nodes.getFirst();
        ViewSource vs = second.getStyleSheet();
        if (yjStyle == null) {
            return;
        }
        // start from a new style or from a copy of the container's style
        ViewSource styleSource = null;
        // A container without a style starts from an empty view source named after a new cache
        // key, so nothing from it is carried over.
        if (vs == null) {
            StyleCacheKey styleCacheKey = new StyleCacheKey();
            styleSource = doc.getModelFactory().createStyle(styleCacheKey.toString());
        } else {
            // Working on a copy keeps the container's current style unchanged until the final
            // setStyleSource call.
            styleSource = YjStyleUtils.createStyleWithDefaultName(vs, doc);
        }
        PropertyMap styleMap = styleSource.getDescriptor();
        for (PropertyKey property : yjStyle.getKeys()) {
            // expand shorthand properties
            for (PropertyKey currentProperty : ShorthandExpander.expandShorthand(property)) {
                // single property
                StyledProperty styleProperty = new StyledProperty(currentProperty, yjStyle);
                // Writing mode and direction decide which physical margin counts as block-start,
                // e.g. the top margin in horizontal text.
                WritingMode writingMode = ContainerUtils.getWritingMode(second, doc);
                Direction dir = ContainerUtils.getDirection(second, doc);
                // get the physical start
                PropertyKey firstSide = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START,
                        writingMode, dir);
                // Only clear and a block-start margin in points pass; a block-start margin in any
                // other unit falls into the skip-or-reject branch below.
                if (!isStyleHandled(styleProperty, firstSide)) {
                    // margin left/right and margin-top are skipped, anything else is unsupported
                    PropertyKey key = styleProperty.getKey();
                    if (key == PropertyKey.MARGIN_LEFT || key == PropertyKey.MARGIN_RIGHT
                            || key == PropertyKey.MARGIN_TOP) {
                        // These margins are dropped silently and the remaining properties are
                        // still processed.
                        continue;
                    }
                    // not supported
                    LogUtil.log(MessageCode.YJ_OPTIMISER_ADDR_FIXER_UNSUPPORTED_STYLE,
                            new String[] { styleProperty.getKey().getName() });
                    // Returning here leaves the container's style untouched, including properties
                    // already merged into the copy.
                    return;
                } else {
                    // if firstSide==style then we can merge safely otherwise use rules merger
                    // below.
                    if (firstSide.equals(property)) {
                        // Compares the unexpanded property, so a block-start margin reached only
                        // through a shorthand goes to the style merger instead of being added up.
                        mergeStyleValue(styleProperty, styleMap, doc.getValueFactory());
                        continue;
                    }
                }
                // now use style merger to merge this into the styleMap.
                RenderConfig config = RenderConfig.forMode(cb);
                // The merger runs with this flag on; the previous value is restored in finally
                // because the config is shared for the run mode.
                boolean oldCyborgFlag = config.isCyborgEnabled();
                config.setCyborgEnabled(true);
                try {
                    StyleMergerRegistry registry = StyleMergerRegistry.getInstance();
                    if (YjStyleUtils.isListValue(currentProperty, yjStyle)) {
                        StyleMerger.mergeStyleList(styleProperty.getKey(), styleMap, styleProperty.getValues(),
                                nodes.getSettings(), registry, config, doc, writingMode);
                    } else {
                        StyleMerger.mergeStyleValue(styleProperty.getKey(), styleMap,
                                styleProperty.getValues().get(0),
                                nodes.getSettings(), registry, config, doc, writingMode);
                    }
                } catch (CheckedLoggingException e) {
                    // A failed merge is logged and the loop carries on, so the remaining
                    // properties are still applied.
                    LogUtil.log(e.getLevel(), true, e.getArgs());
                } finally {
                    config.setCyborgEnabled(oldCyborgFlag);
                }
            }
        }
        // The merged copy is stored through the style cache, so equal styles can share one cached
        // source.
        second.setStyleSheet(styleCache.getCachedStyle(styleSource));
    }

    /**
     * mergeStyleValue adds the single value property into the styleMap, summing
     * it with an existing value of the same unit.
     * 
     * @param aProperty
     *            the StyleProperty.
     * @param styleMap
     *            the PropertyMap to look through.
     * @param valueFactory
     *            the value factory.
     */
    private void mergeStyleValue(StyledProperty aProperty, PropertyMap styleMap, ValueFactory valueFactory) {
        // Only the first value is read; the caller has checked that it is a single measure.
        PropertyValue2 value = aProperty.getValues().get(0);
        UnitType unit = value.getMeasure().getUnit();
        PropertyValue2 outValue = styleMap.getProperty(aProperty.getKey());
        if (outValue == null) {
            // With no existing margin the new value is used as is.
            styleMap.setProperty(aProperty.getKey(), value);
        } else {
            // update to add if the units are the same.
            if (unit.equals(outValue.getMeasure().getUnit())) {
                // Same unit values are summed, e.g. 6pt existing plus 12pt new gives 18pt; with
                // different units the existing value is kept and the new one is dropped.
                styleMap.setProperty(aProperty.getKey(), valueFactory.createDoubleValueWithUnit(
                        value.getMeasure().getAmount() + outValue.getMeasure().getAmount(), unit));
            }
        }
    }

    /**
     * isStyleHandled determines if what we have been passed can be handled or not.
     * 
     * @param property
     *            the StyleProperty.
     * @param firstSide
     *            the PropertyKey we are looking at.
     * @return true if this can be handled false otherwise.
     */
    private boolean isStyleHandled(StyledProperty property, PropertyKey firstSide) {
        // if style has clear or the margin start is point, then return true.
        if (property.getKey() == PropertyKey.CLEAR) {
            // Clear is accepted in any form; its merge is left to the style merger.
            return true;
        }
        // only a block-start margin given in points can be added up
        if (property.getKey() == firstSide
                && property.getValues().get(0).getMeasure().getUnit() == UnitType.UNIT_POINT) {
            return true;
        }
        return false;
    }
}
