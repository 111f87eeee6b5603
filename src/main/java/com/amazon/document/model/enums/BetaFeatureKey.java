package com.amazon.document.model.enums;

import java.util.Objects;

/**
 * Looks up a beta feature by the style key it applies to together with the writing mode asked for
 * and the writing mode of the content.
 */
public final class BetaFeatureKey
{
    private final String styleKey;
    private final WritingMode writingMode;
    private final WritingMode contentWritingMode;

    public BetaFeatureKey(final String aStyleKey, final WritingMode aWritingMode, final WritingMode aContentWritingMode)
    {
        styleKey = aStyleKey;
        writingMode = aWritingMode;
        contentWritingMode = aContentWritingMode;
    }

    @Override
    public boolean equals(final Object aOther)
    {
        if (!(aOther instanceof BetaFeatureKey))
        {
            return false;
        }
        final BetaFeatureKey other = (BetaFeatureKey) aOther;
        // The style key may be null on either side. The writing modes are compared by reference.
        return Objects.equals(styleKey, other.styleKey) && writingMode == other.writingMode
                && contentWritingMode == other.contentWritingMode;
    }

    @Override
    public int hashCode()
    {
        // The hash uses the same three fields that equals compares, so equal keys hash alike in
        // maps.
        return Objects.hash(styleKey, writingMode, contentWritingMode);
    }
}
