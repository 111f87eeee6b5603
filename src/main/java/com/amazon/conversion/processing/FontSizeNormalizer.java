package com.amazon.conversion.processing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import com.amazon.docx.postprocess.ConversionConstants;
import com.amazon.util.inline.Metric;

/**
 * Calculates the most occurring font which has a font specified in point value and converts all other font
 * specifications in point to ratio with respect to the most occurring font.
 */
public class FontSizeNormalizer extends PostProcessTask {
    private static final String STYLE_ATTR = "style";

    private static final Logger LOG = LogManager.getLogger(FontSizeNormalizer.class);

    /**
     * FontSizeNormalizer constructor.
     *
     * @param document The document to convert.
     * @param label    format "doc" or "docx".
     */
    public FontSizeNormalizer(Document document, String label, String language2, String countryIsoCode,
                              String requestID) {
        super(document, label, language2, countryIsoCode, requestID);
    }

    /**
     * The traversal does both jobs in one pass: head only counts, and the rewrite runs in tail of
     * the html element, which jsoup visits after every descendant, so all counts are final before
     * any style is changed.
     */
    @Override
    public void getWidth() {
        // Traverse the document and populate nodesByFontSize with the reference of parent node having the
        // font-size and fontSizeCounts with the total occurrence count of each font-size contained in the children of
        // parent node.
        NodeTraversor.traverse(new NodeVisitor() {
            // Map to store the sum total of occurrences of particular font size.
            Map<String, Integer> fontSizeCounts = new HashMap<String, Integer>();
            // Map to store all parent nodes with reference to particular font size in their children.
            Map<String, List<Node>> nodesByFontSize = new HashMap<>();

            /**
             * Adds the entry to fontSizeCounts and nodesByFontSize.
             * If entry don't not exist it will be added to both maps by adding value to fontSizeCount map and creating a list
             * with parent node reference as its single element in the nodesByFontSize map.
             * If entry already exists for particular font size only parentNodeReference is appended to list and length is
             * added to existing entry in fontSizeCount.
             *
             * @param fontSize Key to add entry.
             * @param length   Fontsize occurrence count to be added.
             * @param parent   Parent node reference.
             */
            private void countFontSize(String fontSize, int length, Node parent) {
                // Counts are weighted by text length, not by element, so a 12pt paragraph of 500
                // characters outweighs ten 9pt labels of 10 characters each.
                Integer countSoFar = fontSizeCounts.get(fontSize);
                if (countSoFar == null) {
                    // This is the first time the font size is seen, so start building the list.
                    fontSizeCounts.put(fontSize, length);
                    nodesByFontSize.put(fontSize, new ArrayList<Node>());
                } else {
                    fontSizeCounts.put(fontSize, countSoFar + length);
                }
                // The same parent is added once per text node under it, so a parent with several
                // text children appears several times in its list.
                nodesByFontSize.get(fontSize).add(parent);
            }

            /**
             * The traversal function used by {@link NodeTraversor} head traversal used for populating the fontSizeCounts
             * and nodesByFontSize maps. During head traversal only populating maps and no modification is done on node.
             *
             * @param node  Instance of {@link Node} the node to be traversed.
             * @param depth Depth of traversal.
             */
            @Override
            public void head(Node node, int depth) {
                Matcher matcher;
                // Consider only Text node.
                if (node instanceof TextNode) {
                    Node parent = node.parent();
                    // Looking for any parent node having font-size as a style. Parent node can be same or any other of the
                    // ancestors nodes.
                    while (parent != null) {
                        // Only the nearest ancestor whose style fully matches fontSizeStylePattern
                        // counts; a style that mentions font-size but does not match is skipped
                        // and the search goes on upward.
                        if (parent.hasAttr(STYLE_ATTR) && parent.attr(STYLE_ATTR).contains("font-size")) {
                            matcher = ConversionConstants.fontSizeStylePattern.matcher(parent.attr(STYLE_ATTR));
                            if (matcher.matches()) {
                                // Group 2 is the size string as written (for example "12"); it is
                                // used later both as a float and inside the text to be replaced,
                                // so it must stay in its original form.
                                countFontSize(matcher.group(2), ((TextNode) node).text().length(), parent);
                                break;
                            }
                        }
                        parent = parent.parent();
                    }
                }
            }

            /**
             * The traversal function used by {@link NodeTraversor} tail traversal used for selecting most occurring font
             * size and updating all font sizes as a ratio.
             *
             * @param node  Instance of {@link Node} the node to be traversed.
             * @param depth Depth of traversal.
             */
            @Override
            public void tail(Node node, int depth) {
                // Local variable to store the highest used font size.
                String mostUsedFontSize = null;
                // Local variable to store the maximum number of occurrence of any single font size.
                int maxFontUsage = -1;
                // Local variable to store total occurrence count of all the font.
                int totalFontUsage = 0;
                // Local variable to calculate the percentage use for particular font.
                float percentUse;
                // This block runs only when the root element is named html; a document without one
                // is left unchanged and records no metric.
                if (node.nodeName().equalsIgnoreCase("html")) {
                    // Traversal of html node will be called after all elements in the file has traversed.
                    // Traverse the fontSizeCounts to calculate the total font size occurrence count and finding the maximum
                    // font size referenced in the document.
                    for (Map.Entry<String, Integer> entry : fontSizeCounts.entrySet()) {
                        totalFontUsage += entry.getValue();
                        // Strict less-than keeps the first key seen on a tie, and HashMap
                        // iteration order decides which key that is.
                        if (maxFontUsage < entry.getValue()) {
                            // Updating values of maximum occuring font.
                            mostUsedFontSize = entry.getKey();
                            maxFontUsage = entry.getValue();
                        }
                    }

                    // Logging totalFontUsage and percentUse of all font sizes.
                    for (Map.Entry<String, Integer> entry : fontSizeCounts.entrySet()) {
                        // Division by totalFontUsage is only reached when at least one entry
                        // exists, but an entry whose text is all empty can give a total of 0,
                        // which makes the float result NaN or Infinity rather than an exception.
                        percentUse = 100.0F * entry.getValue() / totalFontUsage;
                        LOG.info("For document: " + document.baseUri() + " font size: "
                                + entry.getKey() + " with occurances: " + entry.getValue() + " with percentage:"
                                + String.format(ConversionConstants.localeUs, "%.02f", percentUse));

                    }

                    // If the nodesByFontSize contain any font size which was referenced in the document.
                    if (!nodesByFontSize.isEmpty()) {
                        LOG.info("For document: " + document.baseUri() + " most occuring font size is: "
                                + mostUsedFontSize + " with number of occurances: " + maxFontUsage
                                + " with percentage:" + String.format("%.02f", 100.0F * maxFontUsage / totalFontUsage));
                        // Record metric of the most occurring font.
                        metrics.addMetric("MostOccuringFont", mostUsedFontSize, 1L, null, Metric.MetricType.COUNT_METRIC);

                        Double fontWidthRatio;
                        // Converting string of MostUsedFont to float
                        float maxFont = Float.valueOf(mostUsedFontSize);
                        // Now traverse the referenced nodes and update the font-size units ratio to most occuring font.
                        for (Map.Entry<String, List<Node>> entry : nodesByFontSize.entrySet()) {
                            for (Node parentForFontSize : entry.getValue()) {
                                String styleAttribute = parentForFontSize.attr(STYLE_ATTR);
                                // Example: with most used 12 and this key 18, the ratio is 1.5 and
                                // the style becomes font-size:1.5rem; %.2g keeps two significant
                                // digits, so 10/12 becomes 0.83.
                                fontWidthRatio = 1.0 * Float.valueOf(entry.getKey()) / maxFont;
                                // Replacing all font-size with calculated ratio to maximum used font.
                                String fontWidthStr = String.format(ConversionConstants.localeUs, "font-size:%.2grem", fontWidthRatio);
                                // The key goes into replaceAll as a regular expression, so a dot
                                // in "10.5" matches any character; only declarations written
                                // exactly as "font-size:<key>pt" with no space are rewritten.
                                parentForFontSize.attr(STYLE_ATTR, styleAttribute.replaceAll("font-size:" + entry.getKey() + "pt", fontWidthStr));
                            }
                        }
                        // Indents and letter spacing are scaled against the same base size, so all
                        // rem and em values share one reference.
                        scaleIndentsAndSpacing(document, maxFont);

                        // MarginUpdater later reads this attribute as the pt base for image sizing
                        // and then removes it.
                        applyDefaultFontSize(mostUsedFontSize);
                    } else {
                        LOG.info("For document: " + document.baseUri() + " fontSizeToNodeReferenceMap is empty");
                        // Record metric when no font size was found.
                        metrics.addMetric("NoMostOccuringFont", null, 1L, null, Metric.MetricType.COUNT_METRIC);
                    }


                }
            }

            // Store the most occurring font size on the body element.
            private void applyDefaultFontSize(String defaultFontSize) {
                document.body().attr("data-default-fontsize-pt", defaultFontSize);
            }
        }, document);
    }

    private void scaleIndentsAndSpacing(Document document, final float pt) {
        NodeTraversor.traverse(new NodeVisitor() {
            private final Pattern[] patterns = new Pattern[] {
                    Pattern.compile("text-indent:([-\\.0-9]*)pt"),
                    Pattern.compile("letter-spacing:([\\.0-9]*)pt")
            };
            private boolean changed = false;
            private boolean hasNegativeIndents = false;
            private boolean hasIndentUpdates = false;
            private boolean hasLetterSpacingUpdates = false;

            @Override
            public void head(Node node, int depth) {
                if (node.hasAttr(STYLE_ATTR)) {
                    String style = node.attr(STYLE_ATTR);
                    for (Pattern pattern : patterns) {
                        Matcher matcher = pattern.matcher(style);
                        if (matcher.find()) {
                            // Example: with a 12pt base, text-indent:-24pt becomes -2em and
                            // letter-spacing:3pt becomes 0.25rem.
                            float value = Float.parseFloat(matcher.group(1)) / pt;
                            // Gives the property name ("text-indent" or "letter-spacing") from the
                            // pattern text, so the patterns must keep the "name:" prefix.
                            String css = pattern.pattern().split(":")[0];
                            changed = true;
                            // Each rewrite updates the style string, so if both are present, the
                            // letter-spacing rewrite works on the style that already has the indent change.
                            if (pattern.pattern().equals("text-indent:([-\\.0-9]*)pt")) {
                                node.attr(STYLE_ATTR, style = style.replaceAll(css + ":" + matcher.group(1) + "pt",
                                        String.format(ConversionConstants.localeUs, css + ":%.2gem", value)));
                                hasIndentUpdates = true;
                            } else {
                                node.attr(STYLE_ATTR, style = style.replaceAll(css + ":" + matcher.group(1) + "pt",
                                        String.format(ConversionConstants.localeUs, css + ":%.2grem", value)));
                                hasLetterSpacingUpdates = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void tail(Node node, int depth) {
                if (node.nodeName().equalsIgnoreCase("html")) {
                    if (changed) {
                        if (hasIndentUpdates) {
                            metrics.addMetric("wordFileWithIndentUpdates", null, 1L, null, Metric.MetricType.COUNT_METRIC);
                        }
                        if (hasLetterSpacingUpdates) {
                            metrics.addMetric("wordFileWithLetterSpacingUpdates", null, 1L, null,
                                    Metric.MetricType.COUNT_METRIC);
                        }
                        // hasNegativeIndents is never set in this visitor, so only the 0 value is
                        // recorded, and only when some indent changed.
                        if (hasNegativeIndents) {
                            metrics.addMetric("wordFileWithNegativeIndents", null, 1L, null, Metric.MetricType.COUNT_METRIC);
                        } else if (hasIndentUpdates) {
                            metrics.addMetric("wordFileWithNegativeIndents", null, 0L, null, Metric.MetricType.COUNT_METRIC);
                        }
                    } else {
                        metrics.addMetric("wordFileWithIndentUpdates", null, 0L, null, Metric.MetricType.COUNT_METRIC);
                        metrics.addMetric("wordFileWithLetterSpacingUpdates", null, 0L, null,
                                Metric.MetricType.COUNT_METRIC);
                    }
                }
            }
        }, document);
    }

}
