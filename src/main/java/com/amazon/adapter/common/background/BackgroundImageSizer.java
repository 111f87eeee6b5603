package com.amazon.adapter.common.background;

import com.amazon.adapter.common.image.ImageInfo2;
import com.amazon.adapter.common.image.ImageUtils;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.anchor.Anchor;
import com.amazon.yj.reflow.ContentFeatureVersion;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Transforms background properties.
 */
public class BackgroundImageSizer
{
    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    private final StyledNode element;
    private final RenderContext context;
    private final List<String> fallbackUrls;

    /**
     * Creates a background image sizer.
     *
     * @param element - Pointer to an element.
     * @param context - Reflow transformation context.
     * @param fallbackUrls - List of resource paths
     */
    public BackgroundImageSizer(StyledNode element, RenderContext context, List<String> fallbackUrls)
    {
        this.element = element;
        this.context = context;
        this.fallbackUrls = fallbackUrls;
    }

    /**
     * Applies the background property.
     */
    public void applyBackground() throws CheckedLoggingException
    {
        // Without a background-size nothing is changed, not even for a missing image.
        String backSize = element.getBackgroundSize();

        // No sizing to be applied
        if (backSize == null || backSize.isEmpty())
        {
            return;
        }

        // Returns "" rather than null when no path exists on disk or the list is null, hence the
        // isEmpty check below.
        String url = findExistingImage(fallbackUrls);
        // No image to set size to: reset styles and fallback
        if (url == null || url.isEmpty())
        {
            String backColor = element.getStyle("background-color");

            // keep an element with a background color visible
            if (backColor != null && !backColor.isEmpty()
                    && element.hasZeroPaddingAndMargin())
            {
                // Applies only with zero padding and margin, where the element would otherwise
                // collapse once the background styles are stripped.
                element.getStyleMap().put("height", "100%");
            }

            resetStyles();
            return;
        }

        applySizedImage(backSize, url);
    }

    /**
     * Applies a custom sized image.
     * @param backSize - CSS background-size property
     * @param url - Image resource path.
     */
    private void applySizedImage(String backSize, String url) throws CheckedLoggingException
    {
        // Pixel checks read the computed style map, while the fit keyword branch below reads the
        // declared style.
        if (hasPixelProperty("height") && hasPixelProperty("width"))
        {
            // Size takes height first, then width; for example 200px by 300px gives height 200 and
            // width 300.
            Size declaredSize = new Size(getPixelProperty("height"), getPixelProperty("width"));

            Size imageSize = loadImageSize(declaredSize, url);

            // Image is missing, doesn't have good dimensions, or has bogus format
            if (imageSize == null)
            {
                resetStyles();
                logger.debug(MessageCode.YJ_ADAPTER_DEBUG_MESSAGE_MAX, "Image does not exist, invalid format or not supported." +
                        "Removing Background properties ");
                return;
            }

            // contains matches the literal characters backslash-s-plus, not a whitespace pattern.
            if (!element.getComputedStyle("height").isEmpty() ||
                !element.getComputedStyle("width").isEmpty() ||
                !backSize.contains("\\s+"))
            {
                applyImageSize(backSize, declaredSize, imageSize);
            }
        }
        else if (element.getStyle("height").isEmpty() && element.getStyle("width").isEmpty()
                && isFitKeyword(backSize))
        {
            // no pixel dimensions declared: fall back to a reflow crop
            applyReflowCrop();
        }
    }

    /**
     * Applies a custom sized image.
     *
     * @param backSize - CSS background-size property
     * @param declaredSize - Element DOM size.
     * @param imageSize - Image dimensions.
     */
    private void applyImageSize(String backSize, Size declaredSize, Size imageSize) throws CheckedLoggingException
    {
        // Runs before the parent check, so a zero sized element may be detached here and then have
        // no parent.
        adjustEmptyElement(declaredSize);

        // nothing else to do if the styled node doesn't have a parent
        if (element.parent() == null)
        {
            return;
        }

        if (isFitKeyword(backSize))
        {
            matchAspectRatio(declaredSize, imageSize);
        }
    }

    /**
     * Adjusts an element whose declared width or height is zero.
     * @param declaredSize - Element DOM size.
     */
    private void adjustEmptyElement(Size declaredSize) throws CheckedLoggingException
    {
        if (declaredSize.getWidth() != 0 && declaredSize.getHeight() != 0)
        {
            return;
        }
        // an element without children and without padding or margin is removed from its parent
        if (element.getNode().getChildNodes().getLength() == 0
                && element.parent() != null && element.hasZeroPaddingAndMargin())
        {
            // The element is detached from the DOM and its styles are reset; the styled node
            // object itself stays in use.
            element.parent().getNode().removeChild(element.getNode());
            resetStyles();
        }
        else
        {
            removeUnspacedChildren();
            if (hasFullHeightPadding())
            {
                fillBackgroundSize();

                element.getStyleMap().put("height", "100%");
            }
        }
    }

    /**
     * Matches the element's aspect ratio with the image's aspect ratio.
     * The background is stretched when the ratios match, otherwise a reflow crop is applied.
     * @param declaredSize - Element's DOM size.
     * @param imageSize - Image size.
     */
    private void matchAspectRatio(Size declaredSize, Size imageSize) throws CheckedLoggingException
    {
		// Skipped when either height is zero, to avoid dividing by zero; such elements go straight
		// to the crop path.
		if (declaredSize.getHeight() != 0 && imageSize.getHeight() != 0)
		{
	        // tolerance for floating point errors
	        double tollerance = 0.001;
			// Compares width over height of both. For example image 400x300 gives 1.333, element
			// 800x600 also gives 1.333; the difference is under 0.001, so the background is
			// stretched instead of cropped.
			double aspectRatio = Math.abs(((double)imageSize.getWidth())/ imageSize.getHeight() - (double)declaredSize.getWidth()/ declaredSize.getHeight());
	        if (aspectRatio < tollerance)
	        {
                fillBackgroundSize();
	            return;
	        }
		}

        // an element without renderable content gets the full height
        if (hasNoContentElements() && element.hasZeroPaddingAndMargin())
        {
            // Stretched to full height only when nothing inside would render and there is no
            // padding or margin to give it size.
            element.getStyleMap().put("height", "100%");
        }

        applyReflowCrop();
    }

    /**
     * Applies reflow CSS -amzn-max-crop-percentage style.
     */
    private void applyReflowCrop() throws CheckedLoggingException
    {
        String backSize = element.getBackgroundSize();

        if (backSize != null && backSize.isEmpty() != true)
        {
            // Resets the section position; the returned container anchors the source reference for
            // the content feature.
            Container2 pos = context.getStoryContext().peekFrameNode();

            Anchor ref = SourceMap.getInstance().createSource(pos, 0);
            fillBackgroundSize();
            if (backSize.equalsIgnoreCase("contain"))
            {
                // The four values give the crop allowed per side; contain allows none, any other
                // size allows 100 on the second and third values.
                element.getStyleMap().put("-amzn-max-crop-percentage", "0 0 0 0");
            }
            else
            {
                element.getStyleMap().put("-amzn-max-crop-percentage", "0 100 100 0");
            }
            // Records that the book uses reflow-style feature version 8.0, at the resolved anchor
            // position.
            context.getBookContext().addFeature("reflow-style", new ContentFeatureVersion(8,0), ref.resolve());
        }
    }

    /**
     * Loads an image dimensions.
     *
     * @param declaredSize - Size of the element.
     * @param url - Resource path.
     *
     * @return Image dimensions.
     */
    private Size loadImageSize(Size declaredSize, String url)
    {
        ImageInfo2 info = null;

        try
        {
            info = ImageUtils.readImageInfo(url);
        }
        catch (IOException e)
        {
            logger.debug(
                    MessageCode.YJ_ADAPTER_EXCEPTION_DETAILS,
                    e.getClass().getSimpleName(),
                    ConversionUtils.getAmazonStackFrame(e));

            // SVG images fall back to the declared size
            if (url.endsWith(".svg"))
            {
                // An SVG that cannot be read is given the element's declared size, so its ratio
                // always matches and it is stretched.
                return new Size(declaredSize.getHeight(), declaredSize.getWidth());
            }

            return null;
        }

        // Size takes height first, like the declared size.
        return new Size(info.getHeight(), info.getWidth());
    }

    /**
     * fill the entire the size of the element with background image.
     */
    private void fillBackgroundSize() throws CheckedLoggingException
    {
        element.getStyleMap().put("background-size", "100% 100%");

        // The webkit form is only overwritten when present, never added.
        if(element.getStyleMap().containsKey("-webkit-background-size"))
        {
            element.getStyleMap().put("-webkit-background-size", "100% 100%");
        }
    }

    /**
     * Searches for the first existing image.
     * @param paths - Resource paths.
     * @return Resource path for the first existing image.
     */
    private String findExistingImage( List<String> paths )
    {
        if( paths == null )
        {
            return "";
        }

        for( String path : paths )
        {
            // Paths are checked on the local file system in list order; the first existing one
            // wins.
            if( Files.exists( Paths.get( path ) ) )
            {
                return path;
            }
        }

        return "";
    }

    /**
     * Removes child nodes other than text nodes that have no padding or margin.
     */
    private void removeUnspacedChildren() throws CheckedLoggingException
    {
        // The loop collects first and removes afterwards because removing while walking the live
        // NodeList would shift indexes and skip nodes.
        Element elem = (Element) element.getNode();
        if (elem == null || elem.getChildNodes().getLength() == 0)
        {
            return;
        }
        List<Node> nodesToRemove = new ArrayList<Node>();
        NodeList children = elem.getChildNodes();
        for (int i=0; i<children.getLength(); i++)
        {
            Node node = children.item(i);
            StyledNode styleNode = new StyledNode(node);
            // Text nodes are kept and non-text children with zero padding
            // and margin are removed.
            if (node.getNodeType() != Node.TEXT_NODE
                    && styleNode.hasZeroPaddingAndMargin())
            {
                // add it to the list of nodes to remove
                nodesToRemove.add(node);
            }
        }
        if (nodesToRemove.isEmpty() == false)
        {
            for (Node node : nodesToRemove)
            {
                elem.removeChild(node);
            }
        }
    }

    /**
     * Checks whether an element has no renderable content.
     */
    private boolean hasNoContentElements() throws CheckedLoggingException
    {
        NodeList children = element.getNode().getChildNodes();
        for (int i=0; i<children.getLength(); i++)
        {
            StyledNode subNode = new StyledNode(children.item(i));
            if (HtmlStyles.hasRenderableContent(subNode))
            {
                return false;
            }
        }
        // no renderable content
        return true;
    }

    /**
     * Reads the declared style map; a value without a px suffix gives 0, and a non-integer such as
     * "1.5px" throws NumberFormatException.
     */
    private int getStylePixels(String property) throws CheckedLoggingException
    {
        String value = element.getStyleMap().get(property);

        if (value != null && value.endsWith("px"))
        {
            return Integer.parseInt(value.substring(0, value.length() - 2));
        }

        return 0;
    }

    /**
     * Resets all styles not required, clear styles if no background-color
     * and only margins/padding.
     */
    private void resetStyles() throws CheckedLoggingException
    {
        String backColor = element.getStyle("background-color");
        if ((element.hasZeroPaddingAndMargin()) && (backColor == null || backColor.isEmpty()))
        {
            // With no padding, margin or background color nothing is worth keeping, so both
            // declared and computed styles are cleared.
            element.getStyleMap().clear();
            element.getComputedStyleMap().clear();
        }
        else
        {
            // strip background properties
            // background-size, background-image, -webkit-background-size, box-sizing
            Set<String> blackList = new HashSet<String>();
            blackList.add("background-size");
            blackList.add("background-image");
            blackList.add("-webkit-background-size");
            blackList.add("box-sizing");
            element.removeStyles(blackList);
        }
    }

    /**
     *   does this element have full height padding
     */
   private boolean hasFullHeightPadding() throws CheckedLoggingException
   {
        if(element.getStyleMap().containsKey("padding-top"))
        {
            // True only for the exact value "100%" on padding-top.
            if(element.getStyleMap().get("padding-top").isEmpty() == false
                    && element.getStyleMap().get("padding-top").equals("100%"))
            {
                return true;
            }
        }

        return false;
   }


   /**
    * Determines whether an image's height and width are set with keywords.
    *
    * @param backSize - CSS background-size property.
    * @return True if set with keywords contain or cover.
    */
   private boolean isFitKeyword(String backSize)
   {
       // Case is ignored; a two-value size such as "contain cover" is not a keyword.
       return backSize.equalsIgnoreCase("contain") || backSize.equalsIgnoreCase("cover");
   }

    /**
     * @param property - name of property e.g width or height
     * @return true if property exist and ends with "px"
     */
    private boolean hasPixelProperty( String property ) throws CheckedLoggingException
    {
        String value = element.getComputedStyleMap().get( property );
        return value != null && value.endsWith("px");
    }

    /**
     * Returns property value in pixels.
     *
     * @param property - name of property e.g width or height
     */
    private int getPixelProperty( String property ) throws CheckedLoggingException
    {
        String value = element.getComputedStyleMap().get( property );
        // A value without px gives 0; "12.5px" throws NumberFormatException.
        return( value != null && value.endsWith( "px" ) )
                ? Integer.parseInt( value.substring( 0, value.length() - 2 ) )
                : 0;
    }

    /**
     * Holds size dimensions.
     *
     */
    private static class Size
    {
        /**
         * Immutable; height always comes first in the constructor.
         */
        private final int height;
        private final int width;

        /**
         * Constructor.
         *
         * @param height - Height.
         * @param width - Width.
         */
        Size(int height, int width)
        {
            this.height = height;
            this.width = width;
        }

        /**
         * Gets width.
         * @return Width.
         */
        public int getWidth()
        {
            return width;
        }

        /**
         * Gets height.
         * @return Height.
         */
        public int getHeight()
        {
            return height;
        }
    }
}
