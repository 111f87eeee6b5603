/*
 * Attaches source-position metadata to one page. A name index is added when the attributed text is
 * modified, and a list of offset structs is added with one struct per range of that text. Each
 * struct holds the range start, a line number that the SourceMap singleton looks up from the range
 * end, and the range end under the source-id key. Keys are created from namespace and name through
 * the book factory, and values come from the context's property factory.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.jni.adapters.PropertyList;
import com.amazon.kaf.kfx.DocumentSession;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.AttributedText;
import com.amazon.context.factory.SourceMap;
import com.amazon.yj.layout.range.OffsetRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Serializes the source offsets and line numbers as properties of a node.
 */
public class SourceMapSerializer {
  private final SerializationContext context;
  private final Page section;
  private final AttributedText offsetSource;
  /**
   * Set once from the SourceMap singleton in the constructor.
   */
  private SourceMap                offsetDecoder;

  public SourceMapSerializer(SerializationContext context, Page section, AttributedText offsetSource) {
    this.context = context;
    this.section = section;
    this.offsetSource = offsetSource;
    this.offsetDecoder = SourceMap.getInstance();
  }

  /**
   * Add offsets to the section
   */
  public void writeSourceOffsets() throws CheckedLoggingException {

    try {
      if (offsetSource.isModified()) {
        writeNameIndex();
      }

      List<PropertyValueApi> offsetList = new ArrayList<PropertyValueApi>();
      List<OffsetRange> offsetRanges = offsetSource.getRanges();
      if (offsetRanges.isEmpty()) {
        return;
      }

      for (OffsetRange offsetRange : offsetRanges) {
        offsetList.add(buildOffsetEntry(offsetRange));
      }

      PropertyFactory values = context.getValueFactory();
      PropertyValueApi offsetListProp = values.createListValue(offsetList);
      KafRegistry offsetKey = context.getSdk().getBookFactory().createNode(PropertyKey.SOURCE_OFFSET_MAP.getNamespace(), PropertyKey.SOURCE_OFFSET_MAP.getPropertyName());
      section.canAttach(offsetKey, offsetListProp);
    } catch (KafException e) {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_BOOKFACTORY_FAILURE, e);
    }
  }

  private void writeNameIndex() throws KafException {
    // The text's position is widened to long and stored under the HTML name-index key.
    int index = offsetSource.getPosition();
    KafRegistry key = context.getSdk().getBookFactory().createNode(PropertyKey.HTML_NAME_INDEX.getNamespace(), PropertyKey.HTML_NAME_INDEX.getPropertyName());
    PropertyValueApi value = context.getValueFactory().createLongValue((long) index);
    section.canAttach(key, value);
  }

  private PropertyValueApi buildOffsetEntry(OffsetRange offsetRange) throws CheckedLoggingException {
    int start = offsetRange.getStart();
    int end = offsetRange.getEnd();
    // The line number is looked up from the range end, not the start.
    long lineNumber = offsetDecoder.getLineOffset(end);

    PropertyListApi props = createOffsetProperties(start, lineNumber, end);
    PropertyFactory values = context.getValueFactory();
    PropertyValueApi ret = values.createStructValue(props);
    ((PropertyList) props).dispose();

    return ret;
  }

  /**
   * Builds a three-entry list of start, line number and sourceId, each stored as a long.
   * buildOffsetEntry passes the range end as sourceId. A key-creation failure is wrapped with the
   * book-factory failure code.
   */
  private PropertyListApi createOffsetProperties(long start, long lineNumber, long sourceId) throws CheckedLoggingException {
    DocumentSession document = context.getSdk().getBookFactory();
    PropertyFactory values = context.getValueFactory();

    KafRegistry startKey = null;
    try {
      startKey = document.createNode(PropertyKey.SOURCE_OFFSET.getNamespace(), PropertyKey.SOURCE_OFFSET.getPropertyName());
      PropertyValueApi startValue = values.createLongValue(start);
      KafRegistry lineKey = document.createNode(PropertyKey.SOURCE_LINE_NO.getNamespace(), PropertyKey.SOURCE_LINE_NO.getPropertyName());
      PropertyValueApi lineValue = values.createLongValue(lineNumber);
      KafRegistry sourceIdKey = document.createNode(PropertyKey.SOURCE_AMZN_SRC_ID.getNamespace(), PropertyKey.SOURCE_AMZN_SRC_ID.getPropertyName());
      PropertyValueApi sourceIdValue = values.createLongValue(sourceId);

      PropertyListApi props = values.createPropertyList(context.getBookStore());
      props.addProperty(startKey, startValue);
      props.addProperty(lineKey, lineValue);
      props.addProperty(sourceIdKey, sourceIdValue);

      return props;
    } catch (KafException e) {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_BOOKFACTORY_FAILURE, e);
    }
  }
}
