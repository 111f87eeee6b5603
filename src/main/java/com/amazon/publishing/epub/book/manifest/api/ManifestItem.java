package com.amazon.publishing.epub.book.manifest.api;

import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.reference.api.Item;

import java.util.List;

public abstract interface ManifestItem
{
  public abstract String getId();
  
  public abstract boolean isEnabled();
  
  /**
   * Can be null when no reference matches the item's id.
   */
  public abstract Item getReference();
  
  public abstract List<String> getProperties();
  
  public abstract Book getOwner();
  
  /**
   * All properties joined by single spaces.
   */
  public abstract String getPropertyText();
  
  public abstract void setId(String paramString);
  
  public abstract void setEnabled(boolean paramBoolean);
  
  public abstract void setReference(Item paramItem);
  
  public abstract void addProperty(String paramString);
  
  /**
   * Adds each space-separated token in the given text as its own property.
   */
  public abstract void addProperties(String paramString);
  
  public abstract void setFallback(String paramString);
  
  public abstract void setMediaOverlay(String paramString);
  
  public abstract String getMediaOverlay();
}
