/*
 * Rewrites nodes whose style makes them inline tables or inline blocks. A list or table element is
 * moved into a new div styled display:inline-block, which takes over the node's vertical-align,
 * and the node itself becomes display:block. Any other inline-table just gets display:inline-block
 * and a pattern-type attribute. Edits go into the StyledNode's maps and are written back with
 * applyToElement; finish does nothing.
 */
package com.amazon.adapter.contentsimplifier;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class InlineTableConverter implements PostProcessor{
    @Override
    public void transform(Node node) throws CheckedLoggingException {
        StyledNode styledNode = new StyledNode(node);
        // A node that passes only as inline-block and is neither a list nor a table gets no style
        // change, only the applyToElement write.
        if(!isInlineTableCandidate(styledNode)) {
            return;
        }
        
        if(convertListOrTable(styledNode)) {
            //列表或表格已包装并改为block
            
        }else if(HtmlStyles.isInlineTable(styledNode)) { //inline-table(排除掉list，table)
            styledNode.getStyleMap().put("display", "inline-block");
            styledNode.getAttributes().put("amzn-pattern-type", "inline-table-to-inline-block");
        }
        
        styledNode.applyToElement();
    }
    
    private boolean isInlineTableCandidate(StyledNode styledNode) throws CheckedLoggingException {
        if (HtmlStyles.isInlineTable(styledNode)) {
            return true;
        }
        if (HtmlStyles.isInlineBlock(styledNode)) {
            return true;
        }
        return false;
    }
    
    private boolean convertListOrTable(StyledNode styledNode) throws CheckedLoggingException {
        if (HtmlStyles.isListElement(styledNode) || HtmlStyles.isTable(styledNode)) {
            // Wrapping runs first because it strips vertical-align from the node's style map, so
            // the display:block write below no longer carries it.
            wrapInInlineBlock(styledNode);
            styledNode.getStyleMap().put("display", "block");
            styledNode.applyToElement();
            return true;
        }
        return false;
    }
    
    /**
     * 用display:inline-block的包装元素包住节点，vertical-align移到包装元素上
     * @param styledNode
     * @throws CheckedLoggingException
     */
    private void wrapInInlineBlock(StyledNode styledNode) throws CheckedLoggingException {
        Node node = styledNode.getNode();
        String inlineBlockStyle = buildInlineBlockStyle(styledNode);
        Element newDiv = HtmlStyles.createStyledDiv(node.getOwnerDocument(), inlineBlockStyle);
        // The pattern tag goes on the wrapper only when the wrapped node was itself inline-table,
        // not for a plain inline-block list or table.
        if (HtmlStyles.isInlineTable(styledNode)) {
            newDiv.setAttribute("amzn-pattern-type", "inline-table-to-inline-block");
        }
        
        Node parent = node.getParentNode();
        if (parent == null) {
            return;
        }

        parent.insertBefore(newDiv, node);
        newDiv.appendChild(node); 
    }
    
    private String buildInlineBlockStyle(StyledNode styledNode) throws CheckedLoggingException {
        StringBuilder styleBuilder = new StringBuilder();
        styleBuilder.append("display:inline-block;");
        // For example, vertical-align:middle yields "display:inline-block;vertical-align:middle;"
        // and the key is removed from the node's own map.
        for (String style : VERTICAL_ALIGN_STYLES) {
            String value = styledNode.getStyleMap().get(style);
            if (value != null) {
                styledNode.getStyleMap().remove(style);
                styleBuilder.append(style + ":" + value + ";");
            }
        }
        return styleBuilder.toString();
    }
    
    @Override
    public void finish() throws CheckedLoggingException {
    }

    private static final Set<String> VERTICAL_ALIGN_STYLES = 
            Collections.unmodifiableSet(new HashSet<String>() {{
        add("vertical-align");
    }});
}
