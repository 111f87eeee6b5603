/*
 * Registers a feature for links and labels whose page view states carry spans. The feature is
 * JP_VERTICAL_6 when the vertical flag from StyleRuleBase is set, and RUBY_1 otherwise.
 * createProcessors advertises only the feature that matches the same flag, so what is advertised
 * and what is registered always agree.
 */
package com.amazon.yj.g.layout;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.BetaFeature;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.yj.handlers.FeatureProvider;
import com.amazon.yj.reflow.ContentFeature;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.reflow.JpVerticalFeature;
import com.amazon.yj.reflow.KnownContentFeatures;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This rule applies to text holders whose pages carry spans.
 */
public class ListMarkerRule extends StyleRuleBase implements FeatureProvider
{
    private final ContentFeature verticalRule = JpVerticalFeature.JP_VERTICAL_6;

    private final ContentFeature horizontalRule = KnownContentFeatures.RUBY_1;

    /**
     * Create base rule
     * @param registry  feature registry
     * @param styles    supported styles
     * @param writingMode   writing mode
     * @param language      book language
     */
    public ListMarkerRule(final FeatureRegistry registry, final List<BetaFeature> styles,
                           final WritingMode writingMode, final String language)
    {
        super(registry, styles, writingMode, language);
    }

    @Override
    public List<Map.Entry<String, ContentFeatureVersion>> createProcessors()
    {
        final List<Map.Entry<String, ContentFeatureVersion>> rules = new ArrayList<>();

        // The choice follows the vertical flag, which the base constructor sets once and nothing
        // here changes.
        if (vertical) {
            rules.add(
                    new AbstractMap.SimpleEntry<>(verticalRule.getName(), verticalRule.getVersion()));
        } else {
            rules.add(
                    new AbstractMap.SimpleEntry<>(horizontalRule.getName(), horizontalRule.getVersion()));
        }

        return rules;
    }

    @Override
    public boolean visitLink(final ScrollableContainer container)
    {
        return checkListItems((TextHolder) container);
    }

    @Override
    public boolean visitLabel(final TextGroupContainer textGroup)
    {
        return checkListItems((TextHolder) textGroup);
    }

    private boolean checkListItems(final TextHolder holder)
    {
        // Each page with at least one span registers the feature again, so a holder with three
        // such pages registers it three times. Null and empty span lists are skipped.
        for (final ViewState page : holder.getViewStates()) {
            List<?> spanList = page.getSpans();
            if ((spanList != null) && (spanList.size() > 0)) {
                if (vertical) {
                    applyRule(verticalRule, holder);
                } else {
                    applyRule(horizontalRule, holder);
                }
            }
        }
        return true;
    }
}
