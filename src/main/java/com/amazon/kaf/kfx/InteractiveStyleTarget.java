package com.amazon.kaf.kfx;

import java.util.List;

/** <p>
 * InteractiveStyleTarget extends InteractiveElementApi for objects that can be interactive.
 * </p>
 */
public interface InteractiveStyleTarget extends InteractiveElementApi {
	

	
	/**
	 * One overload takes a target id and the other a InteractiveElementApi; both also take a display anchor,
	 * a type and a location.
	 */
	void configure(final String id, final PageState display, final StyleEnums.InteractiveType type, final int location);
	
	void configure(InteractiveElementApi target, PageState display,
			StyleEnums.InteractiveType type, int location);
	
	/**
	 * Returns the markers that are held by this target.
	 */
	List<Marker> getMarkers();
	
	void removeProperty(final KafRegistry property);
	
	void clearMarkers();

}
