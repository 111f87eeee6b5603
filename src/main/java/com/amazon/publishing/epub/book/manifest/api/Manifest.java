/*
 * Declares a manifest: an identified, titled container with an href and media type that holds an
 * ordered list of manifest items. Items can be looked up by a spine item field, and one item can
 * be pushed to the end of that order.
 */
package com.amazon.publishing.epub.book.manifest.api;

import com.amazon.q.b.attributes.SpineItemField;

import java.util.List;

public abstract interface Manifest
{
  public abstract String getId();
  
  public abstract List<ManifestItem> getItems();
  
  public abstract List<ManifestItem> find(SpineItemField field, String value);
  
  public abstract List<ManifestItem> findAll(SpineItemField field, List<String> values);
  
  public abstract String getTitle();
  
  public abstract String getHref();
  
  public abstract String getMediaType();
  
  public abstract void addItem(ManifestItem item);
  
  public abstract void setTitle(String title);
  
  public abstract void setId(String id);
  
  public abstract void setHref(String href);
  
  public abstract void setMediaType(String mediaType);
  
  public abstract void moveToEnd(ManifestItem item);
}
