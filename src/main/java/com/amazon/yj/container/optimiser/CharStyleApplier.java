/*
 * Gives every style span of a text holder a freshly named copy of its style without the height,
 * width and sizing-bounds properties. Each span's style name is parsed into a StyleCacheKey, and
 * the key gets a newly generated id as its font family. The copy is named after that key and
 * passed through the context's style cache, and the cached result replaces the span's source.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.optimiser.OptimiserContext;
import com.amazon.yj.v.stage.Task;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CharStyleApplier implements Task {

  private final OptimiserContext layouter;

  private final TextHolder source;

  /**
   * size-related properties
   */
  private static final Set<PropertyKey> sizeProperties = Collections
      .unmodifiableSet(new HashSet<PropertyKey>(
          Arrays.asList(PropertyKey.HEIGHT, PropertyKey.WIDTH,
              PropertyKey.SIZING_BOUNDS)));

  public CharStyleApplier(final TextHolder source, final OptimiserContext layouter) {
    this.source = source;
    this.layouter = layouter;
  }

  @Override
  public void run() {

    for (final ViewState each : source.getViewStates()) {
      final ViewSource eachStyle = each.getSource();

      // Spans with no style have nothing to copy and keep their null source.
      if (eachStyle == null) {
        continue;
      }

      StyleCacheKey key = StyleCacheKey.parse(eachStyle.getName());
      // A name that does not parse gives null, so a fresh CHAR-kind key is built instead.
      if (key == null) {
        key = new StyleCacheKey();
        key.setKind(StyleKind.CHAR);
      }
      // The font family is overwritten with a generated id on both the parsed and the fresh key.
      key.setFontFamily(IdGenerator.generateId());
      final ViewSource newStyle = YjStyleUtils
          .createStyleNamedExcluding(key.toString(), eachStyle, layouter.getDocument(),
              sizeProperties);
      // The span is pointed at the cached style returned here, not at newStyle itself.
      final ViewSource newAnchor = layouter.getStyleOptions().getCachedStyle(newStyle);
      each.setSource(newAnchor);
    }
  }

}
