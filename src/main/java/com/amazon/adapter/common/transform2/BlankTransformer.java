/*
 * Runs the scale-fit processing and then flags the resulting image node as blank by setting its
 * BLANK debug property to a true boolean value.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;

public class BlankTransformer extends ScaleFitAdapter {

  public BlankTransformer(
      final StyledNode element,
      final NodeRendererFactory cache,
      final RenderContext context) {
    super(element, cache, context);
  }

  @Override
  public void processDone() throws CheckedLoggingException {
    super.processDone();
    // imageNode is read only after super.processDone has run.
    PropertyValue2 blank = getBookState().getValueFactory().createBooleanValue(true);
    this.imageNode.getDebugInfo().setProperty(PropertyKey.BLANK, blank);
  }
}
