/*
 * Flags non-storyline containers in non-horizontal writing whose styles hold em measures outside
 * the range -3 to 10 on properties other than width, height and their min and max forms. Each
 * offending container is registered for the JP_VERTICAL_5 feature through applyRule, which records
 * the feature at the container's source anchor. Every visitor casts its node to Container2 and
 * passes it to checkEmSize, which filters by writing mode and eligibility. Links also scan the
 * source descriptor of each of their page view states. Every visitor returns true, and
 * createProcessors advertises only the one feature.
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
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyIterator;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.handlers.FeatureProvider;
import com.amazon.yj.reflow.ContentFeature;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.reflow.JpVerticalFeature;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Range;

public class EmSizeRule extends StyleRuleBase implements FeatureProvider {
    /**
     * Range.between includes both ends, so -3.0em and 10.0em are accepted, while a 12em margin or
     * a -4em indent falls outside and triggers the rule.
     */
    private static final Range<Double> emRange = Range.<Double>between(-3.0, 10.0);

    /**
     * Em values on these box-size properties are never compared with emRange, so a width of 20em
     * does not trigger the rule.
     */
    private static final Set<PropertyKey> sizeProperties = new HashSet<PropertyKey>() {{
        add(PropertyKey.WIDTH);
        add(PropertyKey.HEIGHT);
        add(PropertyKey.MIN_WIDTH);
        add(PropertyKey.MIN_HEIGHT);
        add(PropertyKey.MAX_WIDTH);
        add(PropertyKey.MAX_HEIGHT);
    }};

    /**
     * Skips applying the rule when set
     */
    private boolean reported;

    /**
     * The one feature this rule registers and also advertises from createProcessors.
     */
    private final ContentFeature unsupportedRule = JpVerticalFeature.JP_VERTICAL_5;

    /**
     * Create base rule
     * @param registry feature registry
     * @param styles supported styles
     * @param writingMode writing mode
     * @param language book language
     */
    public EmSizeRule(final FeatureRegistry registry, final List<BetaFeature> styles,
                      final WritingMode writingMode, final String language)
    {
        super(registry, styles, writingMode, language);
        reported = false;
    }

    @Override
    public boolean visitElement(final LayoutContainer element)
    {
        return checkEmSize((Container2) element);
    }

    @Override
    public boolean visitLink(final ScrollableContainer container)
    {
        // Content that ContainerUtils.isNonHorizontal rejects for the book's writing mode is
        // skipped, and the visit still reports success.
        if (!ContainerUtils.isNonHorizontal(writingMode, (Container2)container)) {
            return true;
        }

        // The link's own style sheet and properties are checked first, like those of any other
        // container.
        checkEmSize((Container2) container);

        // The source descriptor of each page view state is then scanned. The first offending page
        // registers the feature and the loop stops, so the pages add at most one registration per
        // link, on top of any from the check above.
        if (!reported) {
            final Iterable<ViewState> pages = container.getViewStates();
            for (final ViewState page : pages) {
                final ViewSource source = page.getSource();
                if (source != null && visitAnnotation(source.getDescriptor())) {
                    applyRule(unsupportedRule, (Container2)container);
                    break;
                }
            }
        }



        return true;
    }

    @Override
    public boolean visitGroup(final ItemHolder itemHolder)
    {
        return checkEmSize((Container2) itemHolder);
    }

    @Override
    public boolean visitText(final ButtonContainer button)
    {
        return checkEmSize((Container2) button);
    }

    @Override
    public boolean visitLabel(final TextGroupContainer textGroup)
    {
        return checkEmSize((Container2) textGroup);
    }

    @Override
    public boolean visitSpacer(final ImageContainer image)
    {
        return checkEmSize(image);
    }

    @Override
    public boolean visitHeader(final ChoiceContainer choice)
    {
        return checkEmSize((Container2) choice);
    }

    /**
     * Check em size
     *
     * @param propertyMap Style block
     * @return true if should be applied
     */
    private boolean visitAnnotation(final PropertyMap propertyMap) {
        // A missing style block counts as having no out-of-range em values.
        if (propertyMap == null) {
            return false;
        }
        final PropertyIterator iterator = propertyMap.getEntryIterator();

        while (iterator.hasNext()) {
            final Map.Entry entry = (Map.Entry)iterator.next();
            final PropertyKey key = (PropertyKey)entry.getKey();
            final PropertyValue2 value = (PropertyValue2)entry.getValue();
            if (value == null) {
                continue;
            }

            // Only measure values carry a unit; strings and other value types are passed over.
            if (value.getType() == ValueType.VALUE_TYPE_MEASURE) {
                final MeasureValue measure = value.getMeasure();
                // All three conditions must hold. The method returns on the first match, so the
                // remaining entries are not read.
                if ((measure.getUnit() == UnitType.UNIT_EM)
                    && !sizeProperties.contains(key)
                    && !emRange.contains(measure.getAmount())) {
                    // Outside the valid range
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Is container eligible for the rule check?
     *
     * @param container Layout Container
     * @return true if eligible and false otherwise
     */
    private boolean isEligible(final Container2 container) {
        // Storylines, whether identified by id or by type, are never flagged, even when their
        // styles hold out-of-range em values.
        if (container.getContainerId() == ContentKind.STORYLINE ||
            container.getContainerType() == ElementType2.STORYLINE)
        {
            return false;
        }

        // The style sheet descriptor is checked first, and the container's debug info is consulted
        // only when the sheet has no match.
        final ViewSource style = container.getStyleSheet();
        if ((style != null) && visitAnnotation(style.getDescriptor())) {
            return true;
        }

        return visitAnnotation(container.getDebugInfo());
    }

    private boolean checkEmSize(final Container2 container)
    {
        if (!ContainerUtils.isNonHorizontal(writingMode, container)) {
            return true;
        }

        if (!reported && isEligible(container)) {
            applyRule(unsupportedRule, container);
        }

        return true;
    }

    @Override
    public List<Map.Entry<String, ContentFeatureVersion>> createProcessors()
    {
        final List<Map.Entry<String, ContentFeatureVersion>> rules = new ArrayList<>();

        rules.add(new AbstractMap.SimpleEntry<>(unsupportedRule.getName(),
                                                unsupportedRule.getVersion()));

        return rules;
    }
}
