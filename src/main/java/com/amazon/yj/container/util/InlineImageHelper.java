package com.amazon.yj.container.util;

import com.amazon.logging.EventLogger;
import com.amazon.logging.EventLoggers;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.style.YjStyleUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Helper methods to decide images (inline/block) render decision
 */
public class InlineImageHelper {
    /**
     * Render decisions are logged so that each image's block or inline outcome can be traced.
     */
    private static final EventLogger LOG = EventLoggers.getLogger();
    /**
     * Placeholder that the parent's composite text uses for each inline child; counting it gives
     * the number of inline children.
     */
    private static final char INLINE_MARKER_CHAR = '$';
    private static final String INLINE_KEYWORD = "inline";

    /**
     * Decides whether the given image container should render in stand alone block
     * or along with text keeping the flow of the text.
     * @param imgContainer to be checked for inline resolution
     * @return whether the image should be inline or block
     */
    public static boolean shouldRenderAsBlock(ImageContainer imgContainer){
        Validate.notNull(imgContainer,"Image Container cannot be null.");

        // The render property is compared case-insensitively with "inline", so "Inline" and
        // "INLINE" also match.
        PropertyValue2 render = imgContainer.getDebugInfo().getProperty(PropertyKey.RENDER);
        Container2 parentContainer = imgContainer.getParent();
        // An inline marker anywhere from the parent upward makes the image inline, whatever its
        // own render value is.
        if (hasInlineAncestor(parentContainer)) {
            LOG.logInfo(MessageCode.YJUNITNORMALIZER_GENERAL_INFO, "Image in nested inline structure"+ imgContainer.getId());
            return false;
        } else if (render != null && INLINE_KEYWORD.equals(render.getString().toLowerCase())){
            // A render value of inline is not enough when the parent cannot host inline content,
            // so the image becomes a block.
            if(isNonInlineCandidate(parentContainer)){
                LOG.logInfo(MessageCode.YJUNITNORMALIZER_GENERAL_INFO, "Inline as Block Image - " + imgContainer.getId());
                return true;
            } else {
                // The cast relies on isNonInlineCandidate having returned false, which means the
                // parent is an inline parent type with a CONTENT id.
                final String compositeText = ((TextHolder)parentContainer).getText(INLINE_MARKER_CHAR);
                Validate.notNull(compositeText,"Composite text cannot be null");
                // An empty composite text throws here, because an inline child should leave at
                // least one marker.
                Validate.isTrue(compositeText.length()>0,"Composite text should have atleast one char.");
                final int numberOfInlines = StringUtils.countMatches(compositeText,String.valueOf(INLINE_MARKER_CHAR));

                Validate.isTrue(numberOfInlines >0,"Number of inline containers should be atleast 1.");
                final String compositeTextWithoutEmptySpaces = compositeText.replaceAll("\\s","");
                ViewSource inlineDefinition = imgContainer.getStyleSheet();

                // A lone marker with no other non-whitespace characters means the image is the
                // only visible content. For example, " $ " strips to "$" with length 1, so the
                // image is rendered as a block.
                if(numberOfInlines == 1 && compositeTextWithoutEmptySpaces.length()==1){
                    LOG.logEvent(MessageCode.YJRCCOMMONUTILS_IMAGE_RENDER_INLINE_AS_BLOCK, imgContainer.getId()+"");
                    return true;
                } else if(inlineDefinition != null && YjStyleUtils.hasFloat(inlineDefinition)) {
                    LOG.logEvent( MessageCode.YJRCCOMMONUTILS_IMAGE_RENDER_FLOATING_INLINE_AS_BLOCK, imgContainer.getId()+"");
                    return true;
                }
                LOG.logEvent( MessageCode.YJRCCOMMONUTILS_IMAGE_RENDER_NATURAL_INLINE, imgContainer.getId()+"");
                return false;
            }
        } else {
            LOG.logInfo(MessageCode.YJUNITNORMALIZER_GENERAL_INFO, "Natural Block Image - " + imgContainer.getId());
            return true;
        }
    }

    /**
     * An image is inline when it is not rendered as a block.
     */
    public static boolean isInlineImage(ImageContainer imgContainer) {
        return !shouldRenderAsBlock(imgContainer);
    }

    /**
     * Checks whether image is in block fashion top level viewport
     * @param container the container to check
     * @return whether image is in block fashion top level viewport
     */
    public static boolean isBlockImage(Container2 container) {
        // Both conditions must hold: the container type must be IMAGE and the container must sit
        // in the top-level viewport.
        return container.getContainerType().equals(ElementType2.IMAGE) && ContainerUtils.isInTopLevelViewport(container);
    }

    /**
     * Returns true when the given parent cannot hold the image inline: a null parent, a type
     * outside TEXT_LIKE_TYPES, or an id other than CONTENT.
     */
    private static boolean isNonInlineCandidate(Container2 container) {
        if (container == null) {
            return true;
        } else if (!ContainerUtils.TEXT_LIKE_TYPES.contains(container.getContainerType())) {
            return true;
        } else if (container.getContainerId() != ContentKind.CONTENT) { // for text and image child, only content container can be indeed inline
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks from the given container up to the root and includes the container itself. A null
     * input returns false.
     */
    private static boolean hasInlineAncestor(Container2 container) {
        if (container == null) {
            return false;
        } else {
            for (Container2 parentConatiner = container; parentConatiner !=null; parentConatiner = parentConatiner.getParent()) {
                final PropertyValue2 renderAttribute = parentConatiner.getDebugInfo().getProperty(PropertyKey.RENDER);
                boolean hasInlineRenderKeyword = renderAttribute!=null && INLINE_KEYWORD.equals(renderAttribute.getString().toLowerCase());
                if(hasInlineRenderKeyword){
                    return true;
                }
            }
            return false;
        }
    }
}
