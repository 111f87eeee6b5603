/*
 * Renders a table wrapper as an item holder. It records, as boolean flags on the holder's
 * attributed text, which accessibility-related attributes appear anywhere in the element's
 * subtree. The walk is a recursive depth-first pass over the DOM, and a flag is only ever set to
 * true. The constructor also fills the inherited preservedStyles list with the collapse and both
 * spacing keys.
 */
package com.amazon.adapter.common.render.handlers.table;

import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.document.model.value.AttributedText;
import com.amazon.document.model.value.BooleanValue;
import com.amazon.adapter.common.transform2.BlockElementHandler;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.error.CheckedLoggingException;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableStyleTransformer extends BlockElementHandler {

	public TableStyleTransformer(StyledNode node, NodeRendererFactory registry, RenderContext context) {
		super(node, registry, context);
		// Replaces the inherited preservedStyles list with a new one holding exactly these three
		// keys.
		this.preservedStyles = new ArrayList<PropertyKey>();
        this.preservedStyles.add(PropertyKey.TABLE_BORDER_COLLAPSE);
        this.preservedStyles.add(PropertyKey.BORDER_SPACING_HORIZONTAL);
        this.preservedStyles.add(PropertyKey.BORDER_SPACING_VERTICAL);
    }

	@Override
	public void createContainer() throws CheckedLoggingException {
        ItemHolder container = getBookState().getBookFactory().createItemHolder();
        containers.put(container, 0);
        // The flags are marked right after the container is created and registered, all on that
        // one container's text.
        applyStyles(container);
	}

    private void applyStyles(ItemHolder container)
    {
        AttributedText text = container.getAttributedText();
        markAttributes(element.getNode(), text);
    }

    /*
	 * Marks table@summary and td,th@scope,headers,id in the whole subtree.
	 */
    private void markAttributes(Node node, AttributedText text)
    {
        // A non-element node ends that branch of the walk.
        if (node.getNodeType() != Node.ELEMENT_NODE) return;
        Element e = (Element) node;

        // Tag names are compared case-sensitively, so "TABLE" or "TD" would not match.
        if (e.getNodeName().equals("table")) {
            // Only presence counts: summary="" still sets summary to true. Each flag is one value
            // for the whole subtree, so ten cells with an id still give a single id flag.
            if (e.hasAttribute("summary"))
                text.setProperty("summary", new BooleanValue(true));

        } else if (e.getNodeName().equals("td") || e.getNodeName().equals("th")) {
            if (e.hasAttribute("scope"))
                text.setProperty("scope", new BooleanValue(true));

            if (e.hasAttribute("headers"))
                text.setProperty("headers", new BooleanValue(true));

            if (e.hasAttribute("id"))
                text.setProperty("id", new BooleanValue(true));
        }

        NodeList children = node.getChildNodes();
        int len = children.getLength();

        // Children are visited in document order; the length is read once before the loop.
        for (int i = 0; i < len; i++) {
            markAttributes(children.item(i), text);
        }
    }

}
