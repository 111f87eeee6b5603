/*
 * Extends ResourceItem with a settable MetadataFormat source that getSource reads back.
 */
package com.amazon.reader.book.content.index;

import com.amazon.q.b.attributes.MetadataFormat;
import com.amazon.q.b.model.ResourceItem;

public abstract interface ContentNode extends ResourceItem {

  public abstract void setSource(final MetadataFormat src);

  public abstract MetadataFormat getSource();

}
