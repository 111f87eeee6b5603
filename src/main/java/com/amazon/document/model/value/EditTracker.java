package com.amazon.document.model.value;

import com.amazon.book.model.EntryChanges;
import com.amazon.book.model.NonTextSpan;
import com.amazon.book.model.SpanBase;
import com.amazon.book.model.TextContentSpan;
import com.amazon.book.model.TextSpan;
import com.amazon.document.model.enums.ChangeType;
import com.amazon.document.model.enums.GraphicType;
import com.amazon.document.model.enums.TextClass;
import com.amazon.reflow.layout.exception.DocumentRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the added and removed spans of a text in step with later edits, so each span offset stays
 * valid in the current text.
 */
public class EditTracker {

	private final EntryChanges changeLog;

	/*
	 * EditTracker constructor
	 */
	public EditTracker() {
		changeLog = new EntryChanges();
	}

	/*
	 * method to update lists accordingly on insertion of text
	 */
	public void recordInsertedText(int startoffset, int lengthoffset, String val) {
		int aStartOffset = startoffset;
		int aLength = lengthoffset;
		// Added spans are split or moved first so the new span does not overlap them when it is
		// logged.
		splitAndShift(aStartOffset, aLength);
		shiftRemovedEntries(aStartOffset, aLength);
		changeLog.addEntry(new TextContentSpan(aStartOffset, aLength, val), ChangeType.ADDED);
	}

	/*
	 * method to update lists accordingly on removing text
	 */

	public void recordRemovedText(int offset, int length, String val) {
		int aOffset = offset;
		int aLength = length;
		// Throws when the removal touches any added span; removed added text is not supported.
		checkRemovable(aOffset, aLength);
		// Later spans move back by the removed length.
		shiftAddedEntries(aOffset, -aLength);
		shiftRemovedEntries(aOffset, -aLength);
		changeLog.addEntry(new TextContentSpan(aOffset, aLength, val), ChangeType.REMOVED);
	}

	/*
	 * method to update lists accordingly on inserting object
	 */
	public void recordInsertedObject(int offset, GraphicType graphicType) {
		int aOffset = offset;
		GraphicType aGraphic = graphicType;
		// An object takes one position, so it shifts like one inserted character.
		splitAndShift(aOffset, 1);
		shiftRemovedEntries(aOffset, 1);
		changeLog.addEntry(new NonTextSpan(aOffset, aGraphic), ChangeType.ADDED);
	}

	/*
	 * method to remove object
	 */
	public void recordRemovedObject(int offset, GraphicType graphicType) {
		int aoffset = offset;
		GraphicType aGraphic = graphicType;
		// Throws if the object position overlaps an added span.
		checkRemovable(aoffset, 1);
		// Entries at or after the object move back one position.
		shiftAddedEntries(aoffset, -1);
		shiftRemovedEntries(aoffset, -1);
		changeLog.addEntry(new NonTextSpan(aoffset, aGraphic), ChangeType.REMOVED);
	}

	/*
	 * method to traverse through added entries: an entry containing the offset is
	 * replaced by the two parts it is split into, entries at or after the offset
	 * are shifted by the difference
	 */
	private void splitAndShift(int offset, int diff) {
		int aOffset = offset;
		int aDiff = diff;
		List<TextSpan> newentries = null;
		Iterator<TextSpan> i = changeLog.getAddedEntries().iterator();
		
		// Each span containing the offset is dropped and its two parts saved; other spans at or
		// after the offset move by diff.
		while (i.hasNext()) {
			SpanBase entry = (SpanBase) i.next();
			//If the start offset inside the range of the span
			if(entry.containsOffset(aOffset)) {
				// Only the parts from the last containing span are kept, so several overlapping
				// added spans would lose all but one.
				newentries = splitSpan(entry, aOffset, aDiff);	
				i.remove();
			}
			else if(entry.getOffset() >= aOffset) {
				entry.setOffset(entry.getOffset() + aDiff);
				
			}
		}
		// Pieces are added after iteration because the log cannot be changed while iterating,
		// except through i.remove.
		if(newentries != null) {
			changeLog.addEntries(newentries, ChangeType.ADDED);
		}
	}

	/*
	 * method to split the entry at the offset; the second part is moved behind the
	 * inserted length
	 */
	private List<TextSpan> splitSpan(SpanBase val, int offset, int aLength) {
		TextClass type = val.getSpanType();
		// Only text spans can be split; an object span containing the offset throws.
		if (type != TextClass.TEXT) {
			throw new DocumentRuntimeException("Non-Text Entry should not overlap with the text based entry");
		}
		int toffset = val.getOffset();
		int tlength = val.getLength();
		List<TextSpan> newlist = new ArrayList<TextSpan>();
		// Splits only strictly inside the span; e.g. span at 10 length 6, insert 3 at 12 gives
		// (10,2) and (15,4).
		if ((toffset < offset) && (toffset + tlength > offset)) {
			int spaneoffset = val.getOffset();
			int spanLength = offset - spaneoffset;
			String s = ((TextContentSpan) val).getContent().substring(0, spanLength);
			int secondOffset = offset + aLength;
			int secondLength = val.getLength() - spanLength;
			String secondContent = ((TextContentSpan) val).getContent().substring(spanLength, secondLength + spanLength);
			newlist.add(new TextContentSpan(spaneoffset, spanLength, s));
			newlist.add(new TextContentSpan(secondOffset, secondLength, secondContent));
			return newlist;
		}
		// When the offset is at the span start, the list is empty, so the removed span is not put
		// back.
		return newlist;

	}

	/*
	 * this method is to iterate through added entries and check if the content to
	 * be removed is overlapping with any content that is added
	 */
	private void checkRemovable(int aOffset, int aLength) {
		for (Iterator<TextSpan> i = changeLog.getAddedEntries().iterator(); i.hasNext();) {
			TextSpan val = i.next();
			// Any overlap, even partial, rejects the whole removal.
			if (((SpanBase) val).overlapsRange(aOffset, aLength)) {
				throw new DocumentRuntimeException("Not supporting removal of added content");
			}
		}
	}

	/*
	 * method to reassign the offset value of list if the spans are shifting after
	 * removal or addition of any entry
	 */
	public void shiftRemovedEntries(int aOffset, int aDiffLength) {
		int offset = aOffset;
		int diffLength = aDiffLength;
		int val = 0;
		for (Iterator<TextSpan> i = changeLog.getRemovedEntries().iterator(); i.hasNext();) {
			TextSpan entry = i.next();
			// Spans starting exactly at aOffset move too, so an insertion there pushes them right.
			if (entry.getOffset() >= offset) {
				val = entry.getOffset() + diffLength;

				entry.setOffset(val);
			}
		}
	}

	/*
	 * method to reassign the offset value of list if the spans are shifting after
	 * removal or addition of any entry
	 */
	public void shiftAddedEntries(int aOffset, int aDiffLength) {
		int val = 0;
		int offset = aOffset;
		int diffLength = aDiffLength;
		for (Iterator<TextSpan> i = changeLog.getAddedEntries().iterator(); i.hasNext();) {
			TextSpan entry = i.next();

			// Uses the same at-or-after rule as shiftRemovedEntries; no result is clamped, so
			// offsets can go negative.
			if (entry.getOffset() >= offset) {
				val = entry.getOffset() + diffLength;
				entry.setOffset(val);
			}
		}
	}

	/*
	 * getter method to access added entries
	 */
	public List<TextSpan> getAddedChanges() {
		// Live list from the change log; edits to it change the tracker state.
		return changeLog.getAddedEntries();
	}

	/*
	 * getter method to access removed entries
	 */
	public List<TextSpan> getRemovedChanges() {
		return changeLog.getRemovedEntries();
	}
	
	public EntryChanges getChangeLog() {
		return changeLog;
	}

}
