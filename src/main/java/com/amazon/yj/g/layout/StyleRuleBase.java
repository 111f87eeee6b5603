package com.amazon.yj.g.layout;

import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.BetaFeature;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.error.LogUtil;
import com.amazon.logging.ConversionMessage;
import com.amazon.lang.LanguageGroups;
import com.amazon.yj.handlers.BaseFeatureHandler;
import com.amazon.yj.handlers.FeatureProvider;
import com.amazon.yj.reflow.ContentFeature;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.reflow.JpVerticalFeature;

import java.util.List;

/**
 * Base class for style rules.
 */
public abstract class StyleRuleBase extends BaseFeatureHandler implements FeatureProvider
{
    /**
     * Supported kindle styles
     */
    private List<BetaFeature> styles;

    /**
     * True when the language qualifies and the writing mode is vertical-rl
     */
    protected boolean vertical;

    /**
     * Writing mode
     */
    protected WritingMode writingMode;

    /**
     * Language
     */
    protected String language;

    /**
     * Create base rule
     * @param registry feature registry
     * @param styles supported styles
     * @param writingMode writing mode
     * @param language book language
     */
    public StyleRuleBase(final FeatureRegistry registry, final List<BetaFeature> styles, final WritingMode writingMode, final String language)
    {
        super(registry);
        this.styles = styles;
        this.language = language;
        this.writingMode = writingMode;
        // Fixed at construction: both the language group check and the vertical-rl writing mode
        // must hold. Later changes to language or writingMode do not update it.
        this.vertical = LanguageGroups.isEmptyTagFour(this.language) && (writingMode == WritingMode.VERTICAL_RL);
    }

    /**
     * Lookup upconversion feature
     * @param feature feature
     * @param error error code on failure
     * @return matching feature, or null after the feature was reported as unsupported
     */
    protected ContentFeature findRule(final BetaFeature feature, final MessageCode error)
    {
        // A null result means the feature has no upgrade for the supported styles. It is reported
        // here and may be passed straight to applyRule, which ignores null.
        final ContentFeature upgrade = JpVerticalFeature.lookup(feature, styles);
        if (upgrade == null) {
            reportUnsupported(error, feature);
        }
        return upgrade;
    }

    /**
     * Supported style
     * @param feature feature
     * @return true on supported styles
     */
    protected boolean isSupported(final BetaFeature feature)
    {
        // A null style list means nothing is supported, not an error.
        return styles != null && styles.contains(feature);
    }

    /**
     * Report unsupported feature
     * @param messageCode message code
     * @param feature feature
     */
    protected void reportUnsupported(final MessageCode messageCode, final BetaFeature feature)
    {
        LogUtil.logUnchecked(new ConversionMessage(messageCode).withHelpLink(
                "Unsupported wwyj feature: " + feature.toString()));
    }

    /**
     * Apply feature to container
     * @param feature feature
     * @param container container
     */
    protected void applyRule(final ContentFeature feature, final Container2 container)
    {
        // Null is ignored, so findRule results can be passed in without a check.
        if (feature != null) {
            // The anchor is at offset 0 of the container. The feature name and version are written
            // against that resolved position.
            Anchor anchor = SourceMap.getInstance().createSource(container, 0);
            registry.register(feature.getName(), feature.getVersion(), anchor.resolve());
        }
    }
}
