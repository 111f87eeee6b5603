/*
 * Helpers for view-state events: one tests whether an event carries any anchor, source descriptor
 * keys, page source keys or spans, and the other copies those parts from one event onto another.
 */
package com.amazon.yj.event;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyIterator;
import com.amazon.document.model.value.PropertyValue2;

import e.o;

import java.util.Map;

public class EventUtils {

	/**
	 * Returns true when the event carries no data.
	 */
	public static boolean isEmpty(ViewState event) {
		if (event.getAnchor() != null) {
			return false;
		}
		// A null source counts as zero descriptor keys, and so does a source whose descriptor has
		// no keys.
		int descriptorLength = event.getSource() == null ? 0 : event.getSource()
		    .getDescriptor().getKeys().size();
		if (descriptorLength != 0) {
			return false;
		}
		if (event.getPageSource().getKeys().size() != 0) {
			return false;
		}
		if (event.getSpans() != null) {
			return false;
		}
		return true;
	}

	/**
	 * Only parts that are non-null in the source event overwrite the target, so the target keeps
	 * its own values where the source has none. Page source entries are merged key by key into the
	 * target's page source rather than replacing it.
	 */
	public static void copyEvent(@o ViewState eventCopyfrom,
	    @o ViewState eventCopyTo) {
		if (eventCopyfrom == null) {
			throw new NullPointerException("eventCopyfrom is marked non-null but is null");
		}
		if (eventCopyTo == null) {
			throw new NullPointerException("eventCopyTo is marked non-null but is null");
		}
		if (eventCopyfrom.getAnchor() != null) {
			eventCopyTo.setAnchor(eventCopyfrom.getAnchor());
		}
		if (eventCopyfrom.getSource() != null) {
			eventCopyTo.setSource(eventCopyfrom.getSource());
		}
		if (eventCopyfrom.getSpans() != null) {
			eventCopyTo.setSpans(eventCopyfrom.getSpans());
		}
		if (eventCopyfrom.getPageSource() != null) {
			PropertyIterator iterator = eventCopyfrom.getPageSource().getEntryIterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				eventCopyTo.getPageSource().put((PropertyKey) entry.getKey(), (PropertyValue2) entry.getValue());
			}
		}
	}
}
