/*
 * Scans style properties on containers in non-horizontal writing and registers vertical-writing
 * features for matching entries. Matches come from two maps: propertyRuleMap for exact property
 * and value pairs, and singlePropertyRuleMap for a property name with any value. processStyleBlock
 * checks the style sheet and then the container's own properties, judged against
 * currentWritingMode, which is updated whenever a storyline is visited. Links and span-typed links
 * also have each page's sources scanned by checkSpans, which uses the book's writing mode instead.
 */
package com.amazon.yj.g.layout;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.document.model.enums.BetaFeature;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.span.Span;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Validate style rules that are not covered by other detectors
 */
public class StyleValidationRule extends StyleRuleBase implements FeatureProvider
{
    /**
     * This feature and the three below make up the list that createProcessors advertises.
     */
    private final ContentFeature primaryRule = JpVerticalFeature.JP_VERTICAL_6;

    private final ContentFeature secondaryRule = JpVerticalFeature.JP_VERTICAL_7;

    private final ContentFeature shadowRule = JpVerticalFeature.VERTICAL_TEXT_SHADOW_1;

    private final ContentFeature listImageRule = JpVerticalFeature.JP_VERTICAL_8;

    /**
     * Writing mode of the current storyline
     */
    private WritingMode currentWritingMode;

    /**
     * Style values reported as unsupported features
     */
    private static final Map<ImmutablePair<String, String>, BetaFeature> featureErrorMap = new HashMap<ImmutablePair<String, String>, BetaFeature>()
    {
    };

    /**
     * Mapping for style values to upgrade processors
     */
    private static final Map<ImmutablePair<String, String>, ContentFeature> propertyRuleMap = new HashMap<ImmutablePair<String, String>, ContentFeature>()
    {
        {
            // Keys pair the property name with value.toString(), so values are written in that
            // rendered form. For example, a float of left becomes ("float", "string:left") and
            // maps to JP_VERTICAL_7.
            put(new ImmutablePair<>("yj.display", "string:yj.note"), JpVerticalFeature.JP_VERTICAL_6);
            put(new ImmutablePair<>("position", "string:footer"), JpVerticalFeature.JP_VERTICAL_6);
            put(new ImmutablePair<>("float", "string:left"), JpVerticalFeature.JP_VERTICAL_7);
            put(new ImmutablePair<>("float", "string:right"), JpVerticalFeature.JP_VERTICAL_7);
            put(new ImmutablePair<>("float", "string:snap_block"), JpVerticalFeature.JP_VERTICAL_7);
            put(new ImmutablePair<>("yj.float_clear", "string:left"), JpVerticalFeature.JP_VERTICAL_7);
            put(new ImmutablePair<>("yj.float_clear", "string:right"), JpVerticalFeature.JP_VERTICAL_7);
            put(new ImmutablePair<>("yj.float_clear", "string:none"), JpVerticalFeature.JP_VERTICAL_7);
            put(new ImmutablePair<>("yj.float_clear", "string:both"), JpVerticalFeature.JP_VERTICAL_7);
        }
    };

    /**
     * Mapping for style properties of any value to upgrade processors
     */
    private static final Map<String, ContentFeature> singlePropertyRuleMap = new HashMap<String, ContentFeature>()
    {
        {
            // These properties match on name alone, so any text_shadows value registers
            // VERTICAL_TEXT_SHADOW_1.
            put("text_shadows", JpVerticalFeature.VERTICAL_TEXT_SHADOW_1);
            put("list_style_image", JpVerticalFeature.JP_VERTICAL_8);
        }
    };

    /**
     * Create base rule
     * @param registry  feature registry
     * @param styles    supported styles
     * @param writingMode   writing mode
     * @param language      book language
     */
    public StyleValidationRule(final FeatureRegistry registry, final List<BetaFeature> styles,
                               final WritingMode writingMode, final String language)
    {
        super(registry, styles, writingMode, language);
        // Starts at the book's writing mode until a storyline supplies its own.
        currentWritingMode = writingMode;
    }

    @Override
    public boolean visitElement(final LayoutContainer element)
    {
        return processStyleBlock(element);
    }

    @Override
    public boolean visitLink(final ScrollableContainer container)
    {
        // The link's own style blocks are checked first, and then the sources of its pages.
        processStyleBlock(container);

        checkSpans(container);

        return true;
    }

    @Override
    public boolean visitGroup(final ItemHolder itemHolder)
    {
        return processStyleBlock(itemHolder);
    }

    @Override
    public boolean visitCell(final GridContainer gridContainer)
    {
        return processStyleBlock(gridContainer);
    }

    @Override
    public boolean visitEventNode(final Span span)
    {
        // Only spans whose type is a ScrollableContainer are handled, in the same way as
        // visitLink. All other spans are ignored.
        if (span.getType() instanceof ScrollableContainer) {
            final ScrollableContainer container = (ScrollableContainer) span.getType();
            processStyleBlock(container);
            checkSpans(container);
        }

        return true;
    }

    @Override
    public boolean visitSpacer(final ImageContainer image)
    {
        return processStyleBlock(image);
    }

    @Override
    public boolean visitText(final ButtonContainer button)
    {
        return processStyleBlock(button);
    }

    @Override
    public boolean visitLabel(final TextGroupContainer textGroup)
    {
        return processStyleBlock(textGroup);
    }

    private void applyPropertyValues(final PropertyMap styles, final Container2 container)
    {
        // A missing property map registers nothing.
        if (styles == null) {
            return;
        }
        final PropertyIterator iterator = styles.getEntryIterator();
        while (iterator.hasNext()) {
            final Map.Entry entry = (Map.Entry) iterator.next();
            final PropertyKey key = (PropertyKey) entry.getKey();
            final PropertyValue2 value = (PropertyValue2) entry.getValue();

            if (value == null) {
                continue;
            }


            // The lookup key is built from the property name and value.toString(), matching how
            // the map keys are written.
            final ImmutablePair<String, String> pair = new ImmutablePair<>(key.getName(), value.toString());

            // findRule logs the feature as unsupported and returns null when no upgrade exists.
            // applyRule ignores a null feature.
            if (featureErrorMap.containsKey(pair)) {
                applyRule(findRule(featureErrorMap.get(pair), MessageCode.YJ_VALIDATOR_ERROR_JPV_UNSUPPORTED_STYLE),
                          container);
            }
            // singlePropertyRuleMap is consulted only when the exact pair has no entry, so a
            // matched pair never also registers by name.
            if (propertyRuleMap.containsKey(pair)) {
                applyRule(propertyRuleMap.get(pair), container);
            } else if (singlePropertyRuleMap.containsKey(key.getName())) {
                applyRule(singlePropertyRuleMap.get(key.getName()), container);
            }
        }
    }

    private boolean processStyleBlock(final Container2 container)
    {
        // A storyline sets currentWritingMode to its own mode or the book's default. The value
        // stays in effect for later visits until another storyline replaces it.
        if ((container.getContainerId() == ContentKind.STORYLINE) ||
                (container.getContainerType() == ElementType2.STORYLINE)) {
            currentWritingMode = ContainerUtils.getWritingModeOrDefault(container, writingMode);
        }
        // The check uses currentWritingMode, so blocks follow the mode of the last storyline
        // visited rather than the book's mode.
        if (!ContainerUtils.isNonHorizontal(currentWritingMode, container)) {
            return true;
        }

        // Check style sheet annotations
        final ViewSource styleSheet = container.getStyleSheet();
        // The style sheet and the container's own properties are scanned independently, so both
        // may register the same feature.
        if (styleSheet != null) {
            applyPropertyValues(styleSheet.getDescriptor(), container);
        }

        // Check the container's own properties
        applyPropertyValues(container.getDebugInfo(), container);
        return true;
    }

    private void checkSpans(final ScrollableContainer container)
    {
        // Unlike processStyleBlock, this check uses the book's writingMode and not
        // currentWritingMode.
        if (!ContainerUtils.isNonHorizontal(writingMode, container)) {
            return;
        }

        // Check the properties of each page
        for (final ViewState page : container.getViewStates()) {
            // Both the page's source descriptor and its page source map are scanned, and every
            // match is attributed to the link container.
            final ViewSource source = page.getSource();
            if (source != null) {
                applyPropertyValues(source.getDescriptor(), container);
            }

            final PropertyMap pageSource = page.getPageSource();
            if (pageSource != null) {
                applyPropertyValues(pageSource, container);
            }
        }
    }

    @Override
    public List<Map.Entry<String, ContentFeatureVersion>> createProcessors()
    {
        final List<Map.Entry<String, ContentFeatureVersion>> rules = new ArrayList<>();

        // Advertises the four features this rule can register through its maps.
        rules.add(new AbstractMap.SimpleEntry<>(primaryRule.getName(), primaryRule.getVersion()));

        rules.add(new AbstractMap.SimpleEntry<>(secondaryRule.getName(), secondaryRule.getVersion()));

        rules.add(new AbstractMap.SimpleEntry<>(shadowRule.getName(), shadowRule.getVersion()));

        rules.add(new AbstractMap.SimpleEntry<>(listImageRule.getName(), listImageRule.getVersion()));

        return rules;
    }
}
