package com.amazon.adapter.transform2;

import com.amazon.adapter.html.style.StyledNode;

import annotation.Accessor;

/**
 * TransformResult - represents the result of the Transform Handler
 */

public class TransformResult {
    
    /**
     * The classifier picks one of these types and the handler chooses its action by it. Every type
     * except TYPE_INVALID removes the transform properties, and some also mark the node for
     * raster.
     */
    public static enum TransformType
    {
        // Indicates that the transform could not be classified or parsed.
        // The transform is reported as unsupported and left in place.
        TYPE_INVALID,
        // The transform is an identity or none.
        TYPE_NONE,
        // Descendant nodes are inside a positioned region, and outliers because of 
        // their transforms. Needs to be rasterized to ensure that
        // they are within the said region
        TYPE_POS_PARENT_FIXED_REGION,
        // Current Node has a position set, so it and all its descendants
        // are rasterized together.
        TYPE_POS_NODE_FIXED_REGION,
        // The node could have images inside, but contains 
        // no text. Needs to be rasterized.
        TYPE_NO_POS_IMG_RASTER,
        
        // The node could have text but is marked 180 degrees rotated
        // or has a negative scale factor. Needs to be rasterized.
        TYPE_NO_POS_WITH_TEXT_180_ROTATION_OR_NEG_SCALE,
        
        // The node has a very high scale factor that isn't supported. 
        // The output might have issues. Report error to the user and 
        // remove the transform.
        TYPE_NO_POS_WITH_TEXT_UNSUP_HIGH_SCALE, 
        
        // The node has text, which cannot be rasterized and is
        // without any weird scaling or rotations.
        // There are no images. In this case, we can ignore the transform
        // but need to report an error that we are ignoring transforms.
        TYPE_NO_POS_WITH_TEXT_IGNORE,
        
        // The node has text and images. Needs to be rasterized.
        TYPE_NO_POS_WITH_TEXT_AND_IMAGE,
        
        // The node has no renderable contents or zero size and 
        // the transform can be removed.
        TYPE_NO_POS_EMPTY_NODE,
    };
    
    private final TransformType type;
    /**
     * For TYPE_POS_PARENT_FIXED_REGION this is the outermost positioned ancestor rather than the
     * transformed node, so actions apply to that ancestor.
     */
    private final StyledNode node;
 
    
    public TransformResult(TransformType type, StyledNode node)
    { 
        this.type = type;
        this.node = node;
    }
    
    @Accessor
    public TransformType getType()
    {
        return this.type;
    }
      
     /**
     * Gets the styled node that is the subject of the current transform type. 
     * It could be the positioned ancestor (in case of a parent fixed region) or the current node
     * in case of others.
     */
    @Accessor
    public StyledNode getNode()
    {
        return this.node;
    }
}
