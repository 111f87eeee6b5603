/*
 * Sizes and positions a popup from the "data-amzn-boundingbox" attribute once processing is done.
 * It reads the attribute as inline style declarations and converts WIDTH, HEIGHT, TOP and LEFT to
 * pixels by multiplying by 75 and rounding up. It writes those values and POSITION "fixed" into a
 * new style, which becomes the container's stylesheet. The container and its ORDINAL property and
 * zoom link come from the inherited OrdinalAdapter.createContainer.
 */
package com.amazon.adapter.common.transform2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.ConversionMessage;
import com.amazon.conversion.errors.MessageCode;

/**
 * <p>A PDF backed fl popup box with custom size specified by
 * "data-amzn-boundingbox"
 *
 * <p> A popup that is sized according to the coordinates provided by the
 * "data-amzn-boundingbox" attribute in the markup.
 */
public class PdfBoundingBoxAdapter extends OrdinalAdapter {

    // Ordered list of keys that are parsed from an iframe attribute.
    public static final List<PropertyKey> BOUNDING_BOX_KEYS =
        Collections.unmodifiableList( new ArrayList<PropertyKey> () {
            {
                // The list order is the order in which the four pixel properties are written. Each
                // key is matched against the parsed declarations through getName().
                add( PropertyKey.WIDTH );
                add( PropertyKey.HEIGHT );
                add( PropertyKey.TOP );
                add( PropertyKey.LEFT );
            }
        } );

    public PdfBoundingBoxAdapter( StyledNode node, NodeRendererFactory rendererFactory, RenderContext renderContext ) {
        super( node, rendererFactory, renderContext );
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        // parse attribute
        Map<String, String> styleMap = new HashMap<String, String>();
        String inlineStyle = element.getAttributes().get( "data-amzn-boundingbox" );

        // A missing attribute is only logged. Execution goes on and passes the null value to
        // parseInlineStyle.
        if( inlineStyle == null ) {
            LogUtil.log( new ConversionMessage( MessageCode.YJ_ADAPTER_PDF_BACKED_FL_POPUP_WITHOUT_BOUNDINGBOX )
                                .setArgs( "Src id : " + HtmlStyles.getSourceId( element )) );
        }

        HtmlStyles.parseInlineStyle( inlineStyle, styleMap );

        // The style is assigned to the inherited firstLineBox field and named after
        // createCharStyle().toString().
        firstLineBox = getBookState().getBookFactory().createStyle( createCharStyle().toString() );

        for( PropertyKey key : BOUNDING_BOX_KEYS ) {
            // -1 stays as the written value when the key is absent (Double.parseDouble(null)
            // throws) or not numeric. For example, "abc" is logged and becomes -1 px.
            int pixelVal = -1;
            try {
                // The value is multiplied before it is rounded up. For example, 2.3 * 75 = 172.5,
                // which rounds up to 173.
                pixelVal = (int) Math.ceil( Double.parseDouble( styleMap.get( key.getName() ) ) * 75 );
            }
            catch( Exception e ) {
                LogUtil.log( new ConversionMessage( MessageCode.YJ_ADAPTER_PDF_BACKED_FL_POPUP_WITHOUT_BOUNDINGBOX )
                    .setArgs( "Src id : " + HtmlStyles.getSourceId( element ),
                              "Exception " +  e.getMessage() ).withCause( e ) );
            }
            // This runs for every key even after a parse failure, so the box always gets all four
            // properties.
            firstLineBox.getDescriptor().setProperty( key,
                                                     getBookState().getValueFactory()
                                                             .createLongValueWithUnit(
                                                                                       pixelVal,
                                                                                       UnitType.UNIT_PIXEL ) );
        }

        // The position is set after the loop, so the popup is placed at the TOP/LEFT pixel offsets
        // written above.
        firstLineBox.getDescriptor()
            .setProperty( PropertyKey.POSITION,  getBookState().getValueFactory().createStringValue( "fixed" ) );
        getContainer().setStyleSheet( firstLineBox );

    }
}
