package com.amazon.adapter.common.transform2;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;

/**
 * Block handler that processes all element descendants as a flat list against this block's first
 * container.
 */
public class DivHandler extends BlockElementHandler {
    public DivHandler(StyledNode element, NodeRendererFactory registry, RenderContext context) {
        super(element, registry, context);
        // the element is handled as a div
        this.element.setTagName("div");
    }

    @Override
    public void transformChildren() {
        List<StyledNode> descendants = collectDescendants(element.getNode());

        String forResource = HtmlStyles.getCanonicalPath(context.getResource().getItemId());
        for (StyledNode descendant : descendants) {
            // Each descendant gets the same container and the same index; the nested structure is
            // not passed on.
            getBookState().getHyperlinkResolver().registerAnchors(forResource, descendant,
                    getFirstContainerEntry().getKey(), getFirstContainerEntry().getValue());
        }
    }

    /**
     * Collect all element descendants of the given node, depth first.
     * 
     * @param parent The DOM node to start from
     * @return The list of element descendants
     */
    private List<StyledNode> collectDescendants(Node parent) {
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
