/*
 * Builds a full-page popup panel raster. After the superclass container exists, createContainer
 * calls useViewportSize and setRasterAttributes on the page rasterizer and wraps the feature-set
 * holder in a new layout container under the main container. It also ties the element's source id
 * to a range in the holder and tags the holder with raster properties. processDone then gives the
 * container a fixed-position style pinned at 0,0, with width and height in pixels taken from the
 * same rasterizer.
 */
package com.amazon.adapter.common.transform2;

import java.util.Map;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.PageRasterizer;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.AttributedText;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.ConversionMessage;
import com.amazon.conversion.errors.MessageCode;

public class TargetPanelPopupTransformer extends OrdinalSheetAdapter {

  protected final ImageContainer pageStyle;
  private final PageRasterizer layoutSize;

  public TargetPanelPopupTransformer(
      final StyledNode targetPanelNode,
      final NodeRendererFactory factory,
      final RenderContext context) {
    super(targetPanelNode, factory, context);

    this.pageStyle = getBookState().getBookFactory().createFeatureSet();
    // The rasterizer works on this element and on the same pageStyle holder that createContainer
    // fills.
    this.layoutSize = new PageRasterizer(element, this.pageStyle, this.context);
  }

  @Override
  public void createContainer() throws CheckedLoggingException {
    super.createContainer();
    layoutSize.useViewportSize();
    layoutSize.setRasterAttributes();

    final LayoutContainer layoutContainer = getBookState().getBookFactory().createLayoutContainer();
    AttributedText attributedText = pageStyle.getAttributes();

    int currentSourceId = HtmlStyles.getSourceId(element);

    // Any exception from adding the range is logged as an internal error with its message, and the
    // container is still built, just without that range.
    try {
      attributedText.addRange(getContainerValue(), currentSourceId);
    } catch (Exception e) {
      LogUtil.log( new ConversionMessage(MessageCode.YJ_ADAPTER_ERROR_INTERNAL)
              .withHelpLink("Exception while adding offset to sourceId in TargetPanelPopupTransformer" + e.getMessage()));
    }
    
    // pageStyle ends up two levels below the main container: main container, then layout
    // container, then pageStyle.
    layoutContainer.addChild(this.pageStyle);

    super.getContainer().addChild(layoutContainer);

    ValueFactory valueFactory = context.getBookContext().getValueFactory();
    // always set Image Format to PDF
    PropertyValue2 formatValue =
        valueFactory.createStringValue(com.amazon.rasterizer.ImageFormat2.PDF.toString());
    pageStyle.getAttributes().setProperty("raster-io-format", formatValue);
    pageStyle.getAttributes().setProperty("transparent_color", valueFactory.createLongValue(16777216L));
    pageStyle.getAttributes().setProperty(
        "fullPageRaster", valueFactory.createBooleanValue(true));
    pageStyle.getAttributes().setProperty(
        "rasterPopup", valueFactory.createBooleanValue(true));
    // sourcenodeid is copied as textPopupSourceId only when the attribute map exists and holds
    // that key; otherwise no such property is set.
    final Map<?, ?> data = element.getAttributes();
    String sourceNodeId = null;
    if (null != data) {
      sourceNodeId = element.getAttributes().get("sourcenodeid");
      if (null != sourceNodeId) {
        pageStyle.getAttributes()
            .setProperty("textPopupSourceId", valueFactory.createStringValue(sourceNodeId));
      }
    }
  }

  @Override
  public void processDone() throws CheckedLoggingException {
    // The style is named from createCharStyle() and registered through the style cache, and the
    // container receives the cached instance.
    final ViewSource popupStyle =
        getBookState().getBookFactory().createStyle(createCharStyle().toString());
    
    popupStyle.getDescriptor().setProperty(PropertyKey.POSITION,
        getBookState().getValueFactory().createStringValue("fixed"));
    popupStyle.getDescriptor().setProperty(PropertyKey.TOP, context
        .getBookContext()
        .getDocumentHandle()
        .getValueFactory().createLongValueWithUnit(0L,
            UnitType.UNIT_PIXEL));
    popupStyle.getDescriptor().setProperty(PropertyKey.LEFT, context
        .getBookContext()
        .getDocumentHandle()
        .getValueFactory().createLongValueWithUnit(0L,
            UnitType.UNIT_PIXEL));
    // Width and height are doubles in pixels taken from the rasterizer, so a width of 600 gives
    // WIDTH 600.0 px, while TOP and LEFT are 0 px long values.
    popupStyle.getDescriptor().setProperty(PropertyKey.WIDTH, context
        .getBookContext()
        .getDocumentHandle()
        .getValueFactory()
        .createDoubleValueWithUnit(this.layoutSize.getWidth().doubleValue(), UnitType.UNIT_PIXEL));
    popupStyle.getDescriptor().setProperty(PropertyKey.HEIGHT, context
        .getBookContext()
        .getDocumentHandle()
        .getValueFactory()
        .createDoubleValueWithUnit(this.layoutSize.getHeight().doubleValue(), UnitType.UNIT_PIXEL));
    
    StyleCacheManager styleManager = context.getBookContext().getStyleCacheManager();
    ViewSource logoImageStyle = styleManager.getCachedStyle(popupStyle);
    getContainer().setStyle(logoImageStyle);
  }
}
