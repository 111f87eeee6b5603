package com.amazon.publishing.epub.book.reference.api;

import com.amazon.q.b.attributes.ManifestItemField;

import java.util.List;

public abstract interface ReferenceQuery
{
  public abstract List<Item> getAll();
  
  /**
   * Returns every item whose given field equals the value.
   */
  public abstract List<Item> find(ManifestItemField field, String value);
  
  /**
   * Results of each value in the list, concatenated in list order.
   */
  public abstract List<Item> findAll(ManifestItemField field, List<String> values);
  
  public abstract void add(Item item);
}
