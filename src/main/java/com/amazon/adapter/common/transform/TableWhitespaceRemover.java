/*
 * Walks a table subtree from the wrapped node and removes whitespace-only text children, without
 * descending into td, caption or th, so cell content is left as it is. Text that is not blank
 * outside those cells is kept, and a message is logged with the source location of its parent
 * element.
 */
package com.amazon.adapter.common.transform;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Removes whitespace-only text from table structure outside data cells and logs other text found there. */
public class TableWhitespaceRemover {

    private final StyledNode element;

    public TableWhitespaceRemover(StyledNode element) {
        this.element = element;
    }

    private void processRoot() throws CheckedLoggingException {
        Node root = element.getNode();
        stripWhitespace(root);
    }

    private void stripWhitespace(Node node) throws CheckedLoggingException {
        // If the wrapped node is itself a cell or caption, nothing is changed.
        if (node.getNodeName().equalsIgnoreCase("td")
                || node.getNodeName().equalsIgnoreCase("caption")
                || node.getNodeName().equalsIgnoreCase("th")) {
            return;
        }

        NodeList nodes = node.getChildNodes();
        // Removal is deferred because the child NodeList is live; removing during the loop would
        // shift the indices and skip siblings.
        List<Node> toRemove = new ArrayList<Node>();
        for(int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                stripWhitespace(child);
            } else if ((child.getNodeType() == Node.TEXT_NODE) && (child.getNodeValue().trim().length() == 0)) {
                toRemove.add(child);
            } else if (child.getNodeType() == Node.TEXT_NODE) {
                // The text is only logged, not removed, and the location points at the parent
                // element.
                StyledNode wrapper = new StyledNode(node, true);
                Anchor action = SourceMap.getInstance().createSource(wrapper, 0);
                LogUtil.log(MessageCode.YJ_ADAPTER_TABLE_TEXT_IN_NON_DATA_TAG, action.resolve(), new String[]{node.getNodeName()});
            }
        }

        for (Node remove : toRemove) {
            node.removeChild(remove);
        }
    }

    public void run() throws CheckedLoggingException {
        processRoot();
    }

}
