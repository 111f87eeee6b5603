/*
 * Pairs a string label with one NavItem; both can be read and replaced.
 */
package com.amazon.reader.book.navigation.landmark.api;

import com.amazon.reader.book.navigation.item.api.NavItem;

public interface LandmarkEntry {

  public String getLabel();

  public NavItem getItem();

  public void setLabel(String label);

  public void setItem(NavItem item);

}
