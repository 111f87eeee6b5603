/*
 * Builds the output page for a table container and attaches its column formats. createContainer
 * returns null for anything but TABLE. Otherwise it creates a page, types it as Table and times
 * that step, then calls appendColumns. appendColumns serializes each item's property map into a
 * list and attaches that list under ColumnFormat, but only when some item has at least one
 * property.
 */
package com.amazon.content.serializer;

import com.amazon.document.model.enums.ElementType2;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.B.c.c.serialization.SerializationContext;
import com.amazon.B.c.c.serialization.PropertySerializer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.book.model.ContentRef;

import java.util.ArrayList;
import java.util.List;

public class TableSerializer extends ElementSerializer
{
  public TableSerializer(SerializationContext context, Container2 container)
  {
    super(context, container);
  }

  @Override
  public Page createContainer() throws CheckedLoggingException
  {
    Page page = null;
    if (this.container.getContainerType() != ElementType2.TABLE)
    {
      return page;
    } 
    // The cast is done only after the TABLE check; the holder's items supply the per-column
    // property maps read in appendColumns.
    ItemHolder table = (ItemHolder)this.container;
    try
    {
      long startTime = System.nanoTime();

      page = this.context.getObjectFactory().createPage();
      setType(page, getType());
      long endTime = System.nanoTime();

      this.timer.accumulate(endTime - startTime, getClass(), "totalTime");

      appendColumns(page, table);
    }
    catch (KafException ex)
    {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_FAILURE, ex, new String[] { String.valueOf(this.container.getId()), this.container.getContainerType().toString()});
    } 
    return page;
  }

  // Column formats are only written when at least one column carries properties
  private void appendColumns(Page page, ItemHolder table) throws CheckedLoggingException, KafException
  {
    List<ContentRef> items = table.getItems();

    // A table with no items gets no ColumnFormat entry at all.
    if (items.size() <= 0)
    {
      return;
    } 
    PropertyFactory valueFactory = this.context.getValueFactory();
    List columnList = new ArrayList();
    boolean hasItems = false;

    // Every item is serialized, even one with no keys, so list positions stay aligned with item
    // order. For example, three items where only the second has a property give a three-entry
    // list, and the first and third entries are built from empty property sets.
    for (ContentRef item : items)
    {
      PropertyMap columnAttrs = item.getResource();
      if (columnAttrs.getKeys().size() > 0)
      {
        hasItems = true;
      } 

      columnList.add(valueFactory.createMap(new PropertySerializer(this.context).serializeProperties(columnAttrs)));
    } 

    // If every item had zero keys the built list is discarded, so a table with only unstyled
    // columns carries no ColumnFormat.
    if (!hasItems)
    {
      return;
    } 

    page.canAttach(this.context.getProperty(KfxProperty.ColumnFormat), valueFactory.createList(columnList));
  }

  @Override
  public StyleEnums.ElementType2 getType()
  {
    return StyleEnums.ElementType2.Table;
  }
}
