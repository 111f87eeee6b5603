/*
 * Picks a fallback display category for a node, as NodeRendererFactory uses it when no specific
 * renderer matched, and logs an unsupported-transformer message first. resolveDisplay tests, in
 * order, whether the table parent map rules the node out under its parent, whether the tag is a
 * table or a list, and whether the CSS display is a table column kind; anything else is BLOCK. The
 * parent map is fixed and read-only.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.anchor.Anchor;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.context.factory.SourceMap;
import com.amazon.text.style.TextStyle;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the fallback display type of a node.
 */
public class DisplayTypeResolver
{

    public enum DisplayType
{
        BLOCK,
        DISPLAY_NONE,
        TABLE,
        LIST,
    }
    // Allowed children of table-related parent elements.
    public static final Map<String, Collection<String>> parentChildren =
            Collections.unmodifiableMap( new HashMap<String, Collection<String>>()
            {
                {
                    // Lookups use the DOM node name exactly, so only these lower-case names match,
                    // and a parent that is not a key never hides its child.
                    put("table", Arrays.asList("caption", "thead", "tbody", "tfoot", "tr", "th"));
                    put("thead", Arrays.asList("tr"));
                    put("tbody", Arrays.asList("tr"));
                    put("tfoot", Arrays.asList("tr"));
                    put("tr", Arrays.asList("td", "th"));
                }
            } );

    public DisplayType resolveDisplay(StyledNode styled, RenderContext context) throws CheckedLoggingException
    {
        String parentNodeName = getParentNodeName(styled);
        String display = styled.getStyleMap().get("display");
        String tag = styled.getTagName();
        if (tag == null)
            {
                // Keeps the logged tag argument and the tag checks below non-null.
                tag = "";
            }
        // When the node's source anchor resolves to null, the message source falls back to a
        // lookup by the context index, which RenderContext starts at -1.
        Anchor anchor = SourceMap.getInstance().createSource(styled, 0);
        TextStyle source = anchor.resolve();
        if (source == null)
            {
                source = SourceMap.getInstance().lookupMessage(context.getIndex());
            }
        LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_TRANSFORMER, source, new String[]
                {
                        tag,
                        display,
                        parentNodeName
                });


        // Runs before the tag checks, so a table placed directly in a tr returns DISPLAY_NONE, not
        // TABLE, because tr allows only td and th.
        if (isHiddenByParent(styled, context))
            {
                return DisplayType.DISPLAY_NONE;
            }

        if (tag.equalsIgnoreCase("table"))
            {
                return DisplayType.TABLE;
            }
        else if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol"))
            {
                return DisplayType.LIST;
            }


        // Display is compared ignoring case; a missing display skips this test and ends in BLOCK
        // for any tag not matched above.
        if (display != null)
        {
            if (display.equalsIgnoreCase("table-column") || display.equalsIgnoreCase("table-column-group"))
                {
                    return DisplayType.DISPLAY_NONE;
                }
        }

        return defaultDisplay(styled, context);
    }

    private String getParentNodeName(StyledNode styled)
    {
        String parentNodeName = "";
        if (styled.getNode().getParentNode() != null)
            {
                parentNodeName = styled.getNode().getParentNode().getNodeName();
            }
        return parentNodeName;
    }

    private DisplayType defaultDisplay(StyledNode styled, RenderContext context)
    {
        return DisplayType.BLOCK;
    }


    /**
     * Example: a div whose parent is tr is hidden, since tr lists only td and th; a th under table
     * is kept; a div under body is kept because body is not a key.
     */
    private boolean isHiddenByParent(StyledNode styled, RenderContext context)
    {
        String node = styled.getNode().getNodeName();

        String parent = getParentNodeName(styled);

        if (parentChildren.containsKey(parent))
            {
                if (parentChildren.get(parent).contains(node))
                    {
                        return false;
                    }
                else
                    {
                        return true;
                    }
            }
        return false;
    }
}
