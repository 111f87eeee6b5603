/*
 * Links two containers that share a gid: linkStart registers the starting container and linkEnd
 * the ending one, in either order. Whichever call completes the pair runs zoomBetween, which adds
 * a zoom-in relation from the start container to the end container and sets a popup flag on the
 * content. A second linkStart or a second linkEnd for the same gid throws a duplicate-ordinal
 * error, and entries are never removed.
 */
package com.amazon.adapter.common.conversion2;

import java.util.HashMap;
import java.util.Map;

import com.amazon.adapter.common.model.PopupExperience;
import com.amazon.adapter.common.model.PositionPair;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ZoomDirection;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;

public class ZoomPairTracker {
	private Map<String, PositionPair> entries;
	private ConversionContext docBuilder;
	
	public ZoomPairTracker(ConversionContext docBuilder) {
		this.entries = null;
		this.docBuilder = null;
		
		this.entries = new HashMap<String, PositionPair>();
		this.docBuilder = docBuilder;
	}
	
	public void linkEnd(String gid, Container2 container) throws CheckedLoggingException {
		PositionPair pair = this.entries.get(gid);
			
		if (pair == null) {
			pair = new PositionPair();
		}
		if (pair.getFirst() != null) {
			throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_DUPLICATE_ORDINAL);
		}
		
		pair.setFirst(container);
		this.entries.put(gid, pair);
		
		// A pair's second slot holds the start container; if it is not registered yet, the link
		// waits for linkStart.
		Container2 other = pair.getSecond();
		if (other == null) {
			return;
		}
		
		this.zoomBetween(other, container);
	}
	
	public void linkStart(String gid, Container2 container) throws CheckedLoggingException {
		PositionPair pair = this.entries.get(gid);
		
		if (pair == null) {
			pair = new PositionPair();
		}
		if (pair.getSecond() != null) {
			throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_DUPLICATE_ORDINAL);
		}
		
		pair.setSecond(container);
		this.entries.put(gid, pair);
		
		Container2 other = pair.getFirst();
		if (other == null) {
			return;
		}
		
		this.zoomBetween(container, other);
	}
	
	private void zoomBetween(Container2 first, Container2 second) {
		first.addActivator(this.docBuilder.getBookFactory().createContainerRelation(ZoomDirection.ZOOM_IN, first, second));
		// The reader's popup experience decides which flag is set, and the flag is set again each
		// time a pair completes.
		if (this.docBuilder.getReaderSettings().getPopupExperience() == PopupExperience.TEXT_POPUP_EXPERIENCE) {
			this.docBuilder.getContentFlags().setHasTextPopup(true);
		} else {
			this.docBuilder.getContentFlags().setHasPopup(true);
		}
	}
}
