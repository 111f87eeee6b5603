/*
 * Walks the document model as a visitor and, for each element kind it overrides, appends a generic
 * fallback family to the element's font-family value when the list names none. Every
 * element-specific override funnels into fixElementFontFamily, which picks one property map (debug
 * info first, else the stylesheet descriptor) and hands it to visitAnnotation. visitAnnotation
 * asks FontFamilyResolver for the extended list and writes it back as a new string value made by
 * the shared ValueFactory. The maps are changed in place, so a second pass over the same model
 * finds a generic name already present and leaves the value as it is.
 */
package com.amazon.Q.font.fallback;

import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.book.factory.ValueFactory;
import com.amazon.content.node.ContainerNode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyMap;

public class FontFamilyFixer extends DefaultVisitor {
  /**
   * Builds the replacement string values; one factory serves every element visited.
   */
  private final ValueFactory factory;

  public FontFamilyFixer(ValueFactory factory) {
    this.factory = factory;
  }

  @Override
  public boolean visitElement(LayoutContainer element) {
    // The cast lets one helper serve every element type; an element that is not a Container2 fails
    // here with a ClassCastException.
    fixElementFontFamily((Container2)element);
    return true;
  }

  @Override
  public boolean visitLink(ScrollableContainer element) {
    fixElementFontFamily((Container2)element);

    // View states carry their own page-source property maps, which are rewritten directly rather
    // than through the debug-info/stylesheet choice, and are skipped when they hold no font
    // family.
    for (ViewState viewState: element.getViewStates()) {
      visitAnnotation(viewState.getPageSource());
    }

    return true;
  }

  @Override public boolean visitText(ButtonContainer element) {
    fixElementFontFamily((Container2)element);
    return true;
  }

  @Override public boolean visitLabel(TextGroupContainer element) {
    fixElementFontFamily((Container2)element);
    return true;
  }

  @Override public boolean visitGroup(ItemHolder element) {
    fixElementFontFamily((Container2)element);
    return true;
  }

  @Override public boolean visitTable(TextSpanContainer element) {
    fixElementFontFamily((Container2)element);
    return true;
  }

  @Override public boolean visitCell(GridContainer element) {
    fixElementFontFamily((Container2)element);
    return true;
  }

  @Override public boolean visitSpacer(ImageContainer element) {
    fixElementFontFamily((Container2)element);
    return true;
  }

  @Override public boolean visitDivider(MarkerContainer element) {
    fixElementFontFamily((Container2)element);
    return true;
  }

  @Override public boolean visitShape(LayoutAwareContainer element) {
    fixElementFontFamily((Container2)element);
    return true;
  }

  @Override public boolean visitGrid(FrameContainer element) {
    fixElementFontFamily((Container2)element);
    return true;
  }

  @Override public boolean visitBox(ListContainer element) {
    fixElementFontFamily((Container2)element);
    return true;
  }

  @Override public boolean visitRow(SlotContainer element) {
    fixElementFontFamily((Container2)element);
    return true;
  }

  @Override public boolean visitFooter(ResourceGroupContainer element) {
    fixElementFontFamily((Container2)element);
    return true;
  }

  @Override public boolean visitHeader(ChoiceContainer element) {
    fixElementFontFamily((Container2)element);
    return true;
  }

  @Override
  public boolean visitMark(ContainerNode node) {
    // Marks arrive as nodes rather than containers, so the font family is fixed on the node's
    // inline container.
    fixElementFontFamily(node.getInlineContainer());
    return true;
  }

  private void fixElementFontFamily(Container2 element) {
    PropertyMap fontFamilyProperties = null;
    //crawl DebugInfo
    PropertyMap debugInfo = element.getDebugInfo();
    // Debug info wins over the stylesheet: when it holds a font family, the stylesheet descriptor
    // is left untouched even if it also has one. getDebugInfo must not return null here.
    if (debugInfo.hasProperty(PropertyKey.FONT_FAMILY)) {
      fontFamilyProperties = debugInfo;
    }
    //crawl stylesheet
    else if (element.getStyleSheet() != null) {
      // Checked only when the element has a stylesheet; an element with neither source is left
      // unchanged.
      PropertyMap styleSheetProperties = element.getStyleSheet().getDescriptor();
      if (styleSheetProperties.hasProperty(PropertyKey.FONT_FAMILY)) {
        fontFamilyProperties = styleSheetProperties;
      }
    }
    if (fontFamilyProperties != null) {
      visitAnnotation(fontFamilyProperties);
    }
  }

  private void visitAnnotation(PropertyMap properties) {
    if (!properties.hasProperty(PropertyKey.FONT_FAMILY)) return;

    String fontFamily = FontFamilyResolver.resolveFallback(properties.getProperty(PropertyKey.FONT_FAMILY).getString());
    // Writes back the resolved list, which is the input string itself when no fallback was added;
    // for example 'Mincho, Foo' becomes 'Mincho, Foo,serif'.
    properties.setProperty(PropertyKey.FONT_FAMILY, factory.createStringValue(fontFamily));
  }
}
