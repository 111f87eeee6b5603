/*
 * For doc and docx inputs, walks the document once and rewrites point-based margins as percentages
 * of the page size of the section each node sits in. During the walk, style elements with a type
 * attribute are parsed into sectionsByName, the body sets the base font size for later image
 * conversion, each img is handed to ImageStyleConverter, and each margin declaration in a style
 * attribute is rebuilt. Sections must be parsed before margins can be rewritten, so rewriting
 * depends on the style element coming before the styled nodes in document order. On the way back
 * up, the temporary body attribute and Section classes are stripped from the output.
 */
package com.amazon.conversion.processing;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import com.amazon.docx.postprocess.ConversionConstants;
import com.amazon.docx.postprocess.ImageStyleConverter;
import com.amazon.docx.postprocess.SectionParser;
import com.amazon.util.inline.Metric;

/*--------------------------------------------------------------------
* Updates margins of the output for doc/docx files from Aspose
*--------------------------------------------------------------------*/
public class MarginUpdater extends PostProcessTask {

    private static final Logger LOG = LogManager.getLogger(MarginUpdater.class);
    /**
     * Maps a section class name to its bounds; height divides top and bottom margins, width
     * divides left and right. Filled during the traversal, and margin rewriting is skipped while
     * it is empty.
     */
    private Map<String, SectionParser.SectionBounds> sectionsByName;

    /**
     * Margin Updater constructor.
     *
     * @param document The document to convert.
     * @param label    format "doc" or "docx".
     */
    public MarginUpdater(Document document, String label, String language2, String countryIsoCode, String requestId) {
        super(document, label, language2, countryIsoCode, requestId);
        sectionsByName = new HashMap<>();
    }

    // Get margins for all the sections of document
    @Override
    public void getWidth() {
        // Any other label leaves the document untouched.
        if (!("docx".equals(label) || "doc".equals(label))) {
            return;
        }

        LOG.info("Updating margins in document. URI: " + document.baseUri());

        // One failure anywhere outside the per-declaration and per-image catches stops the
        // remaining traversal and records MarginUpdateFailed instead of MarginUpdated.
        try {
            NodeTraversor.traverse(new NodeVisitor() {

                // Set when the body element is entered, so it is already known when any img inside
                // the body is reached.
                private String defaultFontSize;

                @Override
                public void head(Node node, int depth) {
                    if ("style".equalsIgnoreCase(node.nodeName()) && node.hasAttr("type")) {
                        // This style block has all different sections markers and their values
                        SectionParser.parseSections(node, sectionsByName);
                    }

                    // Re-checked on every node; for Japanese content with getHeight() true,
                    // neither images nor margins are converted, though sections are still parsed.
                    if (!skipsMarginUpdate()) {
                        if ("body".equalsIgnoreCase(node.nodeName())) {
                            if (node.hasAttr("data-default-fontsize-pt")) {
                                defaultFontSize = node.attr("data-default-fontsize-pt");
                            } else {
                                // Falls back to 12 when the body lacks the
                                // data-default-fontsize-pt attribute that FontSizeNormalizer
                                // writes.
                                defaultFontSize = "12";
                            }
                        }

                        if ("img".equalsIgnoreCase(node.nodeName())) {
                            // A new converter is built for each image with the sections parsed so
                            // far and the base size in points.
                            ImageStyleConverter converter =
                                    new ImageStyleConverter(sectionsByName, Double.parseDouble(defaultFontSize), metrics);
                            // Image failures are caught here so one bad image only adds a metric
                            // and the walk goes on.
                            try {
                                converter.convert(node);
                            } catch (Exception e) {
                                LOG.warn("Image processing failed with exception " + e.toString());
                                metrics.addMetric("AsposePostProcessing", "InternalMetrics.ImageProcessFailed", 1L, null,
                                        Metric.MetricType.COUNT_METRIC);
                            }
                        }
                    }

                    if (!skipsMarginUpdate() && node.hasAttr("style") && node.attr("style").contains("margin")) {
                        // Each declaration is rebuilt and re-terminated with ";"; declarations
                        // that cannot be converted are kept as they were.
                        String[] declarations = node.attr("style").split(";");
                        StringBuilder newStyleDeclarations = new StringBuilder("");

                        for (String declaration : declarations) {
                            // Only the shorthand form, such as "margin:36pt", reaches here;
                            // "margin-top:..." contains "margin-" and falls to the longhand
                            // branch.
                            if (declaration.contains("margin:") && !declaration.contains("margin-")
                                    && sectionsByName.size() > 0) {
                                try {
                                    newStyleDeclarations.append(updateMarginShorthand(declaration, findSectionClass(node)));
                                } catch (Exception e) {
                                    LOG.info("Exception while margin updation. Document: " + document.baseUri(), e);
                                    metrics.addMetric("AsposePostProcessing", "InternalMetrics.MarginPropertyNotUpdate",
                                            1L, null, Metric.MetricType.COUNT_METRIC);
                                    newStyleDeclarations.append(declaration + ";");
                                }
                            } else if (declaration.contains("margin-") && declaration.contains("pt") &&
                                    sectionsByName.size() > 0) {
                                try {
                                    // Trimmed because splitting on ";" leaves the space that
                                    // followed the previous semicolon.
                                    newStyleDeclarations.append(updateLonghandMargin(declaration.trim(),
                                            findSectionClass(node)));
                                } catch (Exception e) {
                                    LOG.info("Exception while longhand margin updation. Document: " + document.baseUri(), e);
                                    metrics.addMetric("AsposePostProcessing", "InternalMetrics.MarginPropertyNotUpdate",
                                            1L, null, Metric.MetricType.COUNT_METRIC);
                                    newStyleDeclarations.append(declaration + ";");
                                }
                            } else {
                                newStyleDeclarations.append(declaration + ";");
                            }
                        }
                        // Drops the final ";" so the rebuilt attribute ends like a normal style
                        // value, e.g. "margin:4.55% 5.88%;color:red" becomes "margin:4.55%
                        // 5.88%;color:red" without a trailing semicolon.
                        if (";".equals(newStyleDeclarations.substring(newStyleDeclarations.length() - 1,
                                newStyleDeclarations.length()))) {
                            newStyleDeclarations.replace(newStyleDeclarations.length() - 1, newStyleDeclarations.length(), "");
                        }

                        // Updating the style of nodes with new calculated values of margins
                        node.attr("style", newStyleDeclarations.toString());
                    }

                }

                @Override
                public void tail(Node node, int depth) {
                    // Removed in tail, after every img in the body has been converted, so the
                    // working attribute does not reach the output.
                    if ("body".equalsIgnoreCase(node.nodeName())) {
                        if (node.hasAttr("data-default-fontsize-pt")) {
                            node.removeAttr("data-default-fontsize-pt");
                        }
                    }

                    // Removing all temporary assigned class having Section string to it
                    if (node.hasAttr("class") && node.attr("class").startsWith("Section")) {
                        node.removeAttr("class");
                    }
                }

                // Returns the class of the nearest div that is the node itself or an ancestor, or
                // null when no such div exists.
                private String findSectionClass(Node node) {
                    if (node == null) {
                        return null;
                    }
                    if ("div".equalsIgnoreCase(node.nodeName()) && node.hasAttr("class")) {
                        return node.attr("class");
                    }
                    return findSectionClass(node.parent());
                }

                /* Updates margin on the basis of section/paragraph
                 * Margin shorthand syntax is of the following format:
                 * margin: [margin-top] [margin-right] [margin-bottom] [margin-left]
                 */
                private String updateMarginShorthand(String marginProperty, String pageNumber) {

                    // Without a matching section, the first key in the map's iteration order is
                    // used; HashMap does not define which key that is.
                    if (pageNumber == null || sectionsByName.get(pageNumber) == null) {
                        LOG.debug("Section is null. Taking default. URI: " + document.baseUri());
                        pageNumber = sectionsByName.keySet().toArray()[0].toString();
                    }

                    StringBuilder newMargins = new StringBuilder("margin:");
                    // Values are taken after the colon and split on single spaces into top, right,
                    // bottom and left.
                    String[] margins = marginProperty.split(":")[1].split(" ");
                    int length = margins.length;

                    if (length >= 1) {
                        if (margins[0].endsWith("pt")) {
                            newMargins.append(toPercent(
                                    new Double(margins[0].substring(0, margins[0].length() - 2)),
                                    sectionsByName.get(pageNumber).height)).append(" ");
                        } else {
                            // A non-pt top such as "0" in "margin:0 auto" yields "margin:0 auto;",
                            // since the following "auto" is skipped below.
                            newMargins.append(margins[0]).append(" auto ");
                        }

                        // For single length value, left and right margins are same
                        if (length == 1) {
                            // With one value the same length is applied again against the width;
                            // with height 792 and width 612, "margin:36pt" gives "margin:4.55%
                            // 5.88%;".
                            newMargins.append(toPercent(
                                    new Double(margins[0].substring(0, margins[0].length() - 2)),
                                    sectionsByName.get(pageNumber).width)).append(" ");
                        }
                    }

                    if (length >= 2 && !"auto".equalsIgnoreCase(margins[1])) {
                        newMargins.append(toPercent(
                                new Double(margins[1].substring(0, margins[1].length() - 2)),
                                sectionsByName.get(pageNumber).width)).append(" ");
                    }

                    if (length >= 3) {
                        newMargins.append(toPercent(
                                new Double(margins[2].substring(0, margins[2].length() - 2)),
                                sectionsByName.get(pageNumber).height)).append(" ");
                    }

                    if (length == 4) {
                        newMargins.append(toPercent(
                                new Double(margins[3].substring(0, margins[3].length() - 2)),
                                sectionsByName.get(pageNumber).width)).append(" ");
                    }

                    // Replaces the trailing space left by the last appended value with ";".
                    newMargins.replace(newMargins.length() - 1, newMargins.length(), ";");
                    return newMargins.toString();
                }

                // Longhand handling for margins as possible from some Aspose Conversion.
                private String updateLonghandMargin(String longhandMargin, String pageNumber) {

                    if (pageNumber == null || sectionsByName.get(pageNumber) == null) {
                        LOG.debug("Section is null for longhand margin. Taking default. URI: " + document.baseUri());
                        pageNumber = sectionsByName.keySet().toArray()[0].toString();
                    }
                    String[] componentParams = longhandMargin.split(":");

                    // Anything not shaped as a single key:value pair is returned unchanged.
                    if (componentParams.length == 2) {
                        String componentKey = componentParams[0].trim();
                        String componentValue = componentParams[1].trim();
                        // Non-point values such as "auto" are kept as they are.
                        if (!componentValue.endsWith("pt")) {
                            return longhandMargin + ";";
                        }
                        Double componentValueDouble = new Double(componentValue.substring(0, componentValue.length() - 2));
                        // Example with width 612: "margin-left:72pt" becomes
                        // "margin-left:11.76%;".
                        if (componentKey.contains("top") || componentKey.contains("bottom")) {
                            // Divide by height for top or bottom margins
                            return componentKey + ":" + toPercent(componentValueDouble, sectionsByName.get(pageNumber).height) + ";";
                        } else {
                            // Divide by width for left or right margins
                            return componentKey + ":" + toPercent(componentValueDouble, sectionsByName.get(pageNumber).width) + ";";
                        }
                    }

                    return longhandMargin + ";";
                }

                // Computes in * 100 / size with two decimals in US format; negative results are
                // clamped to "0.00%", so "-10pt" gives "0.00%".
                private String toPercent(Double in, Double size) {
                    Double margin = (in * 100) / size;
                    return String.format(ConversionConstants.localeUs, "%.2f", (margin >= 0) ? margin : 0) + "%";
                }
            }, document);

            // Counted only when the whole traversal finishes without an uncaught exception.
            metrics.addMetric("AsposePostProcessing", "MarginUpdated", 1L, null, Metric.MetricType.COUNT_METRIC);
        } catch (Exception e) {
            LOG.info("Margin update failed for document: " + document.baseUri(), e);
            metrics.addMetric("AsposePostProcessing", "InternalMetrics.MarginUpdateFailed", 1L, null,
                    Metric.MetricType.COUNT_METRIC);
        }
    }

    /**
     * Do not perform margin updation for JA(Japan) contents when {@link #getHeight()} holds.
     */
    private boolean skipsMarginUpdate() {
        // This skips both image conversion and margin rewriting for Japanese documents.
        return (("JA".equals(language2)) && this.getHeight());
    }

}
