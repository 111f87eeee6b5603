/*
 * A navigation entry with four mutable string properties, label, URL, title and type, each with a
 * getter and a setter.
 */
package com.amazon.reader.book.navigation.item.api;

public interface NavItem {

  public String getLabel();

  public String getUrl();

  public String getTitle();

  public String getType();

  public void setLabel(String label);

  public void setUrl(String url);

  public void setTitle(String title);

  public void setType(String type);

}
