/*
 * Acts as a StyleProcessor that decides what happens to each node's -webkit-transform. It asks
 * TransformClassifier for a category, then strips the transform properties, marks a node for
 * rasterization, reports the transform as unsupported, or some mix of these. beforeChildren and
 * afterChildren keep a running count of the positioned nodes around the node being visited, and
 * the classifier uses that count. Changes go into StyledNode maps, and the final applyToElement in
 * apply writes them to the element.
 */
package com.amazon.adapter.transform2;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.StyleProcessor;
import com.amazon.adapter.transform2.TransformResult.TransformType;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TransformHandler implements StyleProcessor {

    /**
     * Counts nodes with a non-blank position source value whose beforeChildren has run but whose
     * afterChildren has not. The two calls must come in pairs, or every later node sees a wrong
     * depth.
     */
    private int positionedDepth;
    private final TransformClassifier classifier;
    private static final Logger2 log = MessageLoaderFactory.getInstance();

    public TransformHandler() {
        this.positionedDepth = 0;
        this.classifier = new TransformClassifier();
    }

    /**
     * The four properties that are stripped together whenever a transform is dropped; the set is
     * read-only.
     */
    final private Set<String> transformProperties = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("-webkit-transform");
            add("-webkit-transform-origin");
            add("-webkit-transform-origin-x");
            add("-webkit-transform-origin-y");
        }
    });

    @Override
    public void beforeChildren(StyledNode n) throws CheckedLoggingException {
        if (StringUtils.isNotBlank(n.getSourceInfo().get("position")))
            this.positionedDepth++;
    }

    @Override
    public void afterChildren(StyledNode n) throws CheckedLoggingException {
        if (StringUtils.isNotBlank(n.getSourceInfo().get("position")))
            this.positionedDepth--;
    }

    /**
     * Makes the necessary amendments to the transforms to provide a consistent
     * rendering representation across all the overlay form factors of the devices.
     */
    @Override
    public void apply(StyledNode node) throws CheckedLoggingException {
        // This check reads the declared style map while the classifier reads the computed one, so
        // a node that has only a computed transform is skipped here.
        String transform = node.getStyleMap().get("-webkit-transform");
        
        if (transform == null) // Return if node has no transform
            return;

        TransformResult transformResult = classifier.classify(node, this.positionedDepth); 
        
        // The classifier returns null when a node at a non-zero positioned depth has no positioned
        // ancestor below html. Both that case and TYPE_INVALID are reported and leave the node's
        // styles unchanged.
        if (transformResult == null || transformResult.getType() == TransformType.TYPE_INVALID)
        {
        	// Report the error for the invalid transform, while ignoring
            reportUnsupported(node, MessageCode.YJ_ADAPTER_TRANSFORM_UNKNOWN_PATTERN);
            return;
        }
        
        switch (transformResult.getType()) {
        
            case TYPE_NONE:
                // We don't need to markForRaster since there were no
                // transforms
                removeTransformProperties(transformResult.getNode());
                break;
            // Here the result node is the outermost positioned ancestor, so the properties are
            // stripped from it and the raster marks are set on it. The zero-size check, however,
            // looks at the transformed node's immediate parent.
            case TYPE_POS_PARENT_FIXED_REGION:
                removeTransformProperties (transformResult.getNode());
                
                // Skip the raster when the parent has a 0x0 size.
                if (this.hasZeroParentSize(node.parent())) {
                    log.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, 
                              "Skipping raster for transform node - parent has 0x0. Src Id: "+HtmlStyles.getSourceId(node));
                    break;
                }
                
                markForRaster(transformResult.getNode());
                break;
            case TYPE_POS_NODE_FIXED_REGION:
                removeTransformProperties (transformResult.getNode());
                markForRaster(transformResult.getNode());
                break;
            case TYPE_NO_POS_IMG_RASTER:
                removeTransformProperties(transformResult.getNode());
                markForRaster(transformResult.getNode());
                break;
            case TYPE_NO_POS_WITH_TEXT_180_ROTATION_OR_NEG_SCALE:
                removeTransformProperties(transformResult.getNode());
                markForRaster(transformResult.getNode());
                break;
            case TYPE_NO_POS_WITH_TEXT_UNSUP_HIGH_SCALE:
                // reportUnsupported reads -webkit-transform from the style map to build its
                // message, so it runs before the properties are removed.
                reportUnsupported(node, MessageCode.YJ_ADAPTER_TRANSFORM_WITH_HIGH_SCALE);
                removeTransformProperties(transformResult.getNode());
                break;
            case TYPE_NO_POS_WITH_TEXT_AND_IMAGE:
                removeTransformProperties(transformResult.getNode());
                markForRaster(transformResult.getNode());
                break;
            case TYPE_NO_POS_WITH_TEXT_IGNORE:
                // In this case, we can ignore the transform but need to report an error 
                // that we are ignoring transforms.
                reportUnsupported(node, MessageCode.YJ_ADAPTER_TRANSFORM_WITH_TEXT);
                removeTransformProperties(transformResult.getNode());
                break;
            case TYPE_NO_POS_EMPTY_NODE:
                // The node has no renderable contents, so the transform
                // can be removed.
                removeTransformProperties(transformResult.getNode());
                break;
            // Only TYPE_INVALID has no case here, and it has already returned above.
            default:
                break;
        }
        
        // Always apply Transform.
        transformResult.getNode().applyToElement();
    }

    private void reportUnsupported(StyledNode node, MessageCode msg) throws CheckedLoggingException {
        // The message carries the node's source location and, as its third argument,
        // "-webkit-transform=" followed by the current value.
        Anchor anchor = SourceMap.getInstance().createSource(node);
        String transform = node.getStyleMap().get("-webkit-transform");
        LogUtil.log(new ConversionMessage(msg).withSourceLocation(anchor.resolve()).setArgs(new String[]{"", "", "-webkit-transform=" + transform}));
    }

    private void removeTransformProperties(StyledNode node) throws CheckedLoggingException {
        log.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Removing the Transform Related properties for the input node with src id "
                +  HtmlStyles.getSourceId(node));
        // Both the declared and the computed maps are cleared, so a later classify call on this
        // node, which reads computed styles, finds no transform. A null computed map is skipped.
        node.removeStyles(transformProperties);
        
        Map<String, String> computedStyles = node.getComputedStyleMap();
        
        if( computedStyles != null )
        {
            for (String property : transformProperties )
                computedStyles.remove(property);
        }
    }

    private void markForRaster(StyledNode node) {
        // The two data attributes go into the StyledNode's attribute map and reach the element
        // only through the applyToElement call at the end of apply.
        node.getAttributes().put("data-amzn-mark-raster", "true");
        node.getAttributes().put("data-amzn-raster-transform", "true");
        log.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Marking for Raster. Src Id :  " + HtmlStyles.getSourceId(node));
    }

    @SuppressWarnings("unused")
    private void removeMatchingStyles ( StyledNode node, Set<String> propertList ) throws CheckedLoggingException
    {

        for (String property : propertList )
        {
            // Each listed property whose value isNegativeValue accepts is removed from the style
            // map; the others are left in place.
            String value = node.getStyle(property);
            if( isNegativeValue (property, value) )
            {
                // Remove the property
                log.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, 
                	 "Removing the following properties for the input node with src id "
                	+ HtmlStyles.getSourceId(node) + " : " + property);
                
                node.getStyleMap().remove(property);
            }
        }
        
    }    
   
    private boolean isNegativeValue ( String property, String value )
    {
        if( StringUtils.isBlank(value) )
            return false;
        
        value = value.trim().toLowerCase(Locale.ENGLISH);
        
        // The trimmed, English-lower-cased value is converted for the property, and the first item
        // of the pair is parsed as a number. A first item of "-2.5" gives true, and one that does
        // not parse gives false.
        Pair<String, String> convertedPair = HtmlStyleInfo.convertValue(property, value);
        
        try {
            double styleValue = Double.parseDouble(convertedPair.getFirst());
            
            if (styleValue < 0.0)
                return true;
        } catch (Exception e2) {}
        
        return false;
    }
    
    /**
     * Check if a node has 0x0 size.
     */
    private boolean hasZeroParentSize(StyledNode node) {
        if (node == null)
            return false;
        
        try {
            Double nodeWidth = node.getWidth(false);
            Double nodeHeight = node.getHeight(false);
            // Both width and height must be known and at most zero, whereas TransformClassifier's
            // size check needs only one of them. Width 0 with height 20, or width 0 with unknown
            // height, returns false, and the raster goes ahead. A failure while reading a size
            // also returns false.
            if( nodeWidth != null && (nodeWidth <= 0) &&
                nodeHeight != null && (nodeHeight <= 0)) {
                return true;
            }
        } catch (CheckedLoggingException e) {
            return false;
        }
        
        return false;
    }
    
}
