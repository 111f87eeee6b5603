package com.amazon.anchor;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.yj.layout.range.OffsetRange;
import java.util.List;

/**
 * Specialized Anchor providing implementation of {@link Anchor} using position.
 */
public class PositionAnchor extends BaseAnchor implements Anchor {

  private final Container2 route;
  private final int timestamp;

  /**
   * Construct anchor with route and position.
   * PositonAnchor call getIndex() on base class to resolve anchor
   * which may be passed to view for presentation
   * @param route container at position as passed to initialize the position anchor
   * @param timestamp position at which anchor is resolved
   */
  public PositionAnchor(final Container2 route, final int timestamp) {
    this.route = route;
    this.timestamp = timestamp;
  }

  /**
   * Returns index of {@link OffsetRange} to by fetching ranges from the route passed to
   * constructor.
   * @return position of anchor in OffsetRange array
   */
  @Override
  public int getIndex() {
    return lastIndexBefore(route.getMetadata().getRanges());
  }

  /**
   * Find index of the range (from argument) wherein the start value is before the position in the anchor
   * @param ranges an array of index, start {@link OffsetRange} against which the anchor is
   *               is resolved
   * @return index of the range in the input array, where the timestamp falls
   */
  public int lastIndexBefore(final List<OffsetRange> ranges) {
    int index = -1;
    // Ranges must be sorted by start: the loop stops at the first start past timestamp, so a
    // later, earlier-starting range is never seen. A start equal to timestamp counts as before.
    for (int i = 0; i < ranges.size() && ranges.get(i).getStart() <= this.timestamp; i++) {
      // Keeps the range's own index, not the list position i. For starts 0, 10, 20 and timestamp
      // 15, the second range's index wins; an empty list or timestamp below the first start gives
      // -1.
      index = ranges.get(i).getValue();
    }

    return index;
  }
}
