/*
 * Builds the text container page for a text element. createContainer delegates to
 * applyContentInfos, which obtains a text container from the object factory, tags it Text, times
 * that step, and then fills it according to the container's content kind. The CONTENT kind gets
 * its inline nodes appended to the page's annotations through InlineContentSerializer. The
 * STORYLINE kind gets a storyline from StorylineSerializer, stored as the page's settings. Any
 * other kind leaves the page with only its type set.
 */
package com.amazon.content.serializer;

import com.amazon.document.model.enums.ContentKind;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.B.c.c.serialization.SerializationContext;
import com.amazon.B.c.c.serialization.StorylineSerializer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.StoryLineHolder2;

public class TextSerializer extends ElementSerializer
{
  private static final Logger2 logger = MessageLoaderFactory.getInstance();

  public TextSerializer(SerializationContext context, Container2 container)
  {
    super(context, container);
  }

  public Page applyContentInfos() throws CheckedLoggingException {
    Page page = null;
    try
    {
      long startTime = System.nanoTime();
      // A null text container is reported with the SDK-failure code rather than being used.
      page = this.context.getObjectFactory().getTextContainer(true);
      if (page == null)
      {
        throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_SDK_FAILURE, new String[] { String.valueOf(this.container.getId()), this.container.getContainerType().toString()});
      } 

      setType(page, getType());
      long endTime = System.nanoTime();

      this.timer.accumulate(endTime - startTime, getClass(), "totalTime");
      
      ContentKind kind = this.container.getContentKind();
      if (kind == ContentKind.CONTENT)
      {
        InlineContentSerializer serializer = new InlineContentSerializer(this.context, this.container);
        serializer.appendInlineContent(page.getAnnotations());
      }
      else if (kind == ContentKind.STORYLINE)
      {
        StorylineSerializer storylineSerializer = new StorylineSerializer(this.context);
        // This branch casts the container to StoryLineHolder2; a container of another class raises
        // ClassCastException, which the generic handler below wraps.
        page.setSettings(storylineSerializer.getStoryline((StoryLineHolder2)this.container));
      }       

      return page;
    }
    catch (CheckedLoggingException cex)
    {
      // Coded failures are rethrown unchanged so their message code is kept.
      throw cex;
    }
    catch (Exception ex)
    {
      // Everything else, including KafException and unchecked errors from inline serialization, is
      // wrapped as a container failure with the container id and type.
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_FAILURE, ex, new String[] { String.valueOf(this.container.getId()), this.container.getContainerType().toString()});
    }
  }

  @Override
  public Page createContainer() throws CheckedLoggingException {
    return applyContentInfos();
  }

  @Override
  public StyleEnums.ElementType2 getType() {
    return StyleEnums.ElementType2.Text;
  }
}
