/*
 * Describes text that carries named property values, a position, a modified flag, a log of
 * inserted and removed text or objects, and a list of offset ranges. Edits are recorded through
 * recordText and recordObject and moved with adjustOffsets. They are read back as added spans,
 * removed spans or the whole change log.
 */
package com.amazon.document.model.value;

import com.amazon.book.model.EntryChanges;
import com.amazon.book.model.TextSpan;
import com.amazon.document.model.enums.ChangeType;
import com.amazon.document.model.enums.GraphicType;
import com.amazon.yj.layout.range.OffsetRange;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface AttributedText {
    public int getPosition();
    public boolean isModified();
    public void setModified(boolean aModified);
    public void setPosition(int aPosition);
    public void setProperty(String aKey, PropertyValue2 aValue);
    public PropertyValue2 getProperty(String aKey);
    public List<String> getPropertyNames();
    public Iterator<Map.Entry<String, PropertyValue2>> getPropertyEntries();
    public void recordText(int aOffset, String aContent, ChangeType aChangeType);
    public void recordObject(int aOffset, GraphicType aGraphicType, ChangeType aChangeType);
    /**
     * Moves recorded positions at or after the start offset by the difference, which is negative
     * for removals.
     */
    public void adjustOffsets(int aStartOffset, int aDiffLength);
    public List<TextSpan> getAddedChanges();
    public List<TextSpan> getRemovedChanges();
    public EntryChanges getChangeLog();
    public void addRange(int start, int end) throws Exception;
    public List<OffsetRange> getRanges();
}
