/*
 * Shared limits, ratios and property sets for the style fixups. The two line-height ratios are
 * derived from the single LineHeightRange entry by dividing each bound by its root value, then
 * rounding to one decimal. MARGIN_PROPERTIES also works as the switch for margin-only bookkeeping
 * in the collectors, which check whether their property list contains both of its entries.
 */
package com.amazon.fixer.constants;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.Q.style.FixupType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Constants used by the style fixups
 */
public class FixerConstants
{
    /* Line height constants */
    public enum LineHeightRange {
        /**
         * Minimum 0.7, maximum 6.0 and root 1.2; the two ratio constants below are computed from
         * these.
         */
        LINE_HEIGHT(0.7, 6.0, 1.2);
        private final double m_minValue;
        private final double m_maxValue;
        private final double m_rootValue;

        LineHeightRange(double minValue, double maxValue, double rootValue) {
            m_minValue = minValue;
            m_maxValue = maxValue;
            m_rootValue = rootValue;
        }

        public double getMinValue() {
            return m_minValue;
        }

        public double getMaxValue() {
            return m_maxValue;
        }

        public double getRootValue() {
            return m_rootValue;
        }
    }

    /**
     * 0.7 / 1.2 is about 0.583, which rounds to 0.6 at one decimal place.
     */
    public static final double LINE_HEIGHT_MIN_RATIO =
            BigDecimal.valueOf(LineHeightRange.LINE_HEIGHT.getMinValue() / LineHeightRange.LINE_HEIGHT.getRootValue())
                    .setScale(1, RoundingMode.HALF_DOWN).doubleValue();
    /**
     * 6.0 / 1.2 gives 5.0, which rounding leaves unchanged.
     */
    public static final double LINE_HEIGHT_MAX_RATIO =
            BigDecimal.valueOf(LineHeightRange.LINE_HEIGHT.getMaxValue() / LineHeightRange.LINE_HEIGHT.getRootValue())
                    .setScale(1, RoundingMode.HALF_DOWN).doubleValue();

    /**
     * Set of properties that affect spacing such as font-size and line-height
     */
    public static final Set<PropertyKey> FONT_LINE_PROPERTIES = Collections
            .unmodifiableSet(new HashSet<PropertyKey>(
                    Arrays.asList(PropertyKey.FONT_FAMILY,
                            PropertyKey.FONT_SIZE,
                            PropertyKey.LINE_HEIGHT)
            ));
    /**
     * Set of margin properties
     */
    public static final Set<PropertyKey> MARGIN_PROPERTIES = Collections
            .unmodifiableSet(new HashSet<PropertyKey>(
                    Arrays.asList(PropertyKey.MARGIN_LEFT,
                            PropertyKey.MARGIN_RIGHT)
            ));
    /**
     * Minimum offset
     */
    public static final double MIN_OFFSET = 0.0;
    /**
     * Font Size threshold
     */
    public static final double FONT_SIZE_THRESHOLD = 6.5;
    /**
     * Font Size scale ratio
     */
    public static final double FONT_SIZE_SCALE = 0.7;
    /**
     * Spacing step
     */
    public static final double SPACING_STEP = 0.25;
    /**
     * Line Spacing factor
     */
    public static final double LINE_SPACING_FACTOR = 3.0;
    /**
     * Margin px threshold
     */
    public final static double MAX_MARGIN_PX = 37.5;
    /**
     * Half ratio
     */
    public static final double HALF_RATIO = 0.5;
    /**
     * Quarter ratio
     */
    public static final double QUARTER_RATIO = 0.25;

    public final static int MAX_DEPTH = 3;
    /**
     * Font scale factor
     */
    public static final double SCALE_FACTOR = 0.7;
    /**
     * Min scale ratio
     */
    public static final double MIN_SCALE_RATIO = 0.35;

    /* Margin fixup constants */
    public static final Set<FixupType> MARGIN_FIXUPS = Collections
            .unmodifiableSet(new HashSet<>(
                    Arrays.asList(FixupType.MARGIN_LEFT,
                            FixupType.MARGIN_RIGHT)
            ));
}
