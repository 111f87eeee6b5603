/*
 * Checks each group and storyline element against the book's default writing mode and applies a
 * content feature to groups according to what it finds. visitGroup increments nesting and
 * canVisitGroup decrements it, so nesting is zero only while those two calls are balanced. Every
 * leaf visit method goes through checkFeature, which keeps the inStoryline flag that later
 * visitGroup calls read. Inside a group, checkFeature also logs elements that set a local writing
 * mode without text combine. createProcessors reports JP_VERTICAL_MAX with its version;
 * ProcessorChain.filterApplicable compares that version with the registry to decide whether this
 * visitor runs.
 */
package com.amazon.yj.g.layout;

import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.document.model.enums.BetaFeature;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.error.LogUtil;
import com.amazon.logging.ConversionMessage;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.reflow.ContentFeature;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.reflow.JpVerticalFeature;
import com.amazon.yj.reflow.KnownContentFeatures;
import com.amazon.yj.handlers.FeatureProvider;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Validates support for {@link JpVerticalFeature#JP_VERTICAL_MAX}.
 *
 */
public class StorylineLayoutVisitor extends StyleRuleBase implements FeatureProvider
{
    /**
     * default constructor.
     *
     * @param context Feature context
     * @param requests requests
     * @param defaultWritingMode default writing mode
     * @param title doc title (name) for error logging
     */
    public StorylineLayoutVisitor(FeatureRegistry context, List<BetaFeature> requests, WritingMode defaultWritingMode, String title)
    {
        super(context, requests, defaultWritingMode, title);
    }

    /**
     * Count of visitGroup calls not yet undone by canVisitGroup; checkFeature skips its
     * mixed-layout check while this is zero.
     */
    private int nesting = 0;

    
    /**
     * Set by checkFeature when a storyline element resolves to a writing mode different from the
     * default, and cleared when an element with the STORYLINE content id is visited; while set,
     * visitGroup treats every group as mixed.
     */
    private boolean inStoryline = false;
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitGroup(ItemHolder element)
    {
        nesting++;
        // Resolves the group's writing mode, falling back to the inherited default writingMode
        // when the element has none of its own.
        WritingMode styleMode = ContainerUtils.getWritingModeOrDefault(element, writingMode);
        // Short-circuits: once inStoryline is set, hasMixedWritingMode is not called and the group
        // counts as mixed.
        boolean mixedWritingModes = inStoryline || ContainerUtils.hasMixedWritingMode(element, writingMode);
        ContentFeature feature = null;

        // A VERTICAL_RL group that is not mixed gets TABLE_9; any mixed group gets TABLE_10
        // whatever its own mode; a non-vertical, non-mixed group leaves feature null.
        if (styleMode == WritingMode.VERTICAL_RL && !mixedWritingModes)
        {
            feature = JpVerticalFeature.TABLE_9;
        }
        else if (mixedWritingModes)
        {
            feature = KnownContentFeatures.TABLE_10;
        }

        // applyRule from StyleRuleBase receives the chosen feature, which is null in the
        // horizontal, non-mixed case.
        applyRule(feature, element);

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canVisitGroup(ItemHolder element)
    {
        // Undoes the increment made by visitGroup.
        nesting--;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitElement(LayoutContainer element)
    {
        // Each leaf visit method delegates here and returns checkFeature's result, which is true
        // on every path.
        return checkFeature(element);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitLink(ScrollableContainer element)
    {
        return checkFeature(element);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitSpacer(ImageContainer element)
    {
        return checkFeature(element);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitTable(TextSpanContainer element)
    {
        return checkFeature(element);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitCell(GridContainer element)
    {
        return checkFeature(element);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitGrid(FrameContainer element)
    {
        return checkFeature(element);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitBox(ListContainer element)
    {
        return checkFeature(element);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitRow(SlotContainer element)
    {
        return checkFeature(element);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitText(ButtonContainer element)
    {
        return checkFeature(element);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitLabel(TextGroupContainer element)
    {
        return checkFeature(element);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitHeader(ChoiceContainer element)
    {
        return checkFeature(element);
    }

    private boolean checkFeature(Container2 element)
    {
        // The flag is cleared before the test below, so a STORYLINE-id element whose mode differs
        // from the default still ends with the flag set, while one that matches the default clears
        // a flag left by an earlier storyline.
        if (element.getContainerId() == ContentKind.STORYLINE) {
            inStoryline = false;
        }

        // Matches either the STORYLINE content id or the STORYLINE element type, so an element of
        // STORYLINE type with another id can set the flag but cannot clear it.
        if (element.getContainerId() == ContentKind.STORYLINE || element.getContainerType() == ElementType2.STORYLINE) {
            WritingMode styleMode = ContainerUtils.getWritingModeOrDefault(element, writingMode);
            if (styleMode != writingMode) {
                inStoryline = true;
            }
        }

        // At top level, outside any group, local writing modes are allowed and nothing is checked.
        if (nesting == 0)
        {
            return true;
        }
        
        // Inside a group, a writing mode without text combine is not supported
        if (LayoutStyleUtil.hasWritingMode(element) && 
            !LayoutStyleUtil.hasTextCombine(element))
        {
            // The message is only logged; processing continues and the method still returns true.
            LogUtil.logUnchecked(new ConversionMessage(MessageCode.YJ_CONTENT_FEATURE_ERROR_WWYJ_UNSUPPORTED_MIXED_LAYOUT_TABLE_CELL).setArgs("Unsupported wwyj feature: mixed layout table cells"));
        }
        
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Map.Entry<String, ContentFeatureVersion>> createProcessors()
    {
        List<Map.Entry<String, ContentFeatureVersion>> processors = new ArrayList<Map.Entry<String, ContentFeatureVersion>>();

        // Registers a single feature; its name and version are what filterApplicable looks up in
        // the registry.
        processors.add(new AbstractMap.SimpleEntry<String, ContentFeatureVersion>(JpVerticalFeature.JP_VERTICAL_MAX.getName(), JpVerticalFeature.JP_VERTICAL_MAX.getVersion()));

        return processors;
    }
}
