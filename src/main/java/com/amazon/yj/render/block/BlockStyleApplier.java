/*
 * Rebuilds a container's style so that its block-start and block-end border, padding and margin
 * properties can be dropped. The two static property sets hold the logical properties for each
 * side. applyBlockStyles turns them into concrete property keys for the given writing mode and
 * direction, copies the old style without the chosen keys under a fresh name, and passes the copy
 * through the context's style cache. It then applies the result to the container, or resets the
 * container when no properties remain.
 */
package com.amazon.yj.render.block;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.PropertySet;
import com.amazon.yj.render.context.RenderContext;

import lombok.NonNull;

import java.util.HashSet;
import java.util.Set;

public class BlockStyleApplier
{
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static PropertySet blockStartProperties = new PropertySet();
    
    private static PropertySet blockEndProperties = new PropertySet();
    
    static
    {
        blockStartProperties.addLogicalProperty(LogicalProperty.BORDER_COLOR_BLOCK_START);
        blockStartProperties.addLogicalProperty(LogicalProperty.BORDER_OPACITY_BLOCK_START);
        blockStartProperties.addLogicalProperty(LogicalProperty.BORDER_STYLE_BLOCK_START);
        blockStartProperties.addLogicalProperty(LogicalProperty.BORDER_WEIGHT_BLOCK_START);
        blockStartProperties.addLogicalProperty(LogicalProperty.PADDING_BLOCK_START);
        blockStartProperties.addLogicalProperty(LogicalProperty.MARGIN_BLOCK_START);
        
        blockEndProperties.addLogicalProperty(LogicalProperty.BORDER_COLOR_BLOCK_END);
        blockEndProperties.addLogicalProperty(LogicalProperty.BORDER_OPACITY_BLOCK_END);
        blockEndProperties.addLogicalProperty(LogicalProperty.BORDER_STYLE_BLOCK_END);
        blockEndProperties.addLogicalProperty(LogicalProperty.BORDER_WEIGHT_BLOCK_END);
        blockEndProperties.addLogicalProperty(LogicalProperty.PADDING_BLOCK_END);
        blockEndProperties.addLogicalProperty(LogicalProperty.MARGIN_BLOCK_END);
    }
    
    public static void applyBlockStyles(@NonNull Container2 container,  
                                        @NonNull ViewSource oldStyle, 
                                        @NonNull RenderContext context,
                                        @NonNull WritingMode writingMode,
                                        @NonNull Direction direction,
                                        boolean skipStart,
                                        boolean skipEnd)
    {
        
        // These explicit checks throw IllegalArgumentException naming the parameter before any
        // style work starts.
        if(null == container)
            throw new IllegalArgumentException("container is marked non-null but is null");
        
        if(null == oldStyle)
            throw new IllegalArgumentException("oldStyle is marked non-null but is null");

        if(null == context)
            throw new IllegalArgumentException("context is marked non-null but is null");
        
        if(null == writingMode)
            throw new IllegalArgumentException("writingMode is marked non-null but is null");
        
        if(null == direction)
            throw new IllegalArgumentException("direction is marked non-null but is null");
        
        Set<PropertyKey> excludedProperties = new HashSet<PropertyKey>();
        // Keys are computed on each call because they depend on the writing mode and direction
        // passed in.
        Set<PropertyKey> blockStartPropertyKeys = blockStartProperties.toPropertyKeys(writingMode, direction);
        Set<PropertyKey> blockEndPropertyKeys = blockEndProperties.toPropertyKeys(writingMode, direction);
        
        // A side's properties are excluded unless its skip flag is true; for example, skipStart
        // false and skipEnd true removes the six start-side properties and keeps the end-side
        // ones.
        if(!skipStart)
        {
            excludedProperties.addAll(blockStartPropertyKeys);
        }
        
        if(!skipEnd)
        {
            excludedProperties.addAll(blockEndPropertyKeys);
        }
        
        // IdGenerator supplies a suffix, so each derived style gets a name of its own.
        ViewSource style = YjStyleUtils.createStyleNamedExcluding("newStyle_" + IdGenerator.generateId(), oldStyle, context.getYjDoc(), excludedProperties);
        // What the style cache manager returns for the new style is what gets applied, not the
        // freshly built style itself.
        ViewSource viewStyle = context.getContainer().getCachedStyle(style);
        
        // When the exclusions leave no properties, the container is reset rather than given an
        // empty style sheet.
        if(YjStyleUtils.isStyleEmpty(viewStyle))
        {
            container.reset();
        }
        else
        {
            container.setStyleSheet(viewStyle);
        }
    }

}
