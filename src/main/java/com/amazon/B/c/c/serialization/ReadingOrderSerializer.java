/*
 * Fills the book store's existing reading-order nodes from a list of reading orders, matched by
 * position: the first input goes to the first node that getAllNodes returns, and so on. For each
 * pair, the sections are serialized through SectionSerializer and added to the node, and then the
 * navigation bundles are written onto the same node through NavigationSerializer. Every helper
 * serializer gets this class's SerializationContext, which supplies the store and the factories.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ReadingOrderApi;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;

import java.util.List;

import org.apache.commons.lang3.Validate;

public class ReadingOrderSerializer {
  private static final Logger2              logger  = MessageLoaderFactory.getInstance();
  private final SerializationContext context;

  public ReadingOrderSerializer(SerializationContext context) {
    this.context = context;
  }

  /**
   * A null list fails Validate with a NullPointerException that reaches the caller unwrapped,
   * because only KafException is caught here. An empty list writes nothing.
   */
  public void writeReadingOrder(List<ReadingOrder> yjReadingOrders) throws CheckedLoggingException {
    try {
      Validate.notNull(yjReadingOrders, "Input YJ Reading Order is null");

      int ix = 0;
      List<ReadingOrderApi> readingOrders = context.getBookStore().getAllNodes();

      for (ReadingOrder yjReadingOrder : yjReadingOrders) {
        // ix moves in step with the loop, so the third reading order is written into the third
        // store node. A null node stops the whole write, and the error carries the reading order's
        // name.
        ReadingOrderApi readingOrder = readingOrders.get(ix);
        if (readingOrder == null) {
          throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_READINGORDER_SDK_FAILURE, yjReadingOrder.getName());
        }
        addChildItems(yjReadingOrder, readingOrder);
        writeLinkedItems(yjReadingOrder,readingOrder);
        ix++;
      }
    } catch (KafException e) {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_READINGORDER_FAILURE, e);
    }
  }

  private void writeLinkedItems(ReadingOrder yjReadingOrder, ReadingOrderApi readingOrder) throws CheckedLoggingException {
    List links = yjReadingOrder.getNavigationBundles();
    NavigationSerializer navSerializer = new NavigationSerializer(context);
    navSerializer.serialize(links, readingOrder);
  }

  /**
   * All sections are serialized before any is added, so a SectionSerializer failure leaves this
   * node with none of them. An addSection failure partway through leaves the earlier sections
   * attached and is reported with the general reading-order failure code.
   */
  private void addChildItems(ReadingOrder yjReadingOrder, ReadingOrderApi readingOrder) throws CheckedLoggingException {
    List<Section> yjSections = yjReadingOrder.getSections();

    // build the section objects and attach items + properties
    SectionSerializer sectionSerializer = new SectionSerializer(context);
    List<SectionApi> sections = sectionSerializer.serializeSections(yjSections); 

    // now that the sections are ready, add them as section entries
    for (SectionApi section : sections) {
      try {
        readingOrder.addSection(section);
      } catch (KafException e) {
        throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_READINGORDER_FAILURE, e);
      }
    } 
  }
}
