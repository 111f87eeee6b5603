/*
 * Tracks two inherited flags down the block tree in parallel stacks: whether a block or an
 * ancestor floats, and whether a block or an ancestor changes the writing mode. handleBlock pushes
 * one entry onto each stack per visited block. It registers a writing-mode feature for any block
 * that changes the writing mode, and clearRule wherever floating and a writing-mode change meet
 * along the path. The canVisit* overrides pop those entries, so each visit must be matched by its
 * pop. Images pop their own entries at once.
 */
package com.amazon.yj.g.layout;

import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.document.model.enums.BetaFeature;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.handlers.FeatureProvider;
import com.amazon.yj.reflow.ContentFeature;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.reflow.JpVerticalFeature;
import com.amazon.yj.reflow.KnownContentFeatures;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Detects blocks with their own writing mode and floats combined with them.
 */
public class FloatBlockRule extends StyleRuleBase implements FeatureProvider
{
    /**
     * Registered instead of the mode-specific features whenever the vertical flag from
     * StyleRuleBase is set.
     */
    private final ContentFeature floatLeftRule = JpVerticalFeature.JP_VERTICAL_6;

    private final ContentFeature breakRule = KnownContentFeatures.MIXED_WRITING_MODE_1;

    private final ContentFeature clearRule = KnownContentFeatures.MIXED_WRITING_MODE_2;

    /**
     * defaultBlockRule, inlineRule, blockRule and inlineBlockRule all equal breakRule. Outside
     * vertical mode, every writing-mode branch in handleBlock therefore registers
     * MIXED_WRITING_MODE_1.
     */
    private final ContentFeature defaultBlockRule = breakRule;

    private final ContentFeature inlineRule = breakRule;

    private final ContentFeature blockRule = breakRule;

    private final ContentFeature inlineBlockRule = breakRule;

    /**
     * Holds one entry per open block: true when that block or any ancestor floats. Storylines and
     * writing-mode blocks read its top to decide on clearRule.
     */
    private Stack<Boolean> floatStack = new Stack<>();

    /**
     * Holds one entry per open block: true when that block or any ancestor changes the writing
     * mode. Floated descendants read its top to decide on clearRule.
     */
    private Stack<Boolean> breakStack = new Stack<>();

    /**
     * Create rule
     *
     * @param registry processor registry
     * @param styles supported styles
     * @param writingMode writing mode
     * @param language book language
     */
    public FloatBlockRule(final FeatureRegistry registry, final List<BetaFeature> styles,
                          final WritingMode writingMode, final String language)
    {
        super(registry, styles, writingMode, language);
    }

    @Override
    public boolean visitElement(final LayoutContainer element)
    {
        return handleBlock(element);
    }

    @Override
    public boolean visitLink(final ScrollableContainer container)
    {
        return handleBlock(container);
    }

    @Override
    public boolean visitGroup(final ItemHolder itemHolder)
    {
        return handleBlock(itemHolder);
    }

    @Override
    public boolean visitSpacer(final ImageContainer image)
    {
        handleBlock(image);
        // An image's entries are popped right after they are pushed, so they never affect the
        // flags that later blocks read.
        breakStack.pop();
        floatStack.pop();
        return true;
    }

    @Override
    public boolean visitText(final ButtonContainer button)
    {
        return handleBlock(button);
    }

    @Override
    public boolean visitLabel(final TextGroupContainer textGroup)
    {
        return handleBlock(textGroup);
    }

    @Override
    public boolean visitHeader(final ChoiceContainer choice)
    {
        return handleBlock(choice);
    }

    @Override
    public boolean canVisitElement(final LayoutContainer element)
    {
        // Pops the entries handleBlock pushed for this element. Stack.pop throws
        // EmptyStackException on an empty stack, so every pop needs an earlier push.
        breakStack.pop();
        floatStack.pop();
        return true;
    }

    @Override
    public boolean canVisitLink(final ScrollableContainer container)
    {
        breakStack.pop();
        floatStack.pop();
        return true;
    }

    @Override
    public boolean canVisitGroup(final ItemHolder itemHolder)
    {
        breakStack.pop();
        floatStack.pop();
        return true;
    }

    @Override
    public boolean canVisitText(final ButtonContainer button)
    {
        breakStack.pop();
        floatStack.pop();
        return true;
    }

    @Override
    public boolean canVisitLabel(final TextGroupContainer textGroup)
    {
        breakStack.pop();
        floatStack.pop();
        return true;
    }

    @Override
    public boolean canVisitHeader(final ChoiceContainer choice)
    {
        breakStack.pop();
        floatStack.pop();
        return true;
    }

    private boolean isFullWidthBlock(final Container2 container)
    {
        // Only direct children of a storyline can count as full width. Any other block returns
        // false.
        final Container2 parent = container.getParent();
        if ((parent != null) && (parent.getContainerType() == ElementType2.STORYLINE)) {
            final WritingMode containerWritingMode =
                    ContainerUtils.getWritingModeOrDefault(parent, writingMode);
            // BLOCK_SIZE is mapped to a physical property using the parent's writing mode, or the
            // book's mode when the parent has none, with left-to-right direction.
            final PropertyKey physicalKey =
                    LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.BLOCK_SIZE, containerWritingMode,
                                                             Direction.LEFT_TO_RIGHT);

            // A block with a 100% block size
            PropertyValue2 val = ContainerUtils.findLocalProperty(container, physicalKey);
            // The value must be exactly 100 percent, so 99.5% or 100em does not qualify.
            if ((val != null) && (val.getType() == ValueType.VALUE_TYPE_MEASURE) &&
                (val.getMeasure().getUnit() == UnitType.UNIT_PERCENT) && (val.getMeasure().getAmount() == 100.0)) {
                return true;
            }

            // Or a block with forced breaks both before and after
            PropertyValue2 breakBefore = ContainerUtils.findLocalProperty(container, PropertyKey.YJ_BREAK_BEFORE);
            PropertyValue2 breakAfter = ContainerUtils.findLocalProperty(container, PropertyKey.YJ_BREAK_AFTER);
            // Both forced breaks must be present and equal to "always", compared case-sensitively.
            // A break only before or only after does not qualify.
            if ((breakBefore != null) && breakBefore.getString().equals("always") && (breakAfter != null) && breakAfter.getString().equals("always")) {
                return true;
            }
        }

        return false;
    }

    private boolean isInlineRendered(final Container2 container)
    {
        PropertyValue2 val = ContainerUtils.findLocalProperty(container, PropertyKey.RENDER);
        // The comparison ignores case, so "INLINE" also counts as inline rendering.
        if ((val != null) && val.getString().equalsIgnoreCase("inline")) {
            return true;
        }
        return false;
    }

    private boolean isFloated(final Container2 container) {
        PropertyValue2 val = ContainerUtils.findLocalProperty(container, PropertyKey.FLOAT);
        // Only left, right and snap_block, in any letter case, count as floating. Any other value,
        // or no float property, does not.
        if ((val != null) && (val.getString().equalsIgnoreCase("left") ||
                              val.getString().equalsIgnoreCase("right") ||
                              val.getString().equalsIgnoreCase("snap_block")))
        {
            return true;
        }

        return false;
    }

    private boolean handleBlock(final Container2 container)
    {
        // Track whether this block or an ancestor floats
        if (isFloated(container)) {
            // A floated block inside a writing-mode change that is already open registers
            // clearRule at the floated block itself.
            floatStack.add(true);
            if (!breakStack.isEmpty() && breakStack.peek()) {
                applyRule(clearRule, container);
            }
        } else {
            // A block that does not float inherits its parent's flag, and a block with nothing
            // below it on the stack starts at false.
            floatStack.add(floatStack.isEmpty() ? false : floatStack.peek());
        }

        // Track whether this block or an ancestor changes the writing mode
        if ((container.getContainerId() == ContentKind.STORYLINE) || (container.getContainerType() == ElementType2.STORYLINE)) {
            // A storyline's own writing mode, or the book's mode when it has none, is compared
            // with the book's mode. A difference registers the block feature and opens a
            // writing-mode change for its descendants.
            WritingMode containerWritingMode =
                    ContainerUtils.getWritingModeOrDefault(container, writingMode);
            if (containerWritingMode != writingMode) {
                applyRule(vertical ? floatLeftRule : defaultBlockRule, container);
                breakStack.add(true);
                // A mode change inside a floated block or ancestor registers clearRule as well.
                if (floatStack.peek() == true)
                    applyRule(clearRule, container);
            } else {
                breakStack.add(false);
            }
        } else if (LayoutStyleUtil.hasWritingMode(container) && !LayoutStyleUtil.hasTextCombine(container)) {
            if (isInlineRendered(container)) {
                applyRule(vertical ? floatLeftRule : inlineBlockRule, container);
            } else if (isFullWidthBlock(container)) {
                applyRule(vertical ? floatLeftRule : inlineRule, container);
            } else {
                applyRule(vertical ? floatLeftRule : blockRule, container);
            }
            breakStack.add(true);
            if (floatStack.peek() == true)
                applyRule(clearRule, container);
        } else {
            // A block with no writing-mode change of its own inherits its parent's flag, and a
            // block with nothing below it on the stack starts at false.
            breakStack.add(breakStack.isEmpty() ? false : breakStack.peek());
        }

        return true;
    }

    @Override
    public List<Map.Entry<String, ContentFeatureVersion>> createProcessors()
    {
        final List<Map.Entry<String, ContentFeatureVersion>> rules = new ArrayList<>();
        // The features advertised here are floatLeftRule, breakRule and clearRule. breakRule also
        // covers the four aliases above.
        rules.add(new AbstractMap.SimpleEntry<>(floatLeftRule.getName(), floatLeftRule.getVersion()));
        rules.add(new AbstractMap.SimpleEntry<>(breakRule.getName(), breakRule.getVersion()));
        rules.add(new AbstractMap.SimpleEntry<>(clearRule.getName(), clearRule.getVersion()));
        return rules;
    }
}
