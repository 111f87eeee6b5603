package com.amazon.publishing.epub.book.manifest.api;

import com.amazon.q.b.attributes.SpineItemField;

import java.util.List;

public abstract interface Manifest
{
  public abstract String getId();
  
  public abstract List<ManifestItem> getItems();
  
  /**
   * Matches on the given spine field and returns every match, in item order.
   */
  public abstract List<ManifestItem> find(SpineItemField paramSpineItemField, String paramString);
  
  /**
   * Results of each value are concatenated without removing duplicates.
   */
  public abstract List<ManifestItem> findAll(SpineItemField paramSpineItemField, List<String> paramList);
  
  public abstract String getTitle();
  
  public abstract String getHref();
  
  public abstract String getMediaType();
  
  public abstract void addItem(ManifestItem paramManifestItem);
  
  public abstract void setTitle(String paramString);
  
  public abstract void setId(String paramString);
  
  public abstract void setHref(String paramString);
  
  public abstract void setMediaType(String paramString);
  
  /**
   * Puts the item at the end of the item list.
   */
  public abstract void replaceItem(ManifestItem paramManifestItem);
}
