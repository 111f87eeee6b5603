/*
 * A named collection of NavItem entries that can be searched by a GuideField key with one value or
 * a list of values. It also exposes a NavNodeList tree, which can be set from outside.
 */
package com.amazon.reader.book.navigation.landmark.api;

import com.amazon.q.b.attributes.GuideField;
import com.amazon.reader.book.navigation.item.api.NavItem;
import com.amazon.converter.epub.guide.tree.api.NavNodeList;

import java.util.List;

public interface LandmarkSource {

  public String getName();

  public List<NavItem> getItems();

  public List<NavItem> findItems(GuideField key, String value);

  public List<NavItem> findItemsByValues(GuideField key, List<String> values);

  public void addItem(NavItem item);

  public NavNodeList getTree();

  public void setTree(NavNodeList tree);

}
