/*
 * Keeps manifest items in an ArrayList in insertion order and answers field-based lookups by
 * scanning that list. find filters on one value, findAll concatenates the find results for several
 * values, and moveToEnd reorders in place. IDREF and MEDIA_TYPE lookups go through each item's
 * getReference, which can trigger that item's own lookup in its owning book.
 */
package com.amazon.publishing.epub.book.manifest.impl;

import com.amazon.q.b.attributes.SpineItemField;
import com.amazon.publishing.epub.book.manifest.api.Manifest;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;
import com.amazon.publishing.epub.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ManifestImpl
  implements Manifest
{
  private String title = null;
  private String id = null;
  private String href;
  private String mediaType;
  /**
   * Holds the insertion order, which is also the order of every lookup result.
   */
  private final List<ManifestItem> items;
  
  public ManifestImpl()
  {
    this.items = new ArrayList();
  }
  
  @Override
  public String getId()
  {
    return this.id;
  }
  
  @Override
  public void setId(String id)
  {
    this.id = id;
  }
  
  @Override
  public String getTitle()
  {
    return this.title;
  }
  
  /**
   * Returns the live list rather than a copy, so changes made by callers change the manifest
   * itself.
   */
  @Override
  public List<ManifestItem> getItems()
  {
    return this.items;
  }
  
  @Override
  public String getHref()
  {
    return this.href;
  }
  
  @Override
  public String getMediaType()
  {
    return this.mediaType;
  }
  
  @Override
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  @Override
  public void setHref(String href)
  {
    this.href = href;
  }
  
  @Override
  public void setMediaType(String mediaType)
  {
    this.mediaType = mediaType;
  }
  
  @Override
  public void addItem(ManifestItem item)
  {
    this.items.add(item);
  }
  
  @Override
  public List<ManifestItem> find(SpineItemField field, String value)
  {
    List<ManifestItem> result = new ArrayList();
    // Switching on a null field throws NullPointerException. Enum constants without a case here
    // fall to default and yield an empty list.
    switch (field)
    {
    case IDREF: 
      for (ManifestItem item : this.items) {
        // An item whose reference lookup finds nothing is skipped.
        if (item.getReference() != null && item.getReference().getId().equals(value)) {
          result.add(item);
        }
      }
      break;
    // parseYesNo returns false only for "no" in any case. So "no" selects disabled items, while
    // "yes", null or any other text selects enabled ones.
    case LINEAR: 
      for (ManifestItem item : this.items) {
        if (item.isEnabled() == TextUtils.parseYesNo(value)) {
          result.add(item);
        }
      }
      break;
    case MEDIA_TYPE: 
      for (ManifestItem item : this.items) {
        if (item.getReference() != null && item.getReference().getMediaType().equals(value)) {
          result.add(item);
        }
      }
      break;
    case PROPERTIES: 
      for (ManifestItem item : this.items) {
        // Matches a whole stored token exactly. With tokens ["nav", "svg"], "nav" matches but "na"
        // does not.
        if (item.getProperties().contains(value)) {
          result.add(item);
        }
      }
      break;
    default: 
      break;
    }
    return result;
  }
  
  @Override
  public List<ManifestItem> findAll(SpineItemField field, List<String> values)
  {
    List<ManifestItem> result = new ArrayList();
    for (String value : values) {
      // Results are not de-duplicated. An item that matches two of the values appears twice, and
      // result order follows the order of the values.
      result.addAll(find(field, value));
    }
    return result;
  }
  
  // Moves the item to the end of the list
  @Override
  public void moveToEnd(ManifestItem item)
  {
    // remove drops only the first element equal to item. An item that is not in the list is still
    // appended, which makes the list one longer.
    this.items.remove(item);
    this.items.add(item);
  }
}
