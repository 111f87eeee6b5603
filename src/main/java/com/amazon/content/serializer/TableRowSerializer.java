/*
 * Builds the output page for a table row. createContainer returns null unless the container's type
 * is TABLE_ROW. Otherwise it obtains a page from the context's object factory, tags it with the
 * TableRow type from getType, and adds the elapsed nanoseconds to the timer under "totalTime".
 */
package com.amazon.content.serializer;

import com.amazon.document.model.enums.ElementType2;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.B.c.c.serialization.SerializationContext;
import com.amazon.B.d.e.elements.Container2;

public class TableRowSerializer extends ElementSerializer
{
  public TableRowSerializer(SerializationContext context, Container2 container)
  {
    super(context, container);
  }

  @Override
  public Page createContainer() throws CheckedLoggingException
  {
    Page page = null;
    // A mismatched type is not an error; the null page goes straight back to the caller.
    if (this.container.getContainerType() != ElementType2.TABLE_ROW)
    {
      return page;
    } 
    try
    {
      long startTime = System.nanoTime();

      page = this.context.getObjectFactory().createPage();
      setType(page, getType());
      long endTime = System.nanoTime();

      this.timer.accumulate(endTime - startTime, getClass(), "totalTime");
    }
    catch (KafException ex)
    {
      // A KafException from page creation or typing becomes a container failure naming the
      // container id and type.
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_FAILURE, ex, new String[] { String.valueOf(this.container.getId()), this.container.getContainerType().toString()});
    } 
    return page;
  }

  @Override
  public StyleEnums.ElementType2 getType() {
    return StyleEnums.ElementType2.TableRow;
  }
}
