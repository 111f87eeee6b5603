package com.amazon.adapter.transform2;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.transform2.TransformResult.TransformType;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.math.UnitResolver;

import org.apache.commons.lang3.StringUtils;

public class TransformClassifier 
{
    private final Logger2 log = MessageLoaderFactory.getInstance();
    
    /**
     * Classifies the transform on the given node:
     * 1. No transform: invalid.
     * 2. Identity transform or inline non-image node: none.
     * 3. Zero width or height: empty node.
     * 4. Inside a positioned ancestor: the outermost positioned ancestor is the region.
     * 5. The node itself has a position: the node is the region.
     * 6. Otherwise the matrix and the node's content decide.
     */
    public TransformResult classify(StyledNode node, int positionedDepth) throws CheckedLoggingException
    { 
        // The transform is read from the computed styles, while the handler's null check reads the
        // direct style map.
        String transform = node.getComputedStyleMap().get("-webkit-transform");
        
        // If there are no transform attributes for the current node, simply ignore
        if (transform == null)
        { 
            return new TransformResult(TransformType.TYPE_INVALID, node);
        }
        
        // The identity test comes before the size and position tests. An inline, non-image node
        // therefore only has its transform dropped and is never rasterized.
        if (isIdentity(node, transform))
        {
            return new TransformResult(TransformType.TYPE_NONE, node);
        }
                
        if (isZeroSize(node))
        {
            return new TransformResult(TransformType.TYPE_NO_POS_EMPTY_NODE, node);
        }
               
        // This node is already under a positioned ancestor.
        if (positionedDepth != 0)
        {
            // This can return null when no ancestor below html has a position. The handler reports
            // a null result the same way as an invalid one.
            return resolveParentFixed(node); 
        }
        
        
        // The current node has a position set, so it is rasterized as a whole.
        if (StringUtils.isNotBlank(node.getSourceInfo().get("position")))
        {
            return new TransformResult(TransformType.TYPE_POS_NODE_FIXED_REGION, node);
        }
        
        return  resolveMatrix(node, transform);
    }    
    
    
    /**
     * Checks if the current transform is an identity, which can be ignored/removed
     * @param node - Current StyledNode
     * @param transform - Transform Property
     * @return
     * @throws CheckedLoggingException
     */
    private boolean isIdentity(StyledNode node, String transform) throws CheckedLoggingException
    {
        // Inline nodes that are not images are treated as identity.
        if (HtmlStyles.isInlineDisplay(node) && !HtmlStyles.isImage(node))
        {
            return true;
        }
        
        // Check if the transform is an identity or none.
        if (transform.equalsIgnoreCase("matrix(1, 0, 0, 1, 0, 0)") ||
            transform.equalsIgnoreCase("none"))
        {
            return true;
        }
            
        // Transform is not an identity
        return false;
    }
    
    
    
    
    /**
     * Check if the given styled node has a zero width or height.
     * @param node
     * @return
     * @throws CheckedLoggingException
     */
    private boolean isZeroSize(StyledNode node) throws CheckedLoggingException
    {
        if( node == null )
        {
            return false;
        }
        
        Double nodeWidth = node.getWidth(false);
        Double nodeHeight = node.getHeight(false);
        
        // Either dimension at zero or below is enough here, unlike hasZeroParentSize, which needs
        // both. An unknown (null) size does not count as zero.
        if( (nodeWidth != null && (nodeWidth <= 0)) ||
             nodeHeight != null && (nodeHeight <= 0) )
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Find the outermost ancestor below the html element that has a position set.
     * Return null if there is none.
     * @param node
     * @return
     * @throws CheckedLoggingException
     */
    private TransformResult resolveParentFixed(StyledNode node) throws CheckedLoggingException
    {
        StyledNode parent = node.parent();
        StyledNode target = null;
       
        while( parent != null && !(HtmlStyles.hasTagName(parent, "html")) )
        {
            // The loop keeps overwriting target while it climbs, so the last match is the
            // outermost positioned ancestor below html.
            if( StringUtils.isNotBlank(parent.getSourceInfo().get("position")) )
            {
                target = parent;
            }
            parent = parent.parent(); 
        } 
        
        // We couldn't find a positioned ancestor.
        if( target == null )
        {
            return null;
        }
        
        return new TransformResult(TransformType.TYPE_POS_PARENT_FIXED_REGION, target);
    }
    
    /**
     * Resolve the results for the image and matrix based transforms
     * @param node
     * @param transform
     * @return TransformResult
     * @throws CheckedLoggingException
     */
    private TransformResult resolveMatrix(StyledNode node, final String transform) throws CheckedLoggingException
    {
        
        NodeScanner scanner = new NodeScanner(node);
        scanner.scan();
        
        TransformFactory transformFactory = new TransformFactory();
        BaseTransform transformObject = transformFactory.create(transform);
        transformObject.parse(transform);
        
        TransformType transformType = TransformType.TYPE_INVALID;
 
        // A matrix3d value keeps the default rotation and scale. Valid text under it falls through
        // to the image check or to TYPE_NO_POS_WITH_TEXT_IGNORE.
        if (transformObject.isInvalid())
        {
            log.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Unable to parse the matrix value : " + transform );
            transformType = TransformType.TYPE_INVALID;
        }
        else if (scanner.hasText()) // Try to keep the text elements intact.
        {
            final double roundedX = UnitResolver.roundToThousandths(transformObject.getScaleX());
            final double roundedY = UnitResolver.roundToThousandths(transformObject.getScaleY());
            final double rotationDegrees = transformObject.getRotation();
            
            // Scale is rounded to thousandths first. Rotation counts as 180 degrees within 5
            // either side, so 176 to 184 qualifies. A 180 degree rotation or a flip is checked
            // before a large scale.
            if (roundedX <= -0.95 || roundedY <= -0.95 || Math.abs(rotationDegrees-180) < 5)
            {
                transformType = TransformType.TYPE_NO_POS_WITH_TEXT_180_ROTATION_OR_NEG_SCALE; 
            }
            else if (roundedX > 2.0 || roundedY > 2.0)
            {
                transformType = TransformType.TYPE_NO_POS_WITH_TEXT_UNSUP_HIGH_SCALE;
            }
            else if (scanner.hasImages())
            {
                transformType = TransformType.TYPE_NO_POS_WITH_TEXT_AND_IMAGE;
            }
            else
            {
                transformType = TransformType.TYPE_NO_POS_WITH_TEXT_IGNORE;
            }
        }
        else if (scanner.hasImages())
        {
            transformType = TransformType.TYPE_NO_POS_IMG_RASTER;
        }
        else
        { 
            // No text and no images, so there is nothing to rasterize, and the transform is just
            // removed.
            transformType = TransformType.TYPE_NO_POS_EMPTY_NODE;
        }
         
        return new TransformResult(transformType, node);
    }
}
