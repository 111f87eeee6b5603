/*
 * Turns a styled HTML element into a rasterized image entry on an ImageContainer. It holds a width
 * and height that start at 600×800 and can be replaced by loadSize from the element's computed
 * size or by useViewportSize from the page range or viewport. rasterize builds a dimension style
 * from the current size, setRasterAttributes marks the container with a missing-image resource and
 * pixel dimensions, and extractAltText gathers the element's text as alt text while registering
 * anchors. ensureDefaultSize keeps both dimensions positive after either size source is applied.
 */
package com.amazon.adapter.html.style;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import annotations.Accessor;

import com.amazon.adapter.common.conversion2.HtmlStyleApplier;
import com.amazon.adapter.common.hyperlink.HyperlinkResolver;
import com.amazon.adapter.common.model.IntRange;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.style.IdGenerator;
import com.amazon.logging.ConversionMessage;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.book.factory.ValueFactory;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.math.UnitResolver;

public class PageRasterizer
{
    /**
     * Source element whose styles, attributes, child text and owner document are read.
     */
    private final StyledNode element;
    /**
     * Target container that receives the style sheet, resource, raster attributes and alt text.
     */
    private final ImageContainer renderContext;
    /**
     * Supplies the book context (reader settings, value factory, factories, style cache) and the
     * current resource.
     */
    private final RenderContext pageContext;
    /**
     * Style keys copied verbatim from the element to the raster node in addition to width and
     * height.
     */
    private final Set<String> copiedAttributes = Collections.unmodifiableSet(new HashSet<String>(Arrays
            .asList("float")));
    /**
     * Pixel dimensions. They are boxed because the element can report null, which
     * ensureDefaultSize replaces.
     */
    private Double width;
    private Double height;

    public PageRasterizer(final StyledNode element, final ImageContainer renderContext,
            final RenderContext pageContext)
    {
        this.renderContext = renderContext;
        this.element = element;
        this.pageContext = pageContext;

        //assign default size
        this.width = Double.parseDouble("600");
        this.height = Double.parseDouble("800");
    }

    /**
     * Retrieve the rasterized page dimensions.
     *
     * @throws CheckedLoggingException
     */
    public void loadSize() throws CheckedLoggingException
    {
        // Either computed value may come back null or non-positive; ensureDefaultSize handles
        // both.
        this.width = this.element.getWidth(true);
        this.height = this.element.getHeight(true);
        ensureDefaultSize();
    }

    /**
     * If either dimension is null or ≤ 0, both are reset to 600×800 after a source-located message
     * is logged. For example, width 300 with height 0 becomes 600×800, not 300×800.
     */
    private void ensureDefaultSize() throws CheckedLoggingException
    {
        if (this.width == null || this.height == null || this.width <= 0 || this.height <= 0) 
        {
            Anchor location = SourceMap.getInstance().createSource(element);
            LogUtil.log(new ConversionMessage(MessageCode.YJ_ADAPTER_RASTER_NODE_ZERO_COMPUTED_WIDTH_HEIGHT)
                    .withSourceLocation(location.resolve()));

            this.width = Double.parseDouble("600");
            this.height = Double.parseDouble("800");
        }
    }

    /**
     * Update the dimensions of the content to the viewport.
     *
     * @throws CheckedLoggingException
     */
    public void useViewportSize() throws CheckedLoggingException
    {
        // The reader settings' page range takes priority and the resource viewport is the
        // fallback; the range start becomes the width and the end the height. For example, start
        // 1024 and end 768 give 1024×768.
        IntRange viewport = this.pageContext.getBookContext().getReaderSettings().getPageRange();
        if (viewport == null)
        {
            viewport = this.pageContext.getResource().getViewportSize();
        }

        // With no viewport, the error is logged and the previous size is kept; ensureDefaultSize
        // still checks it afterwards.
        if (viewport == null)
        {
            LogUtil.log(MessageCode.YJRASTERIZER_ERROR_MISSING_VIEWPORT);
        }
        else
        {
            this.width = (double)viewport.getStart();
            this.height = (double)viewport.getEnd();
        }

        ensureDefaultSize();
    }

    /*
     * Build a new img node carrying the width, height and float of the element
     * and apply the styles to it.
     */
    private ViewSource buildRasterNode(StyleCacheKey key) throws CheckedLoggingException
    {

        // createElement does not insert the img into the tree; the node only serves as input for
        // style rendering. Width and height come from the inline style, or from the attribute when
        // the style lacks them, as raw strings.
        StyledNode rasterNode = new StyledNode(element.getNode().getOwnerDocument().createElement("img"));
        String width = this.element.getStyleMap().get("width");
        if (width == null)
        {
            width = this.element.getAttributes().get("width");
        }
        String height = this.element.getStyleMap().get("height");
        if (height == null)
        {
            height = this.element.getAttributes().get("height");
        }
        if (width != null)
        {
            rasterNode.getStyleMap().put("width", width);
        }
        if (height != null)
        {
            rasterNode.getStyleMap().put("height", height);
        }

        /*
         * Copy the remaining attributes that affect the rendering.
         */
        for (final String attribute : this.copiedAttributes)
        {
            if (this.element.getStyleMap().containsKey(attribute))
            {
                rasterNode.getStyleMap().put(attribute, this.element.getStyleMap().get(attribute));
            }
        }

        // The result may be null, which rasterize handles by creating a style from the key.
        return HtmlStyleApplier.renderStyles(key, Arrays.asList(rasterNode), this.renderContext, this.pageContext,
                false);
    }

    /**
     * Create and apply a dimension specific style.
     *
     * @param useWidth Whether to set the width.
     * @param useHeight Whether to set the height.
     * @throws CheckedLoggingException
     */
    public void rasterize(final boolean useWidth, final boolean useHeight) throws CheckedLoggingException
    {
        /*
         * Compute style for the exact cropped size.
         */
        StyleCacheKey key = new StyleCacheKey();
        key.setKind(StyleKind.PARA);
        key.setFontFamily(IdGenerator.generateId(true));
        ValueFactory valueFactory = this.pageContext.getBookContext().getValueFactory();

        ViewSource viewSource = buildRasterNode(key);
        // The computed size is applied only when rendering gave no style, or a style with neither
        // WIDTH nor HEIGHT. In that case the style is created from the key or given a generated
        // id, the requested dimensions are set, and the result is deduplicated through the style
        // cache. Otherwise the rendered style is used as is, and useWidth and useHeight have no
        // effect.
        if (viewSource == null
                || !(viewSource.getDescriptor().hasProperty(PropertyKey.WIDTH) || viewSource.getDescriptor()
                        .hasProperty(PropertyKey.HEIGHT))) {
            if (viewSource == null)
            {
                viewSource = this.pageContext.getBookContext().getBookFactory().createStyle(key.toString());
            }
            else
            {
                viewSource = ConversionUtils.styleWithGeneratedId(viewSource, this.pageContext.getBookContext());
            }

            if (useWidth)
            {
                // The pixel width is scaled by the relative unit factor and stored in point units;
                // height below follows the same rule.
                final PropertyValue2 widthProperty = valueFactory.createDoubleValueWithUnit(this.width
                        * UnitResolver.getRelativeUnitFactor(), UnitType.UNIT_POINT);
                viewSource.getDescriptor().setProperty(PropertyKey.WIDTH, widthProperty);
            }

            if (useHeight)
            {
                final PropertyValue2 heightProperty = valueFactory.createDoubleValueWithUnit(this.height
                        * UnitResolver.getRelativeUnitFactor(), UnitType.UNIT_POINT);
                viewSource.getDescriptor().setProperty(PropertyKey.HEIGHT, heightProperty);
            }

            viewSource = this.pageContext.getBookContext().getStyleCacheManager().getCachedStyle(viewSource);
        }
        // Set on both paths, so the container always ends up with the chosen style.
        this.renderContext.setStyleSheet(viewSource);
    }

    /**
     * Flag the element as a rasterized image and attach a resource descriptor to be used for conversion.
     */
    public void setRasterAttributes() throws CheckedLoggingException
    {
        // The container's resource is the factory's missing-image resource, and the raster
        // attributes below describe the image.
        final Resource resource = this.pageContext.getBookContext().getImageResourceFactory().getMissingImageResource();

        this.renderContext.setResource(resource);

        // Mark this page as a rasterized page.
        final ValueFactory valueFactory = this.pageContext.getBookContext().getValueFactory();
        this.renderContext.getAttributes().setProperty("do-raster", valueFactory.createBooleanValue(true));
        this.renderContext.getAttributes().setProperty("width",
                valueFactory.createDoubleValueWithUnit(this.width, UnitType.UNIT_PIXEL));
        this.renderContext.getAttributes().setProperty("height",
                valueFactory.createDoubleValueWithUnit(this.height, UnitType.UNIT_PIXEL));

        // A fixed zoom factor of 4 is attached to every rasterized element.
        this.renderContext.getAttributes().setProperty(
                "zoom-factor",
                valueFactory.createLongValue(4L));

        if (element.getAttributes() != null) {
            String rasterTransform = element.getAttributes().get("data-amzn-raster-transform");
            // Transform validation is requested only when the attribute is exactly "true",
            // compared case-sensitively.
            if (rasterTransform != null && rasterTransform.equals("true")) {
                this.renderContext.getAttributes().setProperty("validate-for-transform",
                        valueFactory.createBooleanValue(true));
            }
        }
    }

    /**
     * Recursively locate text to apply as content description to the rasterized image.
     *
     * @param hrefResolver Current link target cache.
     * @throws CheckedLoggingException
     */
    public void extractAltText(final HyperlinkResolver hrefResolver) throws CheckedLoggingException
    {
        // Alt text and the hasTextContent flag are set only when the collected text is not blank;
        // otherwise the container's properties stay untouched.
        final StringBuffer content = new StringBuffer();
        this.collectText(this.element, this.pageContext, hrefResolver, content);

        final String plainText = content.toString();
        if (StringUtils.isNotBlank(plainText))
        {
            final String altText = ConversionUtils.truncateAltText(plainText);
            final ValueFactory valueFactory = this.pageContext.getBookContext().getValueFactory();
            final PropertyValue2 altTextValue = valueFactory.createStringValue(altText);
            this.renderContext.getProperties().put(PropertyKey.ALT_TEXT, altTextValue);
            this.renderContext.getAttributes()
                    .setProperty("hasTextContent", valueFactory.createBooleanValue(true));
        }
    }

    /**
     * Walks descendants depth-first in document order and registers each element's anchors under
     * the canonical page path. A block element adds a space before its content, and text nodes are
     * appended trimmed. For example, <p>Hello</p><p>World</p> gives " Hello World", but inline
     * <b>Hi</b><i>there</i> gives "Hithere".
     */
    private void collectText(final StyledNode styledNode, final RenderContext pageContext,
            final HyperlinkResolver hrefResolver, final StringBuffer content) throws CheckedLoggingException
    {
        final String pageName = HtmlStyles.getCanonicalPath(pageContext.getResource().getItemId());

        final NodeList children = styledNode.getNode().getChildNodes();
        for (int x = 0; x < children.getLength(); x++)
        {
            final Node child = children.item(x);
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                final StyledNode styledChild = new StyledNode(child);
                hrefResolver.registerAnchors(pageName, styledChild, this.renderContext, 0);
                if (HtmlStyles.isBlock(styledChild))
                {
                    content.append(" ");
                }
                collectText(styledChild, pageContext, hrefResolver, content);
            }

            if (child.getNodeType() == Node.TEXT_NODE)
            {
                final String value = child.getTextContent();
                if (StringUtils.isNotBlank(value))
                {
                    content.append(value.trim());
                }
            }
        }
    }

    /**
     * Retrieve the rasterized page width.
     *
     * @return Rasterized page width.
     */
    @Accessor
    public Double getWidth()
    {
        return this.width;
    }

    /**
     * Retrieve the rasterized page height.
     *
     * @return Rasterized page height.
     */
    @Accessor
    public Double getHeight()
    {
        return this.height;
    }
}
