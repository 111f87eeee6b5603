/*
 * Writes ruby annotations in two passes over the spans of a ruby view state. buildRubyEntries
 * serializes each span's content into a page, adds that page to the context's shared page layout,
 * and records in the context's offset map the page id returned and the layout's next id.
 * writeRubyInfo later reads those pairs back to set the ruby name, plus either a single ruby id or
 * a list of per-span structs, on a style event. buildRubyEntries must therefore run for the same
 * spans before writeRubyInfo.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.ObjectFactoryApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.RubyContentApi;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEventApi;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextElement;
import com.amazon.book.document.model.span.Span;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.content.serializer.SerializerFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class RubySerializer {
  private final SerializationContext context;

  public RubySerializer(SerializationContext context) {
    this.context = context;
  }

  /**
   * Does nothing when there are no spans. Otherwise it reads the first span's pair: the right
   * value, which is the layout's next id at registration time, becomes the RubyName symbol.
   */
  void writeRubyInfo(ViewState sdkRubyElement, StyleEventApi rubyInfo) throws CheckedLoggingException {
    try {
      List<Span> rubySpans = sdkRubyElement.getSpans();
      if (rubySpans == null || rubySpans.size() == 0) {
        return;
      }
      PropertyFactory valueFactory = context.getValueFactory();
      // Any failure is wrapped in the ruby failure code by the catch below, including a span with
      // no offset-map entry.
      Pair<Integer, Long> offsetPair = context.getOffsetMap().get(rubySpans.get(0));
      KafRegistry rt = valueFactory.getKey(KfxProperty.RubyName);
      rubyInfo.setProperty(rt , valueFactory.createSymbolValue(offsetPair.getRight()));

      // A single span gets a plain RubyId. Two or more spans get a RubyIdList with one struct per
      // span, in span order. Each struct holds the span start under Offset, the span end value
      // under the Length key, and that span's page id under RubyId. For example, three spans give
      // a three-element list.
      if (rubySpans.size() == 1) {
        rt = valueFactory.getKey(KfxProperty.RubyId);
        rubyInfo.setProperty(rt, valueFactory.createIntValue(offsetPair.getLeft()));
      }
      else {
        List<PropertyValueApi> propList = new ArrayList<PropertyValueApi>();
        for (Span rubySpan : rubySpans) {
          Pair<Integer, Long> valuePair = context.getOffsetMap().get(rubySpan);
          PropertyListApi props = valueFactory.createPropertyList(context.getBookStore());
          KafRegistry key = valueFactory.getKey(KfxProperty.Offset);
          props.addProperty(key, valueFactory.createIntValue(rubySpan.getStart()));
          key = valueFactory.getKey(KfxProperty.Length);
          props.addProperty(key, valueFactory.createIntValue(rubySpan.getEnd()));
          key = valueFactory.getKey(KfxProperty.RubyId);
          props.addProperty(key, valueFactory.createIntValue(valuePair.getLeft()));

          propList.add(valueFactory.createStructValue(props));
        }
        KafRegistry key = valueFactory.getKey(KfxProperty.RubyIdList);
        rubyInfo.setProperty(key, valueFactory.createListValue(propList));
      }
      
    } catch (Exception e) {
    	StringBuilder sb = new StringBuilder("Error serializing ruby info");
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_RUBY_FAILURE, e, sb.toString());
    }
  }

  /**
   * Null or empty span lists return before any page layout is created. The layout is created
   * lazily and stored in the context, so ruby elements handled later share it until
   * StorylineSerializer.getStoryline sets it back to null for a new storyline.
   */
  public void buildRubyEntries(ViewState container) throws KafException, CheckedLoggingException {
    // serialize each container record. Add to page layout and save off the id generated
    List<Span> rubySpans = container.getSpans();
    if (rubySpans == null || rubySpans.size() == 0) {
      return;
    }

    ObjectFactoryApi objFactory = context.getObjectFactory();
    RubyContentApi pageLayout = context.getPageLayout();
    if (pageLayout == null) {
      pageLayout = objFactory.createPageLayout();
      context.setPageLayout(pageLayout);
    }

    // iterate through each ruby span and store its ruby id and the layout's next id
    for (Span rubySpan : rubySpans) {
      // look up the appropriate serializer
      Container2 spanElement = rubySpan.getType();
      Page rubyNode = SerializerFactory.createSerializer(context, spanElement).serialize();
      // hasStyle is true only for a TextElement that has at least one view state. Every other
      // element type is added without style.
      boolean hasStyle = false;
      if (spanElement instanceof TextElement) {
        hasStyle = ((TextElement)spanElement).getViewStates().size() > 0;
      }
      int rubyId = pageLayout.addPage(rubyNode, hasStyle);
      // serialize the container and add it to page layout, holding onto the index
      context.getOffsetMap().put(rubySpan, new MutablePair<Integer, Long>(rubyId, pageLayout.getNextId()));
    }
  }
}
