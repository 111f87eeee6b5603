package com.amazon.anchor;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.html.style.StyleMapProvider;

/**
 * Resolves the specialized anchor implementation based on the route.
 * Used to translate restored position to parsable and understandable
 * anchor.
 */
public class AnchorResolver {

  private final Object target;
  private final int index;

  /**
   * Constructor which stores the route and position.
   * @param target either of type {@link StyleMapProvider} or {@link Container2}
   * @param index position to construct anchor
   */
  public AnchorResolver(final Object target, final int index) {
    super();
    this.target = target;
    this.index = index;
  }

  /**
   * This method identifies and will return the desired Anchor based on the type of target received.
   * @return Anchor
   */
  public Anchor toAnchor() {
    Anchor anchor = null;

    // Checks run in this order, so a target implementing both types ends up as a SourceIdAnchor.
    if (target instanceof Container2) {
      anchor = new PositionAnchor((Container2)target, index);
    }

    if (target instanceof StyleMapProvider) {
      anchor = new SourceIdAnchor((StyleMapProvider)target, index);
    }

    // Null when target is neither type, including a null target; callers must check before calling
    // resolve().
    return anchor;
  }
}
