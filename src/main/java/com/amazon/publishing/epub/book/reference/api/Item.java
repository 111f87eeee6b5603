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
  
  /**
   * OpfParser sets this to the href resolved against the OPF folder, or null when no OPF path is
   * known.
   */
  public abstract String getAbsolutePath();
  
  /**
   * The file of the item, as its callers open it: the absolute path.
   */
  public default String getPath()
  {
    // Implementations need only keep the absolute path; getPath follows it unless overridden.
    return getAbsolutePath();
  }
  
  public abstract List<String> getProperties();
  
  public abstract String getPropertiesString();
  
  public abstract void setMediaType(String mediaType);
  
  public abstract void setId(String id);
  
  public abstract void setHref(String href);
  
  public abstract void setAbsolutePath(String absolutePath);
  
  public abstract void addProperty(String property);
  
  public abstract void addProperties(String properties);
}
