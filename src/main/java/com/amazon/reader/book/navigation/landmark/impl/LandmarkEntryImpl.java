/*
 * A plain LandmarkEntry holder: label and item start null and change only through the setters, and
 * the getters return the stored references as they are.
 */
package com.amazon.reader.book.navigation.landmark.impl;

import com.amazon.reader.book.navigation.item.api.NavItem;
import com.amazon.reader.book.navigation.landmark.api.LandmarkEntry;

public class LandmarkEntryImpl implements LandmarkEntry {
  private String label = null;
  private NavItem item = null;

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public NavItem getItem() {
    return item;
  }

  @Override
  public void setLabel(String label) {
    this.label = label;
  }

  @Override
  public void setItem(NavItem item) {
    this.item = item;
  }
}
