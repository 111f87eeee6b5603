package com.amazon.kaf.kfx;

import java.util.List;

/** <p>
 * InteractiveStyleTarget extends StyleTarget for objects that can be interactive.
 * </p>
 */
public interface InteractiveStyleTarget extends StyleTarget {
	

	
	/**
	 * One overload takes a target id and the other a StyleTarget; both also take a display anchor,
	 * a type and a location.
	 */
	void configure(final String id, final AnchorSerializer display, final StyleEnums.InteractiveType type, final int location);
	
	void configure(StyleTarget target, AnchorSerializer display,
			StyleEnums.InteractiveType type, int location);
	
	/**
	 * Returns the markers that are held by this target.
	 */
	List<Marker> getMarkers();
	
	void removeProperty(final KafRegistry property);
	
	void clearMarkers();

}
