package com.amazon.reflow.layout.drawing.path;

import java.util.List;

/**
 * A single command with its flat list of coordinates, x and y alternating.
 */
public interface PathSegment {
	
	/**
	 * Retrieves the command type that this segment represents
	 * 
	 * @return {@link PathCommand} The command type enum of the segment.
	 */
	PathCommand getCommand();

	/**
	 * Retrieves the list of coordinates corresponding to the command that
	 * the object of this class represents. 
	 */
	List<Double> getCoordinates();
}
