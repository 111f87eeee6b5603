/*
 * Appends a container's inline nodes, in list order, to a text-holding target. Plain text nodes
 * are appended as text. Inline-container nodes are serialized through the inherited serializeAll
 * and wrapped as inline elements. Only TEXT, LIST_ITEM and TABLE_CAPTION containers are accepted,
 * and the container is cast to TextHolder to read its nodes. TextSerializer and ListItemSerializer
 * create this class on their own container after typing the page, then pass part of that page as
 * the parent.
 */
package com.amazon.content.serializer;

import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.kaf.kfx.TextContainerApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.B.c.c.serialization.SerializationContext;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.content.node.Node2;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.TextNode2;

import java.util.ArrayList;
import java.util.List;

public class InlineContentSerializer extends TextSerializer
{
  private static final Logger2 logger = MessageLoaderFactory.getInstance();

  public InlineContentSerializer(SerializationContext context, Container2 container)
  {
    super(context, container);
  }

  public void appendInlineContent(TextContainerApi parent)
    throws CheckedLoggingException
  {
    // Rejected types throw an unchecked UnsupportedOperationException before any node is read, so
    // the TextHolder cast below is reached only for the three accepted kinds.
    if ((this.container.getContainerType() != ElementType2.TEXT) && (this.container.getContainerType() != ElementType2.LIST_ITEM) && (this.container.getContainerType() != ElementType2.TABLE_CAPTION))
    {
      throw new UnsupportedOperationException("Inline Content not supported for: " + this.container.getContainerType());
    } 

    List<Node2> inlineContent = ((TextHolder)this.container).getNodes();

    try
    {
      for (Node2 node : inlineContent)
      {
        InlineType type = node.getType();

        if (type == InlineType.TEXT)
        {
          long startTime1 = System.nanoTime();
          parent.appendText(((TextNode2)node).getText());
          long endTime1 = System.nanoTime();

          this.timer.accumulate(endTime1 - startTime1, getClass(), "totalTime");
        }
        else if (type == InlineType.INLINE_CONTAINER)
        {
          Container2 inlineContainer = ((ContainerNode)node).getInlineContainer();
          // serializeAll takes a list, so the single inline container is wrapped in a one-element
          // list.
          List<Container2> subContainers = new ArrayList();
          subContainers.add(inlineContainer);

          List<Page> pages = serializeAll(subContainers);
          // An inline container has to serialize to a single element
          if (pages.size() > 1)
          {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_INLINECONTAINER_SIZE_FAILURE, new String[0]);
          } 
          long startTime1 = System.nanoTime();
          // Only the first page is used, since a result with more than one page was rejected just
          // above.
          parent.addInlineContent(this.context.getObjectFactory().createInlineElement(pages.get(0)));
          long endTime1 = System.nanoTime();

          this.timer.accumulate(endTime1 - startTime1, getClass(), "totalTime");
        }
        else {
          // Any other node type aborts the whole append, and nodes appended earlier in the loop
          // stay on the parent.
          throw new UnsupportedOperationException("Inline ContentType not supported: " + type.name());
        }
      }
    } 
    catch (KafException ex)
    {
      // Only KafException is wrapped here; the UnsupportedOperationException thrown in the loop
      // passes through unwrapped because it is a JDK type outside that hierarchy.
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_INLINECONTAINER_APPENDELEMENT_FAILURE, ex);
    } 
  }
}
