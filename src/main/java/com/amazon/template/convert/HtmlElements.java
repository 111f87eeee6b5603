/*
 * Wraps jsoup selection and appending so that null arguments are tolerated. Selecting on a null
 * element yields an empty Elements, and appendAll does nothing when either argument is null.
 */
package com.amazon.template.convert;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/** HtmlElements contains convenience methods that wrap JSoup calls */
public class HtmlElements {

  private static final String SEPARATOR = ",";

  private HtmlElements() {}

  public static Elements selectCells(final Element element) {
    return selectAll(element, "td");
  }

  public static Elements selectCellsAndHeaders(final Element element) {
    // Builds the selector td,th, which matches data and header cells together in document order.
    final String tdPlus = "td" + SEPARATOR + "th";
    return selectAll(element, tdPlus);
  }

  public static Elements selectRows(final Element element) {
    return selectAll(element, "tr");
  }

  public static Elements selectAll(final Element element, final String query) {
    return element != null ? element.select(query) : new Elements();
  }

  public static void appendAll(final Element element, final Elements elements) {
    if (element == null || elements == null) {
      return;
    }
    for (final Element x : elements) {
      // jsoup moves each node, so an element that already has a parent is detached from it.
      element.appendChild(x);
    }
  }
}
