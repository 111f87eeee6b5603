/*
 * Stores one manifest entry and finds its referenced item on demand by asking the owning book's
 * item query for a match on its id. Properties are kept as a list of tokens. They can be added one
 * at a time or as a space-separated string, and getPropertyText reads them back as a space-joined
 * string.
 */
package com.amazon.publishing.epub.book.manifest.impl;

import com.amazon.q.b.attributes.ManifestItemField;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;

import java.util.ArrayList;
import java.util.List;

public class ManifestItemImpl
  implements ManifestItem
{
  private String id;
  private boolean enabled;
  private Item reference;
  private final List<String> properties;
  private final Book owner;
  private String fallback;
  private String mediaOverlay;
  
  public ManifestItemImpl(Book owner)
  {
    this.owner = owner;
    this.properties = new ArrayList();
    // New items start enabled, which LINEAR lookups in ManifestImpl read as linear.
    this.enabled = true;
    this.reference = null;
    this.id = null;
    this.fallback = null;
  }
  
  @Override
  public String getId()
  {
    return this.id;
  }
  
  @Override
  public Book getOwner()
  {
    return this.owner;
  }
  
  @Override
  public boolean isEnabled()
  {
    return this.enabled;
  }
  
  @Override
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  // Resolved lazily through the owner's lookup by id
  @Override
  public Item getReference()
  {
    // While no reference is set or found, each call repeats the lookup. Once a match is found it
    // is cached and later id changes are not re-resolved.
    if (this.reference == null)
    {
      List<Item> result = this.owner.getItems().find(ManifestItemField.ID, this.id);
      // When several items share the id, the first one found wins. When none match, null is
      // returned and the next call looks again.
      if (result.size() >= 1) {
        this.reference = result.get(0);
      }
    }
    return this.reference;
  }
  
  @Override
  public List<String> getProperties()
  {
    return this.properties;
  }
  
  @Override
  public String getPropertyText()
  {
    StringBuffer properties = new StringBuffer();
    // For tokens ["nav", "scripted"] the separator is placed only between entries, giving "nav
    // scripted". An empty list gives "".
    for (int i = 0; i < this.properties.size(); i++)
    {
      if (i > 0) {
        properties.append(" ");
      }
      properties.append(this.properties.get(i));
    }
    return properties.toString();
  }
  
  @Override
  public void setId(String id)
  {
    this.id = id;
  }
  
  @Override
  public void setReference(Item reference)
  {
    this.reference = reference;
  }
  
  @Override
  public void addProperty(String property)
  {
    this.properties.add(property);
  }
  
  @Override
  public void addProperties(String tokens)
  {
    // Trimming removes outer spaces, so " nav svg " gives ["nav", "svg"]. Inner double spaces
    // still produce an empty token, and an empty string adds one empty token.
    for (String property : tokens.trim().split(" ")) {
      this.properties.add(property);
    }
  }
  
  @Override
  public void setFallback(String fallback)
  {
    this.fallback = fallback;
  }
  
  @Override
  public void setMediaOverlay(String id)
  {
    this.mediaOverlay = id;
  }
  
  @Override
  public String getMediaOverlay()
  {
    return this.mediaOverlay;
  }
}
