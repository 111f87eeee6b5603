/*
 * Builds the output page for a list item. createContainer delegates to applyContentInfos, which
 * creates a page, tags it ListItem and times that step. When the container holds direct content,
 * it then appends the inline nodes into the page's properties through InlineContentSerializer.
 * Every exception raised in the method surfaces to the caller as a CheckedLoggingException.
 */
package com.amazon.content.serializer;

import com.amazon.document.model.enums.ContentKind;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.c.c.serialization.SerializationContext;

public class ListItemSerializer extends ElementSerializer
{
  private static final Logger2 logger = MessageLoaderFactory.getInstance();

  public ListItemSerializer(SerializationContext context, Container2 container)
  {
    super(context, container);
  }

  public Page applyContentInfos()
    throws CheckedLoggingException
  {
    Page page = null;
    try
    {
      long startTime = System.nanoTime();

      page = this.context.getObjectFactory().createPage();
      // A null page from the factory is reported with the SDK-failure code rather than letting
      // setType fail on it.
      if (page == null)
      {
        throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_SDK_FAILURE, new String[] { String.valueOf(this.container.getId()), this.container.getContainerType().toString()});
      } 
      else
      {
        setType(page, getType());
        long endTime = System.nanoTime();

        this.timer.accumulate(endTime - startTime, getClass(), "totalTime");

        // Only the CONTENT kind gets inline nodes; any other kind returns the page with just its
        // type set.
        ContentKind kind = this.container.getContentKind();
        if (kind == ContentKind.CONTENT)
        {
          InlineContentSerializer serializer = new InlineContentSerializer(this.context, this.container);
          serializer.appendInlineContent(page.getProperties());
        } 

      } 

      return page;
    } 
    catch (CheckedLoggingException ex)
    {
      // Coded failures from this method or from InlineContentSerializer are rethrown as is, so the
      // generic handler below does not replace their message code.
      throw ex;
    }
    catch (Exception ex)
    {
      // Any other exception, including the unchecked UnsupportedOperationException from
      // InlineContentSerializer, becomes a container failure naming the container id and type.
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_FAILURE, ex, new String[] { String.valueOf(this.container.getId()), this.container.getContainerType().toString()});
    }
    
  }

  @Override
  public Page createContainer() throws CheckedLoggingException
  {
    return applyContentInfos();
  }

  @Override
  public StyleEnums.ElementType2 getType()
  {
    return StyleEnums.ElementType2.ListItem;
  }
}
