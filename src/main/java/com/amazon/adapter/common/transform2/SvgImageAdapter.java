/*
 * Turns an SVG element into an imageNode layout container that wraps parentNode, a feature set
 * that holds the image resource and its size and alignment style. createContainer (or
 * renderTemplate) builds both nodes. processPreamble parses the SVG root and either sizes the
 * wrapped image in layoutWrappedImage or, if the SVG is invalid or wrapping throws, uses
 * attachFallbackResource, which sizes through SvgImageSizer and flags do-raster. processAfter
 * pushes imageNode as the open frame, processDone applies source info to parentNode's style, and
 * finish pops the frame and adds imageNode to the enclosing frame node. Child nodes of the element
 * are not transformed.
 */
package com.amazon.adapter.common.transform2;

import java.math.BigDecimal;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.NodeList;

import com.amazon.adapter.common.model.IntRange;
import com.amazon.adapter.common.conversion2.ReaderSettings;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.html.style.SvgImageSizer;
import com.amazon.adapter.html.style.SvgRootParser;
import com.amazon.anchor.Anchor;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ChangeType;
import com.amazon.document.model.enums.GraphicType;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.book.factory.ValueFactory;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.style.IdGenerator;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.math.UnitResolver;

public class SvgImageAdapter extends BlockElementHandler {
    // Container for the raw image
    protected LayoutContainer imageNode = null;
    /**
     * Receives the SVG resource and the size and alignment style. It is created in createContainer or
     * renderTemplate, so it is null before either runs.
     */
    private ImageContainer parentNode;
    /**
     * The element this adapter was built for. It is used as the source anchor when the
     * viewBox/content size warning is logged.
     */
    private final StyledNode svgSource;
    /**
     * Finds resources and computes dimensions. It is built from the render context and the same
     * element.
     */
    private final SvgImageSizer elementBuilder;
    /**
     * Parses the SVG root once processPreamble or renderTemplate calls parse(). Every size,
     * viewBox and alignment getter below reads from it.
     */
    private final SvgRootParser svgReader;
    private final ValueFactory valueFactory;
    /**
     * Set when no computed width or height could be found. attachImageNode then attaches parentNode
     * to imageNode and imageNode to its parent.
     */
    private boolean missingSize;
    /**
     * Null or blank means the resource is looked up by href alone.
     */
    private String templateId;
    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * The largest relative difference between the SVG's width/height and its viewBox at which
     * requiresViewBoxAdjust still repositions the contents instead of logging.
     */
    private static final double ASPECT_TOLERANCE = 0.02;

    public SvgImageAdapter( StyledNode element, NodeRendererFactory rendererFactory, RenderContext renderContext ) {
        super( element, rendererFactory, renderContext );
        this.svgSource = element;
        this.elementBuilder = new SvgImageSizer( renderContext, element );
        this.svgReader = new SvgRootParser( element );
        this.valueFactory = renderContext.getBookContext().getValueFactory();
        // Reset per instance. Only a failed applyDimensions sets it to true.
        this.missingSize = false;
    }

    /**
     * Only stores the template id. A non-blank id makes layoutWrappedImage
     * build a template resource instead of a plain one.
     */
    public void setTemplateId( String templateId ) {
        this.templateId = templateId;
    }

    /** {@inheritDoc} */
    @Override
    public void prepare() {
        // do nothing;
    }

    /**
     * Fallback path. It always uses findResource and ignores templateId. It needs parentNode to
     * exist, so createContainer must already have run.
     */
    private void attachFallbackResource() throws CheckedLoggingException {
        String sourceId = svgReader.getImageHref();
        final Resource resource = elementBuilder.findResource( sourceId );
        // Records on the resource metadata whether the SVG has content.
        resource.getMetadata().setProperty( "hasTextContent",
                        valueFactory.createBooleanValue( svgReader.hasContent() ) );
        parentNode.setResource( resource );
        // A false result means setDimensions found no usable width/height. The resource stays
        // attached but is not flagged for rasterizing.
        if( !applyDimensions( svgReader.getRootNode() ) ) {
            LogUtil.log( MessageCode.YJ_ADAPTER_SVG_IMG_NO_COMPUTED_WIDTH_HEIGHT );
            missingSize = true;
        }
        else {
            // do-raster is set only when sizing succeeded.
            this.parentNode.getAttributes().setProperty( "do-raster", valueFactory.createBooleanValue( true ) );
        }
    }

    /**
     * Any CheckedLoggingException from the wrapped layout is swallowed: it is logged at debug,
     * with an extra fixed-layout warning, and attachFallbackResource then sets the resource again
     * on parentNode. An invalid parse skips straight to the fallback.
     */
    @Override
    public void processPreamble() throws CheckedLoggingException {
        svgReader.parse();
        if( svgReader.isValid() ) {
            try {
                layoutWrappedImage();
                return;
            }
            catch( CheckedLoggingException e ) {
                if( context.getBookContext().getReaderSettings().isFixedLayout() ) {
                    LogUtil.log( MessageCode.YJ_ADAPTER_SVG_UNSUP_FOR_FL );
                }
                logger.debug(
                                MessageCode.YJ_ADAPTER_SVG_DEBUG,
                                "Error when wrapping Image container : " + e.getMessage() );
            }
        }
        attachFallbackResource();
    }

    /**
     * Attaches the resource to parentNode, then chooses sizes. With fixed SVG dimensions it scales
     * the resource into the view. Otherwise it compares aspect ratios and either hands off to
     * applyDimensions or sets pixel (fixed layout) or percent-of-viewBox sizes.
     */
    private void layoutWrappedImage() throws  CheckedLoggingException {

        final ReaderSettings settings = context.getBookContext().getReaderSettings();
        String sourceId = svgReader.getImageHref();
        final Resource resource;
        // A non-blank templateId switches to the template lookup, which renderTemplate relies on.
        if( StringUtils.isBlank( templateId ) ) {
            resource = elementBuilder.findResource( sourceId );
        }
        else {
            resource = elementBuilder.lookupResource( templateId, sourceId );
        }
        this.parentNode.setResource( resource );

        if( context.getStoryContext().isEnabled() ) {
            parentNode
                            .getAttributes()
                            .recordObject( 0, GraphicType.SVG, ChangeType.ADDED );
        }
        PropertyMap properties = resource.getProperties();
        long resourceHeight = properties.getProperty( PropertyKey.RESOURCE_HEIGHT ).getLong();
        long resourceWidth = properties.getProperty( PropertyKey.RESOURCE_WIDTH ).getLong();
        long viewWidth = svgReader.getSvgWidth();
        long viewHeight = svgReader.getSvgHeight();
        double svgWidth = svgReader.getViewBoxWidth();
        double svgHeight = svgReader.getViewBoxHeight();
        int scaleWidth = svgReader.getImageWidth();
        int scaleHeight = svgReader.getImageHeight();
        boolean fixedSize = svgReader.isDimensionsValid();
        boolean keepAspect = svgReader.isAspectRatioEnabled();
        if( fixedSize && settings.isFixedLayout() ) {
            LogUtil.log( MessageCode.YJ_ADAPTER_SVG_HEIGHT_WIDTH_NOT_PERCENT );
        }
        // Example with view 300x200, resource 300x400: heightRatio 0.5, widthRatio 1.0, minRatio
        // 0.5. With aspect kept, image 80x50 and viewBox 100x100, minScale is min(0.5, 0.8) = 0.5,
        // giving 75x100 px.
        if( fixedSize ) {
            // The SVG is a fixed size, so use the size
            double heightRatio = (viewHeight / (double) resourceHeight);
            double widthRatio = (viewWidth / (double) resourceWidth);
            double minRatio = Math.min( heightRatio, widthRatio );
            if( keepAspect ) {
                double minScale = Math.min( scaleHeight / svgHeight, scaleWidth
                                / svgWidth );
                setSizeWithUnit( minRatio * minScale * resourceWidth, minRatio * minScale
                                * resourceHeight, UnitType.UNIT_PIXEL );
            } else {
                double scaledHeight = scaleHeight / svgHeight;
                double scaledWidth = scaleWidth / svgWidth;
                // Only the non-limiting axis gets its own image/viewBox scale. With the numbers
                // above and scaledHeight 0.5, the width is 0.5*300 = 150 and the height is
                // 0.5*0.5*400 = 100.
                if( heightRatio < widthRatio ) {
                    setSizeWithUnit( minRatio * resourceWidth, minRatio * scaledHeight * resourceHeight,
                                    UnitType.UNIT_PIXEL );
                } else {
                    setSizeWithUnit( minRatio * scaledWidth * resourceWidth, minRatio * resourceHeight,
                                    UnitType.UNIT_PIXEL );
                }
            }
            // FIXED_WIDTH/FIXED_HEIGHT on imageNode take the raw image width and height from the
            // markup, not the computed pixel size.
            setFixedOrPercentSize( true, scaleWidth, scaleHeight );
        } else {
            if( requiresViewBoxAdjust() ) {
                // The viewbox does not match the size
                setFixedOrPercentSize( true, svgWidth, svgHeight );
                imageNode.setLayoutType( PageLayout.SCALE_FIT );
            } else {
                // The image size isn't specified, so treat it as percent
                setFixedOrPercentSize( false, scaleWidth, scaleHeight );
            }
            // A resource height or view height of zero gives Infinity or NaN here.
            // BigDecimal.valueOf then throws NumberFormatException, which is rethrown as checked.
            double sourceRatio = resourceWidth / (double) resourceHeight;
            double viewRatio = viewWidth / (double) viewHeight;
            boolean customLayout = context.getBookContext().getReaderSettings().isFixedLayout();
            double targetWidth = viewWidth;
            double targetHeight = viewHeight;
            boolean ratioDiffers;
            try {
                // BigDecimal makes this an exact comparison, so any difference in the doubles
                // counts. For example, 300x200 against 600x400 gives 1.5 and 1.5, which are equal,
                // and the target stays at the view size.
                ratioDiffers = BigDecimal.valueOf( sourceRatio ).compareTo(BigDecimal.valueOf( viewRatio )) != 0;
            }
            catch( NumberFormatException e ) {
                throw new CheckedLoggingException( MessageCode.YJ_ADAPTER_ERROR_INTERNAL, e );
            }
            if( ratioDiffers ) {
                // Without preserved aspect ratio, sizing is handed to applyDimensions, and the
                // early returns skip the size style and setZeroWidth.
                if( !keepAspect ) {
                    if (!applyDimensions( svgReader.getRootNode())) {
                        LogUtil.log( MessageCode.YJ_ADAPTER_SVG_IMG_NO_COMPUTED_WIDTH_HEIGHT );
                        missingSize = true;
                        return;
                    }
                    else {
                        this.parentNode.getAttributes().setProperty( "do-raster", valueFactory.createBooleanValue( true ) );
                        return;
                    }
                } else {
                    // Fits the resource inside the view. With view 600x300 and resource 300x200,
                    // the ratios are 1.5 and 2.0, so the target is 450x300.
                    double minRatio = Math.min( (double) viewHeight / (double) resourceHeight,
                                                (double) viewWidth / (double) resourceWidth );
                    targetWidth = minRatio * resourceWidth;
                    targetHeight = minRatio * resourceHeight;
                    // With view 600x500 and resource 300x200, minRatio is 2.0, the target width
                    // rounds to 600, which equals the view width, and the layout becomes
                    // HORIZONTAL.
                    if( isRoundedEqual( minRatio, resourceWidth, viewWidth ) ) {
                        // A SCALE_FIT layout can only come from the viewBox-adjust branch above.
                        // The unsupported change is logged before it is overwritten.
                        if( PageLayout.SCALE_FIT.equals( imageNode.getLayoutType() ) ) {
                            final Anchor anchor = SourceMap.getInstance().createSource( parentNode );
                            LogUtil.log( MessageCode.YJ_ADAPTER_SVG_LAYOUT_CHANGE_UNSUPPORTED,
                                         anchor.resolve() );
                        }
                        // The image is the same width as the view, so change layout to horizontal
                        imageNode.setLayoutType( PageLayout.HORIZONTAL );
                    }
                }
            }
            // Fixed layout gets pixels. Otherwise the size is a percentage of the viewBox, so a
            // 450 target in a 900-wide viewBox becomes 50%.
            if( customLayout ) {
                setSizeWithUnit( targetWidth, targetHeight, UnitType.UNIT_PIXEL );
            } else {
                setSizeWithUnit( (targetWidth * 100) / svgWidth, (targetHeight * 100) / svgHeight,
                                UnitType.UNIT_PERCENT );
            }

            setZeroWidth( svgReader.getRootNode() );
        }
    }

    private void setZeroWidth( final StyledNode node ) throws CheckedLoggingException {
        try {
            // Offsets on imageNode are adjusted only when the context has an index (not -1). Any
            // exception is wrapped as ERROR_INTERNAL.
            if( context.getIndex() != -1 ) {
                imageNode.getAttributes()
                         .adjustOffsets( getContainerValue(), context.getIndex() );
            }
            return;
        }
        catch( Exception e ) {
            throw new CheckedLoggingException( MessageCode.YJ_ADAPTER_ERROR_INTERNAL, e );
        }
    }

    /**
     * Lets SvgImageSizer size parentNode against the viewBox. If that succeeds and parentNode's
     * stylesheet has a WIDTH, the width is copied onto imageNode through addWidthBox.
     */
    private boolean applyDimensions( StyledNode node ) throws CheckedLoggingException {
        boolean fits = false;
        fits = elementBuilder.setDimensions( node, svgReader.getViewBoxWidth(), svgReader.getViewBoxHeight(),
                                 parentNode );
        final ViewSource viewSource = parentNode.getStyleSheet();
        if (fits && viewSource != null && viewSource.getDescriptor().hasProperty( PropertyKey.WIDTH ) ) {
            addWidthBox( viewSource.getDescriptor().getProperty( PropertyKey.WIDTH ) );
        }

        return fits;
    }

    /**
     * Builds a new paragraph style with a generated class name that holds only the copied width
     * measure and unit. It marks imageNode with "Amzn-Added-SVG-Box" and sets the cached style as
     * imageNode's stylesheet.
     */
    private void addWidthBox( PropertyValue2 widthValue ) {
        StyleCacheKey key = new StyleCacheKey();
        key.setKind( StyleKind.PARA );
        key.setClassName( IdGenerator.generateId( true ) );
        ViewSource viewSource =
            context.getBookContext().getBookFactory().createStyle( key.toString() );

        PropertyValue2 boxWidth = valueFactory.createDoubleValueWithUnit( widthValue.getMeasure().getValue(),
                                                                         widthValue.getMeasure().getUnit() );
        viewSource.getDescriptor().setProperty( PropertyKey.WIDTH, boxWidth );
        imageNode.getAttributes().setProperty( "Amzn-Added-SVG-Box", valueFactory
                        .createBooleanValue( true ) );
        imageNode.setStyleSheet( context.getBookContext().getStyleCacheManager().getCachedStyle( viewSource ) );
    }

    /**
     * Either of two tests makes the result true. In fixed layout, the image metadata size differs
     * from the viewBox. Otherwise, the SVG size and viewBox differ by under ASPECT_TOLERANCE on
     * both axes.
     */
    private boolean requiresViewBoxAdjust() throws CheckedLoggingException {
        final ReaderSettings settings = context.getBookContext().getReaderSettings();
        boolean needsAdjust = false;
        long viewWidth = svgReader.getSvgWidth();
        long viewHeight = svgReader.getSvgHeight();
        double svgWidth = svgReader.getViewBoxWidth();
        double svgHeight = svgReader.getViewBoxHeight();
        int scaleWidth = svgReader.getImageWidth();
        int scaleHeight = svgReader.getImageHeight();

        if( settings.isFixedLayout() ) {
            IntRange viewBox = ConversionUtils.getImageMetadata( settings, context.getResource() );
            // The IntRange start is compared with the viewBox width and the end with its height.
            if( viewBox.getEnd() != svgReader.getViewBoxHeight() || viewBox.getStart() != svgReader.getViewBoxWidth() ) {
                // The viewbox has been set to a new size
                needsAdjust = true;
            }
        }
        if( viewHeight != svgHeight || viewWidth != svgWidth ) {
            // For example, SVG 200x100 with viewBox 198x100 gives |1 - 200/198| ≈ 0.0101 < 0.02,
            // so the contents are adjusted. A viewBox of 150x100 gives 0.333, so only the
            // unhandled-positioning message is logged.
            if( Math.abs( 1 - (viewHeight / svgHeight) ) < ASPECT_TOLERANCE && Math
                            .abs( 1 - (viewWidth / svgWidth) ) < ASPECT_TOLERANCE ) {
                // 'Close enough', so reposition the contents of the viewbox
                needsAdjust = true;
            } else {
                LogUtil.log( MessageCode.YJ_ADAPTER_SVG_POSITIONING_UNHANDLED, false );
            }
        }
        // If we're adjusting AND the svg markup for size is not 100%
        if (needsAdjust && ((scaleHeight != 100 && scaleHeight != 0) || (scaleWidth != 100 && scaleWidth != 0))){
            final Anchor anchor = SourceMap.getInstance().createSource( svgSource );
            LogUtil.log( MessageCode.YJ_ADAPTER_SVG_VIEWBOX_CONTENT_SIZE_DIFF, anchor.resolve() );
        }
        return needsAdjust;
    }

    private boolean isRoundedEqual( double value, long expected, long actual ) {
        // Rounds to the nearest int, so 1.499 * 300 = 449.7 counts as equal to 450.
        if( (int) Math.round( value * expected ) == actual ) {
            return true;
        }
        return false;
    }

    /**
     * The fixed branch writes unitless FIXED_WIDTH/FIXED_HEIGHT into imageNode's properties. The
     * percent branch builds a new cached style on imageNode in which a zero dimension becomes
     * 100%.
     */
    private void setFixedOrPercentSize( boolean fixed, double width, double height )
                                                                                    throws CheckedLoggingException {
        PropertyValue2 widthValue;
        PropertyValue2 heightValue;
        if( fixed ) {
            widthValue = valueFactory.createDoubleValue( width );
            heightValue = valueFactory.createDoubleValue( height );
            PropertyMap props = imageNode.getProperties();
            props.setProperty( PropertyKey.FIXED_HEIGHT,
                                    heightValue );
            props.setProperty( PropertyKey.FIXED_WIDTH,
                                    widthValue );
        } else {
            final StyleCacheKey key = new StyleCacheKey();
            key.setKind( StyleKind.PARA );
            key.setClassName( IdGenerator.generateId( true ) );
            ViewSource viewSource = context.getBookContext().getBookFactory().createStyle( key.toString() );

            if( width == 0 ) {
                // The image will not display without this
                width = 100;
            }
            if( height == 0 ) {
                // The image will not display without this
                height = 100;
            }
            widthValue = valueFactory.createDoubleValueWithUnit( width, UnitType.UNIT_PERCENT );
            heightValue = valueFactory.createDoubleValueWithUnit(
                                                              height,
                                                              UnitType.UNIT_PERCENT );
            PropertyMap props = viewSource.getDescriptor();
            props.setProperty( PropertyKey.WIDTH, widthValue );
            props.setProperty( PropertyKey.HEIGHT, heightValue );
            imageNode.setStyleSheet( context.getBookContext().getStyleCacheManager().getCachedStyle( viewSource ) );
        }
    }

    /**
     * Always styles parentNode, never imageNode. It creates a new generated paragraph style with
     * width and height in the given unit, adds LEFT/TOP from the image x/y in pixels for fixed
     * layout, and sets BOX_ALIGN. It caches the style before convertHolder runs on it.
     */
    private void setSizeWithUnit( double width, double height, UnitType unit )
                                                                              throws CheckedLoggingException {
        ViewSource viewSource = null;

        final StyleCacheKey key = new StyleCacheKey();
        key.setKind( StyleKind.PARA );
        key.setClassName( IdGenerator.generateId( true ) );
        // The view source is named by key.toString(), which carries the generated class name.
        viewSource = context.getBookContext().getBookFactory().createStyle( key.toString() );
        boolean customLayout = context.getBookContext().getReaderSettings().isFixedLayout();

        PropertyValue2 widthValue = valueFactory.createDoubleValueWithUnit( width, unit );
        PropertyValue2 heightValue = valueFactory.createDoubleValueWithUnit( height, unit );
        PropertyMap props = viewSource.getDescriptor();
        props.setProperty( PropertyKey.WIDTH, widthValue );
        props.setProperty( PropertyKey.HEIGHT, heightValue );
        if( customLayout ) {
            PropertyValue2 x = valueFactory.createDoubleValueWithUnit( svgReader.getImageX(),
                                                                     UnitType.UNIT_PIXEL );
            props.setProperty( PropertyKey.LEFT, x );

            PropertyValue2 y = valueFactory.createDoubleValueWithUnit( svgReader.getImageY(),
                                                                     UnitType.UNIT_PIXEL );
            props.setProperty( PropertyKey.TOP, y );
        }
        setAlignment( viewSource.getDescriptor(), svgReader.getAspectRatio() );
        parentNode.setStyleSheet( context.getBookContext().getStyleCacheManager().getCachedStyle( viewSource ) );
        UnitResolver.convertHolder( viewSource, customLayout, valueFactory );
    }

    /**
     * Sets the box alignment property based on an SVG align attribute.
     *
     * @param props the properties to update
     * @param alignment the SVG alignment value
     * @throws CheckedLoggingException
     */
    private void setAlignment( PropertyMap props, String alignment )
                                                                      throws CheckedLoggingException {
        // Only the first four characters are read. "xMinYMid" gives "xMin", which maps to left.
        // Blank maps to center. "none" is logged as unsupported and also gets center.
        PropertyValue2 value2 = null;

        String alignmentKey = extractAlignmentKey( alignment );
        if( StringUtils.isBlank( alignmentKey ) ) {
            value2 = valueFactory.createStringValue( "center" );
        } else if( alignmentKey.toLowerCase( Locale.ENGLISH ).equals( "xmid" ) ) {
            value2 = valueFactory.createStringValue( "center" );
        } else if( alignmentKey.toLowerCase( Locale.ENGLISH ).equals( "xmin" ) ) {
            value2 = valueFactory.createStringValue( "left" );
        } else if( alignmentKey.toLowerCase( Locale.ENGLISH ).equals( "xmax" ) ) {
            value2 = valueFactory.createStringValue( "right" );
        } else {
            final Anchor anchor = SourceMap.getInstance().createSource( this.parentNode );
            LogUtil.log( MessageCode.YJ_ADAPTER_SVG_ALIGNMENT_UNSUPPORTED, anchor.resolve(), alignment );
            value2 = valueFactory.createStringValue( "center" );
        }

        props.setProperty( PropertyKey.BOX_ALIGN,
                                value2 );
    }

    private String extractAlignmentKey( String alignment ) {
        String alignmentKey = null;
        // A non-blank value shorter than four characters makes substring throw
        // StringIndexOutOfBoundsException.
        if( StringUtils.isNotBlank( alignment ) ) {
            alignmentKey = alignment.substring( 0, 4 );
        }
        return alignmentKey;
    }

    @Override
    protected void createContainer() throws CheckedLoggingException {
        // Only parentNode goes into containers. imageNode is attached by hand in attachImageNode.
        imageNode = getBookState().getBookFactory().createLayoutContainer();
        parentNode = context.getBookContext().getBookFactory().createFeatureSet();

        containers.put( parentNode, 0 );
    }

    @Override
    public void processAfter() throws CheckedLoggingException {
        // imageNode is pushed and begun before the superclass runs, so it is the open element
        // while children are processed. The matching popFrame happens in attachImageNode.
        context.getStoryContext().pushFrame( imageNode );
        super.processAfter();
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        // Source info is applied to parentNode's stylesheet, which setSizeWithUnit or
        // SvgImageSizer may have set.
        applySourceInfo( parentNode.getStyleSheet() );
    }

    @Override
    public void finish() throws CheckedLoggingException {
        super.finish();
        // super.finish runs first, while imageNode is still the top frame. It is popped only
        // afterwards.
        attachImageNode();
    }

    protected void attachImageNode() throws CheckedLoggingException {

        context.getStoryContext().popFrame();
        // parentNode is already imageNode's child (BlockElementHandler.processAfter); the image
        // joins the enclosing frame whether or not its size was found.
        context.getStoryContext().peekFrameNode().addChild( imageNode );
    }

    @Override
    protected boolean transformChildNodes( NodeList nl ) throws CheckedLoggingException {
        // No child node is transformed. The method returns true without reading nl.
        return true;
    }

    /**
     * An alternative to createContainer plus processPreamble. It builds both nodes without
     * registering parentNode in containers and stores the template id before layout so that
     * lookupResource is used. Exceptions propagate because there is no fallback here.
     */
    public void renderTemplate( String svgTemplate ) throws CheckedLoggingException {
        imageNode = getBookState().getBookFactory().createLayoutContainer();
        parentNode = context.getBookContext().getBookFactory().createFeatureSet();

        svgReader.parse();
        setTemplateId( svgTemplate );
        layoutWrappedImage();
    }
}
