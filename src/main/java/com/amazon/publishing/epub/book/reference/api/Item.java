package com.amazon.publishing.epub.book.reference.api;

import java.util.List;

/**
 * One resource of the OPF manifest: its id, href, media type, absolute path and properties.
 */
public interface Item
{
  public abstract String getMediaType();
  
  public abstract String getId();
  
  public abstract String getHref();
  
  public abstract String getAbsolutePath();
  
  /**
   * The file of the item, as its callers open it: the absolute path.
   */
  public default String getPath()
  {
    return getAbsolutePath();
  }
  
  public abstract List<String> getProperties();
  
  public abstract String getPropertiesString();
  
  public abstract void setMediaType(String paramString);
  
  public abstract void setId(String paramString);
  
  public abstract void setHref(String paramString);
  
  public abstract void setAbsolutePath(String paramString);
  
  public abstract void addProperty(String paramString);
  
  public abstract void addProperties(String paramString);
}
