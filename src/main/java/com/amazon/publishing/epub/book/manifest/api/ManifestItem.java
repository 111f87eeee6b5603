/*
 * Declares one manifest entry belonging to a book: an id, an enabled flag, a lazily found
 * reference item, and property tokens that can be read back as one joined string. It also holds
 * fallback and media overlay settings.
 */
package com.amazon.publishing.epub.book.manifest.api;

import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.reference.api.Item;

import java.util.List;

public abstract interface ManifestItem
{
  public abstract String getId();
  
  public abstract boolean isEnabled();
  
  public abstract Item getReference();
  
  public abstract List<String> getProperties();
  
  public abstract Book getOwner();
  
  /**
   * ManifestItemImpl builds this by joining the property tokens with single spaces.
   */
  public abstract String getPropertyText();
  
  public abstract void setId(String id);
  
  public abstract void setEnabled(boolean enabled);
  
  public abstract void setReference(Item reference);
  
  public abstract void addProperty(String property);
  
  public abstract void addProperties(String properties);
  
  public abstract void setFallback(String fallback);
  
  public abstract void setMediaOverlay(String mediaOverlay);
  
  public abstract String getMediaOverlay();
}
