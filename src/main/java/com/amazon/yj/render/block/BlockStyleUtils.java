/*
 * Helpers for measuring block content. One checks a container's debug properties for a
 * break-before value. The other counts the text length of a section's page storyline by walking it
 * recursively: it descends through storyline and content-list containers and adds up the sizes of
 * text nodes found in text content containers.
 */
package com.amazon.yj.render.block;

import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.content.node.Node2;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.yj.render.context.RenderContext;

import java.util.List;

public class BlockStyleUtils
{
    /**
     * 1024 * 64 = 65536.
     */
    public static final long BLOCK_SIZE_LIMIT = 1024 * 64;
    
    public static boolean hasBreakBefore(Container2 container, RenderContext context)
    {
        if(null == container)
            return false;
        
        // Only the presence of a value counts, not its content; a null container gives false.
        if(container.getDebugInfo().getProperty(PropertyKey.YJ_BREAK_BEFORE) != null)
            return true;
        
        return false;
    }
    
    public static long measureTextLength(Section section)
    {
        return sumTextLength(StorylineUtils.getPageStoryline(section).getStoryLine());
    }
    
    /**
     * Example: a storyline holding a content list with two text containers whose text nodes have
     * sizes 5 and 3, plus a container of any other kind, returns 8.
     */
    private static long sumTextLength(Container2 container)
    {
        long result = 0;
        ContentKind kind = container.getContainerId();
        if(kind == ContentKind.STORYLINE || kind == ContentKind.CONTENT_LIST)
        {
            // structural containers are descended into; only text nodes of leaf text containers are counted
            Container2 container2 = asStructuralContainer(container);

            if(container2 != null)
            {
                final List<Container2> children2 = container2.getChildren2();
                for(Container2 child : children2)
                {
                    result += sumTextLength(child);
                }
            }
        }
        else if(kind == ContentKind.CONTENT && container.getContainerType() == ElementType2.TEXT)
        {
            // Text content containers are cast to ScrollableContainer, so any other class here
            // throws ClassCastException.
            List<Node2> nodes = ((ScrollableContainer)container).getNodes();
            for(Node2 node : nodes)
            {
                if(node.getType() == InlineType.TEXT)
                {
                    result += node.getSize();
                }
            }
        }
        
        return result;
    }
    
    private static Container2 asStructuralContainer(Container2 container)
    {
        Container2 container2 = null;

        ContentKind kind = container.getContainerId();
        if(kind == ContentKind.STORYLINE || kind == ContentKind.CONTENT_LIST)
        {
            container2 = container;
        }

        // Returns the container itself for storyline and content-list kinds, and null otherwise.
        return container2;
    }
}
