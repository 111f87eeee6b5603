/*
 * Builds a layout-aware container for a fill-type page node. It reads the node's last item as an
 * enum value, converts it to a PageLayout and, when one resolves, maps it through the reverse
 * page-flow table into the container's layout type.
 */
package com.amazon.B.document.deserializer;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.B.document.options.EnumMappings;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums.PageLayout;
import com.amazon.sdk.deserializer.DeserializationContext;

public class FillTypeDeserializer extends ContainerDeserializer {

  public FillTypeDeserializer(DeserializationContext docContext, Page fillContainer) throws CheckedLoggingException {
    super(docContext, fillContainer);
  }

  @Override
  public Container2 createContainer() throws CheckedLoggingException {
    LayoutAwareContainer container = factory.createLayoutAwareContainer();
    PageLayout pageLayout = null;
    // Any exception while reading or converting the enum is absorbed, and the container comes back
    // without a layout type.
    try {
      pageLayout = PageLayout.getValueOf(node.getLastItem().getEnumValue(bookContext.getYjBook()));
    } catch (Exception e) {
      return container;
    }

    if (pageLayout != null) {
      container.setLayoutType(EnumMappings.reversePageFlows.get(pageLayout));
    }
    return container;
  }

}
