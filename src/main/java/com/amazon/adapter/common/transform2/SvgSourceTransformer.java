/*
 * Renders an SVG source element through ImageTransformer's imageStyle. processPreamble parses the
 * SVG, finds the resource, forces the SVG mime type and the text-content flag, and attaches the
 * resource to imageStyle. Only when sizing succeeds is imageStyle flagged do-raster and the first
 * registered container appended to the TextHolder container. processDone keeps the stylesheet
 * properties across super.processDone and clears the node id. processAfter and finish bracket the
 * element with section registration and the drop-cap flag, which finish always resets.
 */
package com.amazon.adapter.common.transform2;

import java.util.HashMap;
import java.util.Map;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.html.style.SvgImageSizer;
import com.amazon.adapter.html.style.SvgRootParser;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.book.factory.ValueFactory;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;

/**
 * Renders the source element of an image
 */
public class SvgSourceTransformer extends ImageTransformer {

    private final StyledNode source;
    private final ValueFactory valueFactory;
    private final SvgImageSizer elementBuilder;

    public SvgSourceTransformer( StyledNode node, NodeRendererFactory rendererFactory, RenderContext renderContext ) throws CheckedLoggingException {
        super( node, rendererFactory, renderContext );
        this.source = node;
        valueFactory = context.getBookContext().getValueFactory();
        elementBuilder = new SvgImageSizer( context, node );
    }

    @Override
    public void processPreamble() throws CheckedLoggingException {
        // A new parser is created and parsed on each call. It is not stored in a field.
        SvgRootParser svgReader = new SvgRootParser( source );
        svgReader.parse();
        StyledNode node = svgReader.getRootNode();
        String sourceId = svgReader.getImageHref();
        final Resource resource = elementBuilder.findResource( sourceId );
        // The mime type is set to SVG whatever the resource held before.
        resource.setMime( ResourceFormat.SVG.getMime() );
        resource.getMetadata().setProperty( "hasTextContent",
                                  valueFactory.createBooleanValue( svgReader.hasContent() ) );
        imageStyle.setResource( resource );
        // On failure only a message is logged. The resource stays on imageStyle, but no do-raster
        // flag is set and no container is appended.
        if( !checkSize( node, svgReader.getViewBoxWidth(), svgReader.getViewBoxHeight() ) ) {

            LogUtil.log( MessageCode.YJ_ADAPTER_SVG_IMG_NO_COMPUTED_WIDTH_HEIGHT );

        }
        else {
            imageStyle.getAttributes().setProperty( "do-raster", valueFactory.createBooleanValue( true ) );
            ((TextHolder)container).appendContainer( getFirstContainerEntry().getKey() );
        }
    }

    @Override
    public void processDone() throws  CheckedLoggingException {
        // Save the current properties so they survive super.processDone()
        Map<PropertyKey, PropertyValue2> map = new HashMap<PropertyKey, PropertyValue2>();
        // Snapshot of every key in the current stylesheet. The snapshot stays empty when there is
        // no stylesheet or descriptor.
        ViewSource viewSource = imageStyle.getStyleSheet();
        if (null != viewSource && null != viewSource.getDescriptor() ) {
            PropertyMap  properties = viewSource.getDescriptor();
            for(PropertyKey key: properties.getKeys()) {
                map.put( key, properties.getProperty( key ) );
            }
        }

        super.processDone();

        // Restore the saved properties
        viewSource = imageStyle.getStyleSheet();
        if (!map.isEmpty()) {
            for( Map.Entry<PropertyKey, PropertyValue2> entry : map.entrySet() ) {
                viewSource.getDescriptor().setProperty( entry.getKey(), entry.getValue() );
            }
        }

        if( null != imageStyle.getNodeInfo() ) {
            // The id is set to an empty string only when node info exists.
            imageStyle.getNodeInfo().setId( "" );
        }
    }

    @Override
    public void processAfter() throws CheckedLoggingException {
        getSection().addItem( element );

        // Any value of "dropcap", even an empty one, turns the flag on.
        if( element.getAttributes().get( "dropcap" ) != null ) {
            context.setDropCap( true );
        }
    }

    @Override
    public void finish() {
        // Reset
        context.setDropCap( false );
        // Undoes processAfter: the flag is cleared even if it was never set, and the element is
        // removed from the section.
        getSection().removeItem( element );
    }

    private boolean checkSize( StyledNode node, double sizeX, double sizeY )
                                                                            throws CheckedLoggingException {
        // The viewBox size is passed as the reference, and imageStyle is the node being sized.
        return elementBuilder.setDimensions( node, sizeX, sizeY, imageStyle );
    }
}
