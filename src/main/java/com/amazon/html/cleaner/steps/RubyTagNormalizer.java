package com.amazon.html.cleaner.steps;

import java.util.ArrayList;
import java.util.List;

import com.amazon.epub.clean.JsoupUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Class to normalize ruby elements.
 */
public class RubyTagNormalizer implements CleanupStep {

    @Override
    public void clean(HtmlDocument doc) {
        Document document = doc.getDocument();
        // Each ruby is rebuilt from a shallow copy, so the original children survive only as the
        // regrouped rb, rt and rp-derived nodes.
        for (Element ruby : document.select("ruby")) {
            List<Node> grouped = groupRubyChildren(ruby);
            Element copy = JsoupUtils.shallowCopy(ruby);
            copy.appendChildren(grouped);
            ruby.replaceWith(copy);
        }
    }

    /**
     * Groups the children of a ruby element into rb and rt nodes.
     * Loose content is wrapped in rb elements, rp elements are flattened into their parts.
     * If rubyNode is a rp node, its children before the first element are removed first.
     */
    private List<Node> groupRubyChildren(Element rubyNode) {
        // This method also recurses into rp children, so the rp check applies only on those nested
        // calls.
        if (isRp(rubyNode)) {
            stripNonRubyChildren(rubyNode);
        }

        List<Node> finalTextGroup = new ArrayList<>();
        List<Node> textToGroup = new ArrayList<>();
        for (Node child : new ArrayList<>(rubyNode.childNodes())) {
            if (child instanceof TextNode) {
                // Whitespace-only text is dropped, so it never produces an empty-looking rb.
                if (((TextNode)child).isBlank()) {
                    continue;
                }
                textToGroup.add(child);
            } else if (child instanceof Element) {
                // Check if child is rt or rb and flush
                if (isRt(child) || isRb(child)) {
                    flushBuffer(finalTextGroup, textToGroup);
                    finalTextGroup.add(child);
                    continue;
                }

                // Parse rp recursively
                if (isRp(child)) {
                    // An rp is regrouped by the same rules, and its parts are spliced in at the
                    // rp's position.
                    List<Node> rparts = groupRubyChildren((Element)child);

                    if (!rparts.isEmpty()) {
                        // A leading rb of the rp parts is merged into pending loose content, so
                        // both end up in one rb rather than two adjacent ones.
                        moveLeadingRb(textToGroup, rparts);

                        flushBuffer(finalTextGroup, textToGroup);

                        finalTextGroup.addAll(rparts);
                    }
                    // we process and absorb the contents of the <rp>, but don't keep the tag
                    child.remove();
                    // note that this should not trigger the "else" block below
                    continue;
                }

                // Non-ruby elements such as spans are buffered with loose text and end up inside
                // the next rb.
                textToGroup.add(child);
                // this element is added to `textToGroup` to be flushed
                // as a <rb> when the next actual <rb> or <rt> is encountered

            } else {
                // Comments and other non-text, non-element nodes are buffered the same way as
                // loose text.
                textToGroup.add(child);
            }
        }

        // Trailing loose content after the last rt or rb becomes a final rb.
        flushBuffer(finalTextGroup, textToGroup);

        return finalTextGroup;
    }

    private void flushBuffer(List<Node> finalTextGroup, List<Node> textToGroup) {
        if (!textToGroup.isEmpty()) {
            Element rb = new Element("rb");
            // Appending moves the buffered nodes into the new rb; the buffer is cleared so they
            // are not appended twice.
            rb.appendChildren(textToGroup);
            finalTextGroup.add(rb);
            textToGroup.clear();
        }
    }

    /**
     * Removes the children of an rp node that come before its first element child.
     */
    private void stripNonRubyChildren(Node rpNode) {
        for (Node child : new ArrayList<>(rpNode.childNodes())) {
            // The check tests the rp node itself, not the child, so the loop stops at the first
            // element child.
            if (child instanceof Element && isRubyPart(rpNode)) {
                break;
            }
            child.remove();
        }
    }

    /**
     * Moves the content of a leading rb of the processed rp parts into the pending nodes.
     * @param before childnodes of a <ruby> before the rp node being processed. If empty or no rb follows this method does nothing
     * @param rparts childnodes of the <rp> that has been processed.
     */
    private void moveLeadingRb(List<Node> before, List<Node> rparts) {
        // Nothing moves when there is no pending content, so a standalone rb from the rp is kept
        // as it is.
        if (!before.isEmpty() && !rparts.isEmpty()) {
            Node nextNode = rparts.get(0);
            if (isRb(nextNode)) {
                before.addAll(nextNode.childNodes());
                rparts.remove(0);
            }
        }
    }

    private boolean isRb(Node node) {
        return node.nodeName().equalsIgnoreCase("rb");
    }

    private boolean isRp(Node node) {
        return node.nodeName().equalsIgnoreCase("rp");
    }

    private boolean isRt(Node node) {
        return node.nodeName().equalsIgnoreCase("rt");
    }

    private boolean isRuby(Node node) {
        return node.nodeName().equalsIgnoreCase("ruby");
    }

    private boolean isRubyPart(Node node) {
        return isRb(node) || isRp(node) || isRt(node) || isRuby(node);
    }

}
