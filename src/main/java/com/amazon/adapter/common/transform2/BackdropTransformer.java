/*
 * Builds a backdrop style from the element's own transformed style and applies it once, in
 * processDone; every other lifecycle step does nothing. Only the fill color and fill opacity are
 * carried over, and nothing is applied when the element has no fill color. For comic books that
 * use a layout container, the style goes on a new layout container added under the current frame.
 * Otherwise it is set on each direct child of the story root, stopping with a logged message at
 * the first child that already holds a different backdrop.
 */
package com.amazon.adapter.common.transform2;

import java.util.List;

import com.amazon.adapter.common.model.BookType;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.IdGenerator;

/**
 * Copies the fill color and opacity of the element's style into a cached backdrop style and sets
 * it as the backdrop style of the containers.
 */
public class BackdropTransformer extends AbstractElementTransformer {

  public BackdropTransformer(
      final StyledNode element,
      final NodeRendererFactory cache,
      final RenderContext context) {
    super(element, cache, context);
  }

  @Override
  public void prepare() {
    // NOOP
  }

  @Override
  public void handleElement() throws CheckedLoggingException {
    // NOOP
  }

  @Override
  public void processPreamble() throws CheckedLoggingException {
    // NOOP
  }

  @Override
  public void processAfter() throws CheckedLoggingException {
    // NOOP
  }

  @Override
  public void processDone() throws CheckedLoggingException {
    ViewSource styleToCache = transformSelf();
    // The generated id gives each call its own style name under the backdrop kind.
    StyleCacheKey key = new StyleCacheKey(StyleKind.UNKNOWN, "backdrop", IdGenerator.generateId());
    ViewSource toCache = getBookState().getBookFactory().createStyle(key.toString());

    final PropertyMap tcd = toCache.getDescriptor();
    final PropertyMap scd = styleToCache.getDescriptor();

    // scrap the style if no background-color is set
    PropertyValue2 incomingBackdrop = scd.getProperty(PropertyKey.FILL_COLOR);
    // Returning here drops toCache unused and leaves every container unchanged.
    if (incomingBackdrop == null) {
      return;
    }

    tcd.setProperty(PropertyKey.FILL_COLOR, incomingBackdrop);
    incomingBackdrop = scd.getProperty(PropertyKey.FILL_OPACITY);
    if (incomingBackdrop == null) {
      // Missing opacity defaults to 1.0, so a color given with no opacity is stored fully opaque.
      incomingBackdrop = getBookState().getValueFactory().createDoubleValue(1.0D);
    }
    tcd.setProperty(PropertyKey.FILL_OPACITY, incomingBackdrop);

    styleToCache = getBookState().getStyleCacheManager().getCachedStyle(toCache);
    // The cached style is wrapped as a property value so it can be stored as BACKDROP_STYLE and
    // later compared with stylesEqual.
    PropertyValue2 cachedBackdropStyle = getBookState().getValueFactory().createValueFromItem(styleToCache);
    if (context.getBookContext().getReaderSettings().getBookType() == BookType.COMIC
        && context.getBookContext().getContentFlags().usesLayoutContainer()) {
      // Set the backdrop style on a layout container instead of the section containers.
      LayoutContainer layout = context.getBookContext().getBookFactory().createLayoutContainer();
      layout.getDebugInfo().setProperty(PropertyKey.BACKDROP_STYLE, cachedBackdropStyle);
      layout.setStyle(createBackdropStyle());
      context.getStoryContext().peekFrameNode().addChild(layout);
    } else {
      // Only direct children of the root are visited, not nested containers.
      List<Container2> containers = context.getStoryContext().getStory().getRoot().getChildren2();
      for (Container2 container : containers) {
        PropertyMap debugInfo = container.getDebugInfo();
        PropertyValue2 existingBackdropStyle = debugInfo.getProperty(PropertyKey.BACKDROP_STYLE);
        if (existingBackdropStyle != null) {
          // A container whose backdrop matches is overwritten with the same value. On the first
          // mismatch the method returns, so containers before it already hold the new style and
          // later ones are left untouched.
          if (!stylesEqual(cachedBackdropStyle, existingBackdropStyle)) {
            LogUtil.log(MessageCode.YJ_ADAPTER_DPS_WITH_DIFFERENT_BACKDROP, new String[0]);
            return;
          }
        }
        debugInfo.setProperty(PropertyKey.BACKDROP_STYLE, cachedBackdropStyle);
      }
    }
  }

  @Override
  public void finish() throws CheckedLoggingException {
    // NOOP
  }

  /**
   * Two values are equal only when both are references to styles whose descriptors have the same
   * number of keys, and every key of the first holds a value in both whose toString text matches.
   * For example, styles with matching fill color and opacity and no extra keys compare equal.
   */
  private static boolean stylesEqual(PropertyValue2 a, PropertyValue2 b) {
    if (!a.getType().equals(ValueType.VALUE_TYPE_REFERENCE)) {
      return false;
    }
    if (!b.getType().equals(ValueType.VALUE_TYPE_REFERENCE)) {
      return false;
    }

    ViewSource as = (ViewSource) a.getReference();
    ViewSource bs = (ViewSource) b.getReference();
    PropertyMap am = as.getDescriptor();
    PropertyMap bm = bs.getDescriptor();

    if (am.getKeys().size() != bm.getKeys().size()) {
      return false;
    }

    for (PropertyKey key : am.getKeys()) {
      PropertyValue2 aval = am.getProperty(key);
      PropertyValue2 bval = bm.getProperty(key);
      if (aval == null || bval == null) {
        return false;
      }
      if (!aval.toString().equals(bval.toString())) {
        return false;
      }
    }

    return true;
  }

  /**
   * Creates the style of the layout container used for comics: opaque fill with color 0.
   */
  private ViewSource createBackdropStyle() {
    ValueFactory factory = context.getBookContext().getValueFactory();
    StyleCacheKey key
        = new StyleCacheKey();
    key.setKind(StyleKind.PARA);
    // A generated id is put in the key's font family before key.toString() names the style.
    key.setFontFamily(IdGenerator.generateId());
    ViewSource style = context.getBookContext().getBookFactory().createStyle(key.toString());
    PropertyValue2 v = factory.createDoubleValue(1.0D);
    style.getDescriptor().setProperty(PropertyKey.FILL_OPACITY, v);
    v = factory.createLongValue(0L);
    style.getDescriptor().setProperty(PropertyKey.FILL_COLOR, v);

    return style;
  }
}
