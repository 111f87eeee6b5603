/*
 * Keeps a string-keyed property map, a position, a modified flag, an EditTracker for edits and an
 * ordered list of offset ranges. recordText and recordObject pass additions and removals to the
 * tracker, which keeps its spans aligned. adjustOffsets moves both the tracker spans and the
 * ranges for a change made elsewhere. addRange expects offsets in non-decreasing order and merges
 * a repeated offset into the last range.
 */
package com.amazon.document.model.value;

import com.amazon.book.model.EntryChanges;
import com.amazon.book.model.TextSpan;
import com.amazon.document.model.enums.ChangeType;
import com.amazon.document.model.enums.GraphicType;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.layout.range.OffsetRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public class AttributedTextImpl implements AttributedText {
    /**
     * Properties keyed by name; a later setProperty with the same key replaces the value.
     */
    private final Map<String, PropertyValue2> values;
    /**
     * Owns the change log returned by getChangeLog; all edit bookkeeping goes through it.
     */
    private EditTracker tracker;
    private int position;
    private boolean modified;
    /**
     * Ranges in the order they were added; getRanges returns this list itself, so changes made by
     * callers show here.
     */
    private List<OffsetRange> ranges;
    /*
     * AttributedText constructor
     */

    public AttributedTextImpl() {
        values = new HashMap<String, PropertyValue2>();
        tracker = new EditTracker();
        ranges = new ArrayList<OffsetRange>();
        position = 0;
        modified = false;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int aPosition) {
        position = aPosition;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void setModified(boolean aModified) {
        modified = aModified;
    }

    @Override
    public void setProperty(@NonNull String aKey, @NonNull PropertyValue2 aValue) {
        // Null keys and values fail here with NullPointerException, so the map never holds them.
        if (aKey == null) {
            throw new NullPointerException("aKey is marked non-null but is null");
        }
        if (aValue == null) {
            throw new NullPointerException("aValue is marked non-null but is null");
        }
        values.put(aKey, aValue);
    }

    @Override
    public PropertyValue2 getProperty(@NonNull String aKey) {
        if (aKey == null) {
            throw new NullPointerException("aKey is marked non-null but is null");
        }
        return values.get(aKey);
    }

    @Override
    public List<String> getPropertyNames() {
        // Copies the key set, so the list is a snapshot that later setProperty calls leave
        // unchanged; its order follows the hash map.
        return Collections.unmodifiableList(new ArrayList<String>(values.keySet()));
    }

    @Override
    public Iterator<Map.Entry<String, PropertyValue2>> getPropertyEntries() {
        // Live iterator over the map; adding a new key while iterating makes it throw
        // ConcurrentModificationException.
        return values.entrySet().iterator();
    }
    
 // to add offset ranges to the list; a range at the same offset as the last one extends it
    @Override
    public void addRange(final int aOffset, final int aLength) throws CheckedLoggingException {
        // Count of stored ranges; zero means there is no earlier range to compare with or merge
        // into.
        final int position = ranges.size();
        if(position > 0) {
        int prevoffset = ranges.get(position - 1).getOffset();
        // A smaller offset is only logged, not rejected; execution continues and the range is
        // still stored.
        if(aOffset < prevoffset) {
            LogUtil.log(MessageCode.KCFDOMIMPL_ERROR_NON_INCREMENTAL_OFFSET);
        }
        // Same start as the last range: extend is called on that range with aLength instead of
        // adding a new one, e.g. addRange(10,5) then addRange(10,3) leaves one range at offset 10.
        if(prevoffset == aOffset) {
                ranges.get(position - 1).extend(aLength);
                return;
            }
        }
       final OffsetRange r = new OffsetRange(aOffset, aLength);
        ranges.add(r);
    }
    
    @Override 
    public List<OffsetRange> getRanges() {
        return ranges;
    }

    /* 
     * This method is to record changes in text and update different lists accordingly
     */

    @Override
    public void recordText(int aOffset, String aContent, ChangeType aChangeType) {
        // A null content throws here; the tracker receives the content length as the span length.
        int length = aContent.length();
        // Any ChangeType other than ADDED or REMOVED is ignored.
        if (ChangeType.ADDED.equals(aChangeType)) {
            tracker.recordInsertedText(aOffset, length, aContent);
        }
        if (ChangeType.REMOVED.equals(aChangeType)) {
            tracker.recordRemovedText(aOffset, length, aContent);
        }
    }

    @Override
    public void recordObject(int aOffset, GraphicType aGraphicType, ChangeType aChangeType) {
        // The tracker counts an object as one position; change types other than ADDED and REMOVED
        // are ignored.
        if (ChangeType.ADDED.equals(aChangeType)) {
            tracker.recordInsertedObject(aOffset, aGraphicType);
        }
        if (ChangeType.REMOVED.equals(aChangeType)) {
            tracker.recordRemovedObject(aOffset, aGraphicType);
        }
    }
    
    /*
     * shifts the tracked changes and the ranges at or after the start offset by the length difference;
     * range offsets are clamped at zero
     */
    @Override
    public void adjustOffsets(int aStartOffset, int aDiffLength) {
        // Both tracker lists move first, using the same at-or-after rule that the loop below
        // applies to the ranges.
        tracker.shiftAddedEntries(aStartOffset, aDiffLength);
        tracker.shiftRemovedEntries(aStartOffset, aDiffLength);
        int i = 0;
        for(i = 0; i < ranges.size(); i++) {
            // e.g. start 2, diff -5: a range at 3 would move to -2 and is clamped to 0, while a
            // range at 1 is left unchanged.
            if(ranges.get(i).getOffset() >= aStartOffset) {
                int val = ranges.get(i).getOffset() + aDiffLength;
                if(val < 0)
                    val = 0;
                ranges.get(i).setOffset(val);
            }
        }
    }
    @Override
    public List<TextSpan> getAddedChanges() {
        return tracker.getAddedChanges();
    }

    @Override
    public List<TextSpan> getRemovedChanges() {
        return tracker.getRemovedChanges();
    }

    @Override 
    public EntryChanges getChangeLog() {
        // The same log object the tracker updates, so it reflects later edits.
        return tracker.getChangeLog();
    }


}
