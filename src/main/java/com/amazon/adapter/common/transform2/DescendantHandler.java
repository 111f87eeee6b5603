/*
 * Creates no container of its own. transformChildren registers hyperlink anchors for the element
 * and each element descendant, against the container and item count that locateContainer finds in
 * the story context. All registrations are keyed by the canonical path of the current resource's
 * item id. processAfter sets the story's writing mode when the element is body, and every other
 * hook is empty. collectDescendants replaces the usual child transform, so the descendants are
 * registered as anchors but get no containers.
 */
package com.amazon.adapter.common.transform2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.kfx.features.Pair;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.WritingMode;

public class DescendantHandler extends AbstractElementTransformer {

    public DescendantHandler(StyledNode element, NodeRendererFactory registry, RenderContext context) {
        super(element, registry, context);

    }

    @Override
    public void prepare() {
        // no implementation
    }

    @Override
    public void handleElement() throws CheckedLoggingException {
        // no implementation
    }

    @Override
    public void processPreamble() throws CheckedLoggingException {
        // no implementation
    }

    @Override
    public void processAfter() throws CheckedLoggingException {
        // Same body test and error wrapping as BlockElementHandler.applyWritingMode.
        boolean isBodyElement = element.getNode().getNodeName()
                .trim().toLowerCase(Locale.ENGLISH).equals("body");

        if (!isBodyElement) {
            return;
        }

        try {
            WritingMode writingMode = HtmlStyles.getWritingMode(element);
            context.getStoryContext().setWritingMode(writingMode);
        } catch (Exception ex) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_INTERNAL, ex);
        }
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        // no implementation
    }

    @Override
    public void finish() throws CheckedLoggingException {
        // no implementation
    }

    @Override
    public void transformChildren() throws CheckedLoggingException {
        // The first member is the container and the second is the item count, and both are passed
        // with every anchor.
        Pair<Container2, Integer> countTextCodePoints = locateContainer(context.getStoryContext());
        int itemCount = countTextCodePoints.getSecond();
        Container2 value = countTextCodePoints.getFirst();
        String forResource = HtmlStyles.getCanonicalPath(context.getResource().getItemId());
        getBookState().getHyperlinkResolver().registerAnchors(forResource, element, value, itemCount);
        // The element is registered first, then its descendants in document order, all against the
        // same container and count.
        List<StyledNode> descendants = collectDescendants(element.getNode());
        for (StyledNode descendant : descendants) {
            getBookState().getHyperlinkResolver().registerAnchors(forResource, descendant, value, itemCount);
        }
    }

    /**
     * Collect all element descendants of the given node, depth first.
     *
     * @param parent The DOM node to start from
     * @return The list of element descendants
     */
    private List<StyledNode> collectDescendants(Node parent) {
        // Only element nodes are collected, so text and comments are skipped, and the starting
        // node is not included. For <div><p><a/></p><b/></div> starting at div, the result is p,
        // a, b. Recursion depth follows nesting depth.
        NodeList children = parent.getChildNodes();
        List<StyledNode> descendants = new ArrayList<>();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                descendants.add(new StyledNode(child));
                descendants.addAll(collectDescendants(child));
            }
        }
        return descendants;
    }
}
