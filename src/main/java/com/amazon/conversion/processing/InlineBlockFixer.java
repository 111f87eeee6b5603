package com.amazon.conversion.processing;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import com.amazon.docx.postprocess.ConversionConstants;
import com.amazon.util.inline.Metric.MetricType;

public class InlineBlockFixer extends PostProcessTask {

    /**
     * The logger is obtained for ZeroValueStyleRemover, so messages from this task appear under
     * that logger's name and level settings.
     */
    private static final Logger log = LogManager.getLogger(ZeroValueStyleRemover.class);

    public InlineBlockFixer(Document document, String type, String language, String label, String filebase) {
        super(document, type, language, label, filebase);
    }

    /**
     * Looks for occurrences of "display:inline-block" css property on span elements.
     * When found, it is handled as follows :
     * 1. If there is no content inside the span, and no further content follows the span,
     *    then we replace "display:inline-block" with "display:none".
     * 2. If there is no content inside the span, but other content follows it, and the span
     *    style matches the width pattern, then the width and inline-block declarations are
     *    removed and a child span with a left padding of the matched value is appended.
     * 3. If the span contains only dots, the inline-block property is removed and the text is
     *    replaced with 13 NBSPs.
     * 4. If the span contains only NBSPs, the inline-block property is removed, or replaced with
     *    "display:none" when no further content follows the span.
     * 5. Otherwise the occurrence is only counted as not handled.
     */
    @Override
    public void getWidth() {

        NodeTraversor.traverse(new NodeVisitor() {
            // Shared across visits: it is emptied right after each use, so it must stay empty
            // between spans or one span's style would leak into the next.
            final StringBuilder builder = new StringBuilder();
            final Pattern dotPattern = Pattern.compile("\\.+");
            final Pattern nbspPattern = Pattern.compile("\u00a0+");

            @Override
            public void head(Node node, int depth) {
                String nodeStyle = node.attr("style");
                // jsoup's attr returns an empty string for a missing attribute, so such nodes fall
                // through to the pattern check and return there.
                if (nodeStyle == null) return;
                Matcher matcher = ConversionConstants.inlineBlockDisplayPattern.matcher(nodeStyle);
                if (matcher.find()) {
                    log.info("Found inline-block for node: " + node.toString());
                    // Every inline-block occurrence is counted here, on any element type, before
                    // the span check below.
                    metrics.addMetric("wordConversion", "inlineBlockOccurrence",
                            1, label, MetricType.COUNT_METRIC);
                } else {    // no need to process further
                    return;
                }

                String nodeText = null;
                Element spanElement;
                boolean flag = true;

                String nodeName = node.nodeName();
                if(node instanceof Element && nodeName.equals("span")){
                    spanElement = (Element) node;
                    nodeText = spanElement.wholeText();
                    Element sibling = spanElement.nextElementSibling();
                    // The flag is true when nothing but blank text follows the span among its
                    // siblings; any following element makes it false at once.
                    flag = sibling == null;
                    if (flag) {
                        Node nextSibling = spanElement.nextSibling();
                        flag = nextSibling == null ||
                               (nextSibling instanceof TextNode && StringUtils.isBlank(((TextNode)nextSibling).text()));
                    }
                } else {
                    return;
                }

                if (StringUtils.isBlank(nodeText)) {    // no text inside the span
                    if (flag) { // nothing follows the span
                        // Every inline-block declaration in the style is replaced, not just the
                        // first match found above.
                        nodeStyle = matcher.replaceAll("display:none;");
                        node.attr("style", nodeStyle);
                        log.debug("Replacing display:inline-block with display:none, for empty span node.");
                    } else {  // there is other content after the span
                        Matcher widthMatcher = ConversionConstants.widthStylePattern.matcher(nodeStyle);
                        // matches() requires the whole style string to fit the width pattern; a
                        // style with extra declarations is left unchanged.
                        if (widthMatcher.matches()) {   // span tag has a width property
                            String paddingValue = widthMatcher.group(2);
                            StringTokenizer tokenizer = new StringTokenizer(nodeStyle, ";");
                            while (tokenizer.hasMoreTokens()) {
                                String token = tokenizer.nextToken().trim();
                                Matcher inlineBlockMatcher = ConversionConstants.inlineBlockDisplayPattern.matcher(token);
                                // Drops the width declaration and the inline-block declaration;
                                // every other declaration is kept in its original order.
                                if (token.startsWith("width:") || inlineBlockMatcher.matches()) {
                                    continue;
                                }
                                // Joins the kept declarations with ";" and leaves no trailing
                                // separator.
                                if (builder.length() == 0) {
                                    builder.append(token);
                                } else {
                                    builder.append(";" + token);
                                }
                            }
                            spanElement.attr("style", builder.toString());
                            builder.delete(0, builder.length());

                            // The matched width becomes left padding, so the child span takes up
                            // the same horizontal space as the old width did.
                            String paddingStyle = "padding:0pt 0pt 0pt " + paddingValue;
                            spanElement.appendElement("span").attr("style", paddingStyle);
                        }
                    }
                } else if (dotPattern.matcher(nodeText).matches()) {    // contains only dots
                    // Removing inline-block leaves the remaining declarations and their separators
                    // as they were.
                    nodeStyle = matcher.replaceAll("");
                    node.attr("style", nodeStyle);
                    // Thirteen NBSPs take the place of the dot leader whatever its length; a
                    // single dot gives the same result as a long run.
                    spanElement.text("\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0");
                } else if (nbspPattern.matcher(nodeText).matches()) {   // contains only NBSPs
                    String newStyle = "";
                    if (flag) { // nothing follows the span
                        newStyle = "display:none;";
                        log.debug("Replacing display:inline-block with display:none, for span filled with NBSPs.");
                    }
                    // An empty replacement removes inline-block only, so the NBSPs stay visible
                    // when more content follows the span.
                    nodeStyle = matcher.replaceAll(newStyle);
                    node.attr("style", nodeStyle);
                } else {
                    metrics.addMetric("wordConversion", "inlineBlockOccurrenceNotHandled",
                            1, label, MetricType.COUNT_METRIC);
                }
            }

            @Override
            public void tail(Node node, int depth) {
                // do nothing during tail traversal
            }

        }, document);
    }

}
