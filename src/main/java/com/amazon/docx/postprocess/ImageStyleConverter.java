/*
 * Rewrites the size and positioning of an image node in an HTML tree. convert first sizes the
 * image: it takes the class of the nearest div that has one and, if the section map holds that
 * class, classifies the image with LayoutClassifier, appends a percent, pt or em width to its
 * inline style and drops its width/height attributes. It then strips absolute positioning from the
 * image and from every absolutely positioned ancestor. Each decision and each non-blank removed
 * style is counted through the shared MetricsWriter, always as a count of 1.
 */
package com.amazon.docx.postprocess;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.amazon.conversion.common.PageLayout;
import com.amazon.util.inline.Metric;
import com.amazon.util.inline.MetricsWriter;
import com.amazon.util.inline.InlineStyle;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Node;

/**
 * Helper class to convert image width to the correct unit 
 */
public class ImageStyleConverter {
    /**
     * Captures only the number of a rem size, e.g. font-size:1.25rem gives 1.25; a space after the
     * colon or any other unit fails to match, so the ancestor search moves on.
     */
    private static final Pattern FONT_SIZE_PATTERN = Pattern.compile("font-size:([0-9]+\\.?[0-9]*)rem;?");
    private static final Logger LOGGER = LogManager.getLogger(LayoutClassifier.class);

    /**
     * The map with the information about its section size
     */
    private final Map<String, SectionParser.SectionBounds> SECTION_SIZES;

    /**
     * The base font size in pt.
     */
    private final double BASE_FONT_SIZE;

    private final MetricsWriter metrics;

    /**
     * All "absolute" positioning styles that we should explicitly override.
     */
    private static final Set<String> POSITION_STYLES =
            Collections.unmodifiableSet(
                    new HashSet<String>() {{
                        // Removed only from the image itself and only when it is absolutely
                        // positioned; HashSet order is unspecified, so removals and their metrics
                        // come in no fixed order.
                        add("margin-top");
                        add("margin-left");
                        add("margin-right");
                        add("margin-bottom");
                        add("z-index");
                        add("position");
                    }}
            );

    /**
     * The section map is kept by reference, so entries the caller adds later are still seen by
     * lookups.
     */
    public ImageStyleConverter(Map<String, SectionParser.SectionBounds> sections, double defaultFontSize, MetricsWriter metrics) {
        this.SECTION_SIZES = sections;
        this.BASE_FONT_SIZE = defaultFontSize;
        this.metrics = metrics;
    }

    /**
     * Sizing runs first and rewrites the style attribute; the stripping pass builds its
     * InlineStyle from the node afterwards, and it removes no width from the image itself.
     */
    public void convert(Node image) throws Exception {
        // convert the image width/height to proper units
        convertImage(image);

        // strip out absolute position on images
        stripAbsoluteStyles(image);
    }

    /**
     * A blank or missing position means not absolute; the value is trimmed and compared ignoring
     * case, so " Absolute " counts.
     */
    private boolean isAbsolutelyPositioned(Map<String, String> node) {
        String position = node.get("position");
        if (StringUtils.isBlank(position)) return false;
        return position.trim().equalsIgnoreCase("absolute");
    }

    private void stripAbsoluteStyles(Node image) throws Exception {
        final InlineStyle imageStyle = new InlineStyle(image);
        Map<String, String> style = imageStyle.getStyle();
        if (isAbsolutelyPositioned(style)) {
            // remove all absolute style from image node.
            for (String pStyle : POSITION_STYLES) {
                removeStyle(style, pStyle);
            }

            imageStyle.applyToElement();
        }

        // strip surrounding absolute styles from every ancestor of image tag.
        for (Node parent = image.parent(); parent != null; parent = parent.parent()) {
            // for ancestor, we check only for absolute position
            // and we don't remove z-index, margins from it.
            InlineStyle parentInLine = new InlineStyle(parent);
            // Every ancestor up to the root is tested on its own, not only the nearest, and
            // margins or z-index there are left alone.
            Map<String, String> pStyle = parentInLine.getStyle();
            if (isAbsolutelyPositioned(pStyle)) {
                removeStyle(pStyle, "position");
                removeStyle(pStyle, "width");
                removeStyle(pStyle, "height");
                parentInLine.applyToElement();
            }
        }
    }

    /**
     * The value is read before removal so it can be reported; a style that was never set gives
     * null and adds no metric.
     */
    private void removeStyle(Map<String, String> style, String pStyle) {
        String value = style.get(pStyle);
        style.remove(pStyle);
        reportRemovedStyle(pStyle, value);
    }

    /**
     * Non-length values are counted under style, value and StyleRemoved joined by underscores; a
     * length is counted only when its captured number is farther than 1e-6 from zero.
     */
    private void reportRemovedStyle(String pStyle, String value) {
        if (StringUtils.isBlank(value)) return;
        final Matcher match = ConversionConstants.lengthWithUnitPattern.matcher(value);
        if (!match.matches()) {
            // value is not length
            metrics.addMetric(pStyle + "_" + value + "_" + "StyleRemoved", null, 1L, null, Metric.MetricType.COUNT_METRIC);
        } else if (Math.abs(Float.parseFloat(match.group(1))) > 1e-6F) {
            // The position shift is more than 0.000001 of unit.
            // This implies the final layout width of the image could be different from what user expects.
            metrics.addMetric(pStyle + "_" + "NonZeroStyleRemoved", null, 1L, null, Metric.MetricType.COUNT_METRIC);
        }
    }

    /**
     * Starts from the existing style so the new width is appended after it rather than replacing
     * it.
     */
    public void convertImage(Node image) {
        StringBuilder styleString = new StringBuilder("");
        if (image.hasAttr("style")) {
            styleString = new StringBuilder(image.attr("style"));
        }

        // Both attributes must hold numbers. If either is missing or not numeric, the image is
        // left unconverted.
        PageLayout geo;
        try {
            geo = new PageLayout(Double.parseDouble(image.attr("width")),
                    Double.parseDouble(image.attr("height")));
        } catch (NumberFormatException e) {
            LOGGER.warn("Image width/height not numeric, skipping size conversion: " + e.toString());
            return;
        }

        // Stays null if classification throws; convertClassImage then treats null like any type
        // other than BLOCK or INLINE and converts to points.
        LayoutClassifier.LayoutType type = null;
        try {
            type = LayoutClassifier.getLayoutType(image);
        } catch (Exception e) {
            LOGGER.warn("Getting layout type failed for image tag  with reason " + e.toString());
            // In top level, we do not stop in case of getting the layout type failed
        }

        // On false the attributes and style stay untouched.
        if (convertIfApplicable(image, styleString, geo, type)) {
            // Remove width and height attributes, so those wont take precedence over style
            image.removeAttr("width").removeAttr("height");
            // Update style of the image tag
            image.attr("style", styleString.toString());
        }
    }

    private boolean convertIfApplicable(Node image, StringBuilder styleString, PageLayout geo, LayoutClassifier.LayoutType type)  {
        if (!convertClassImage(image, geo, type)) {
            return false;
        }
        // Only add width here. For height, we keep its ratio here. Then following Word xsl would keep ratio while shrinking the image
        appendWidth(geo, type, styleString);
        return true;
    }

    /**
     * Writes the value from getHeight() with two decimals and the unit from getLanguage(), e.g.
     * 45.678 and % give "; width:45.68%; "; the leading "; " is added even to an empty style.
     */
    private void appendWidth(PageLayout geo, LayoutClassifier.LayoutType type, StringBuilder styleString) {
        if (styleString == null) {
            styleString = new StringBuilder();
        } else {
            styleString.append("; ");
        }
        styleString.append("width:").append(String.format("%.2f", geo.getHeight())).append(geo.getLanguage()).append("; ");
    }

    /**
     * Returns false only when no classed div is found or its class has no section entry; every
     * other path converts and returns true. BLOCK images become percent of the section unless a
     * table, tr, td or li encloses them, INLINE images become em, and every other type, null
     * included, becomes pt.
     */
    private boolean convertClassImage(Node image, PageLayout geo, LayoutClassifier.LayoutType type) {
        String classValue = findClassAttr(image);
        if (null == classValue) {
            return false;
        }

        SectionParser.SectionBounds sectionBounds = SECTION_SIZES.get(classValue);
        if (null == sectionBounds) {
            return false;
        }

        if (LayoutClassifier.LayoutType.BLOCK.equals(type)) {
            metrics.addMetric("BlockImageFound", null, 1L, null, Metric.MetricType.COUNT_METRIC);
            if (isOutsideTableAndList(image)) {
                toPercent(geo, sectionBounds);
                metrics.addMetric("BlockImageDimConvertedToPercentage", "Success", 1L, null, Metric.MetricType.COUNT_METRIC);
            } else {
                toPoints(geo);
                metrics.addMetric("BlockImageDimConvertedToPercentage", "Failure", 1L, null, Metric.MetricType.COUNT_METRIC);
            }
        } else if (LayoutClassifier.LayoutType.INLINE.equals(type)) {
            metrics.addMetric("InlineImageFound", null, 1L, null, Metric.MetricType.COUNT_METRIC);
            toEm(image, geo);
            metrics.addMetric("InlinImageDimConvertedToEm", "Success", 1L, null, Metric.MetricType.COUNT_METRIC);
        } else {
            metrics.addMetric("ImageLayoutUnknown", null, 1L, null, Metric.MetricType.COUNT_METRIC);
            toPoints(geo);
        }

        return true;
    }

    private void toPoints(PageLayout geo) {
        geo.setHeight(geo.getRatio() * ConversionConstants.ptToPxFactor);
        geo.setWidth(geo.getHeight() * ConversionConstants.ptToPxFactor);
        geo.setLanguage("pt");
        metrics.addMetric("ImageDimConvertedToPt", "Success", 1L, null, Metric.MetricType.COUNT_METRIC);
    }

    private void toPercent(PageLayout geo, SectionParser.SectionBounds bounds) {
        double bounds_height = bounds.height;
        double bounds_width = bounds.width;

        // Each candidate is a size times 0.75 as a share of a section bound, e.g. getRatio() 400
        // against height 600 gives 400 * 0.75 * 100 / 600 = 50, and getHeight() 300 against width
        // 450 also gives 50; both are under 100, so both are kept.
        double candidate_height = geo.getRatio() * 0.75 * 100 / bounds_height;
        double candidate_width = geo.getHeight() * 0.75 * 100 / bounds_width;

        // When both reach 100 both clamp to 100; when only one does, it clamps and the other is
        // recomputed from getWidth() and the section bounds instead of its candidate.
        if (candidate_height >= 100.0 && candidate_width >= 100.0) {
            candidate_height = 100.0;
            candidate_width = 100.0;
        } else if (candidate_height >= 100.0) {
            candidate_height = 100.0;
            candidate_width = geo.getWidth() * bounds_height * 100 / bounds_width;
        } else if (candidate_width >= 100.0) {
            candidate_width = 100.0;
            candidate_height = bounds_width / geo.getWidth() * 100 / bounds_height;
        }
        // If both candidates < 100.0, can use them directly

        geo.setHeight(candidate_height);
        geo.setWidth(candidate_width);
        geo.setLanguage("%");
    }

    /**
     * Only these three count, so th, thead or tbody ancestors alone do not stop the percent
     * conversion.
     */
    private boolean isTableTag(String tag) {
        return "table".equals(tag) || "tr".equals(tag) || "td".equals(tag);
    }

    /**
     * Stops at the nearest table-type or li ancestor and counts only that one; names are
     * lower-cased first, so TD matches.
     */
    private boolean isOutsideTableAndList(Node image) {
        for (Node parent = image.parent(); parent != null; parent = parent.parent()) {
            String name = parent.nodeName().toLowerCase(Locale.ENGLISH);
            if (isTableTag(name)) {
                metrics.addMetric("ImageFoundInsideTable", null, 1L, null, Metric.MetricType.COUNT_METRIC);
                return false;
            } else if ("li".equalsIgnoreCase(name)) {
                metrics.addMetric("ImageFoundInsideList", null, 1L, null, Metric.MetricType.COUNT_METRIC);
                return false;
            }
        }
        return true;
    }

    private void toEm(Node image, PageLayout geo) {
        toEmUnits(geo, findFontSize(image));
    }

    /**
     * Starts at the parent, not the image, and scales the first ancestor rem size by
     * BASE_FONT_SIZE, e.g. 1.5rem with a base of 12 gives 18; with none found the base is
     * returned.
     */
    private double findFontSize(Node image) {
        for (Node parent = image.parent(); parent != null; parent = parent.parent()) {
            String fontSizeStyle = parseFontSizeStyle(parent);
            if (null != fontSizeStyle) {
                return scaleFontSize(fontSizeStyle);
            }
        }
        return BASE_FONT_SIZE;
    }

    private String parseFontSizeStyle(Node image) {
        if (image.hasAttr("style")) {
            final Matcher matcher = FONT_SIZE_PATTERN.matcher(image.attr("style"));
            if (matcher.find()) {
                return matcher.group(1);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private double scaleFontSize(String sizeString) {
        return Float.valueOf(sizeString) * BASE_FONT_SIZE;
    }

    /**
     * Dividing by the font size in pt expresses both values in em, e.g. a scaled size of 24 with a
     * font size of 12 becomes 2em.
     */
    private void toEmUnits(PageLayout geo, double fontSizeValue) {
        geo.setWidth(geo.getHeight() * ConversionConstants.ptToPxFactor / fontSizeValue);
        geo.setHeight(geo.getRatio() * ConversionConstants.ptToPxFactor / fontSizeValue);
        geo.setLanguage("em");
    }

    /**
     * Checks the node itself and then each ancestor and returns the whole class value, so a div
     * with class "Section1 main" misses the key Section1; a null node ends the climb with null.
     */
    private String findClassAttr(Node image) {
        if (image == null) {
            return null;
        }
        if ("div".equalsIgnoreCase(image.nodeName()) && image.hasAttr("class")) {
            return image.attr("class");
        } else {
            return findClassAttr(image.parent());
        }
    }
}
