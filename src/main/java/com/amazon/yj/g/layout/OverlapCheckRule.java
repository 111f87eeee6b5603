/*
 * Checks the ordered view states of each link and registers REFLOW_STYLE_6 at the link when a page
 * neither lowers the page count nor moves the offset forward relative to the page before it.
 * createProcessors advertises JP_VERTICAL_MAX alongside that feature.
 */
package com.amazon.yj.g.layout;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.BetaFeature;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.yj.handlers.FeatureProvider;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.reflow.JpVerticalFeature;
import com.amazon.yj.reflow.KnownContentFeatures;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OverlapCheckRule extends StyleRuleBase implements FeatureProvider {

    /**
     * Content flow direction
     */
    private final Direction direction;

    /**
     * Create the rule
     *
     * @param registry    Feature registry
     * @param styles      Supported styles
     * @param writingMode Style writing mode
     * @param language    Lang tag
     * @param direction   Content flow direction
     */
    public OverlapCheckRule(FeatureRegistry registry, List<BetaFeature> styles, WritingMode writingMode,
                            String language, Direction direction) {
        super(registry, styles, writingMode, language);
        this.direction = direction;
    }

    /**
     * Check overlaps in page count
     * @param link Link container
     */
    private void checkOverlaps(final ScrollableContainer link) {
        // Each view state is compared only with the one before it, so the first page is never
        // flagged by itself.
        ViewState previousPage = null;
        for (final ViewState page : link.getViewStates()) {
            if (previousPage != null) {
                // For example, a previous page with count 3 at offset 100 followed by count 3 at
                // offset 80 registers the feature. Count 4 at offset 100 followed by count 3 at
                // offset 80 does not.
                if ((previousPage.getPageCount() <= page.getPageCount())
                        && (page.getOffset() <= previousPage.getOffset())) {
                    applyRule(KnownContentFeatures.REFLOW_STYLE_6, link);
                }
            }

            previousPage = page;
        }
    }

    @Override
    public boolean visitLink(final ScrollableContainer container) {
        checkOverlaps(container);
        return true;
    }

    @Override
    public List<Map.Entry<String, ContentFeatureVersion>> createProcessors() {
        final List<Map.Entry<String, ContentFeatureVersion>> rules = new ArrayList<>();
        rules.add(new AbstractMap.SimpleEntry<>(JpVerticalFeature.JP_VERTICAL_MAX.getName(),
                                                JpVerticalFeature.JP_VERTICAL_MAX.getVersion()));
        rules.add(new AbstractMap.SimpleEntry<>(KnownContentFeatures.REFLOW_STYLE_6.getName(),
                                                KnownContentFeatures.REFLOW_STYLE_6.getVersion()));
        return rules;
    }
}
