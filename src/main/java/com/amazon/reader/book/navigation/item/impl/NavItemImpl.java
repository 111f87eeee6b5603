/*
 * Holds one navigation entry's label, URL, type and title as plain strings. Only the label is
 * HTML-unescaped, both in the constructor and in setLabel, through unescapeHtml. When unescaping
 * the whole string throws IllegalArgumentException, unescapeParts retries one piece at a time.
 * URL, type and title are stored as given.
 */
package com.amazon.reader.book.navigation.item.impl;

import com.amazon.reader.book.navigation.item.api.NavItem;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class NavItemImpl implements NavItem {
  private String    label;
  private String    url;
  private String    title;
  private String    type;

  public NavItemImpl() {
    this(null, null, null, null);
  }

  /**
   * The arguments run label, url, type, title, so type comes before title here; a null label stays
   * null.
   */
  public NavItemImpl(String label, String url, String type, String title) {
    this.label = unescapeHtml(label);
    this.url = url;
    this.type = type;
    this.title = title;
  }

  @Override
  public String getLabel() {
    return this.label;
  }

  @Override
  public String getUrl() {
    return this.url;
  }

  @Override
  public void setLabel(String label) {
    this.label = unescapeHtml(label);
  }

  @Override
  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public String toString() {
    // The title is not part of this text.
    return "Nav Label : " + this.label + " Nav URL " + url + "  Nav Type " + type;
  }

  @Override
  public String getType() {
    return this.type;
  }

  @Override
  public void setType(String type) {
    this.type = type;
  }

  @Override
  public String getTitle() {
	return title;
  }

  @Override
  public void setTitle(String title) {
	this.title = title;
  }

  /**
   * Fallback that unescapes each "&"-led segment on its own, so one bad entity leaves only its own
   * segment raw. Example: "a&amp;b&#xZZ;" gives "a&b" then "&#xZZ;" as is.
   */
  private String unescapeParts(String value) {
    StringBuilder sb = new StringBuilder();
    String[] parts = StringUtils.split(value, "&");
    for (int i = 0; i < parts.length; i++) {
      String escapedString = null;
      String part = parts[i];
      // split removes the "&" delimiters, so each segment after the first gets its "&" back before
      // it is unescaped.
      if (i != 0) {
        part = "&" + parts[i];
      }
      try {
        escapedString = StringEscapeUtils.unescapeHtml4(part);
      } catch (IllegalArgumentException e) {
        escapedString = part;
      }
      sb.append(escapedString);
    }
    // split yields no empty segment after a trailing "&", so that "&" would be lost; for "a&" the
    // parts are just "a", and this line adds the "&" back.
    if (value.charAt(value.length() - 1) == '&')
      sb.append("&");
    return sb.toString();
  }

  private String unescapeHtml(String value) {
    String result = value;

    if (value == null) {
      return null;
    }

    try {
      result = StringEscapeUtils.unescapeHtml4(value);
    } catch (IllegalArgumentException e) {
      // One invalid entity then leaves only its own segment raw, and setLabel or the constructor
      // still succeeds.
      result = unescapeParts(value);
    }

    return result;
  }
}
