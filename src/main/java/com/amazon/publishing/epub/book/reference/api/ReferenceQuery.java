package com.amazon.publishing.epub.book.reference.api;

import com.amazon.q.b.attributes.ManifestItemField;

import java.util.List;

public abstract interface ReferenceQuery
{
  public abstract List<Item> getAll();
  
  /**
   * Returns every item whose given field equals the value.
   */
  public abstract List<Item> find(ManifestItemField paramManifestItemField, String paramString);
  
  /**
   * Results of each value in the list, concatenated in list order.
   */
  public abstract List<Item> findAll(ManifestItemField paramManifestItemField, List<String> paramList);
  
  public abstract void add(Item paramItem);
}
