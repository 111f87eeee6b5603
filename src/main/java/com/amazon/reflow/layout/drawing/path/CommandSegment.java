package com.amazon.reflow.layout.drawing.path;

import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Represents a command to draw part of a curve. This class represents a single segment
 * of a path, which, when combined with other segments that follow it, would form
 * an entire curve.
 * <br><br> 
 */
public class CommandSegment implements PathSegment {

	private final PathCommand command;
	private final List<Double> coordinates;
	
	public CommandSegment(PathCommand aCommand,
				   List<Double> aCoordinates) {
        // Rejects a coordinate count that does not suit the command, e.g. LINE_TO with 4 values,
        // and throws IllegalArgumentException.
        Validate.isTrue(aCommand.getExpectedNumberOfCoordinates() == aCoordinates.size(),
        		"Input number of coordinates is not matching the expected number of coordinates for the current command" + 
        		aCommand.getCommandTypeValue() +
        		" Expected : " + aCommand.getExpectedNumberOfCoordinates() +
        		"Actual : " + aCoordinates.size());
        
        command = aCommand;
        coordinates = aCoordinates;
    }

	@Override
	public PathCommand getCommand() {
		return command;
	}

	@Override
	public List<Double> getCoordinates() {
		return coordinates;
	}
	
	@Override
	public String toString() {
		// Renders as the command code followed by its coordinates, e.g. "1 3.0 4.0" for a line to
		// (3, 4).
		StringBuffer r = new StringBuffer();
		
		r.append(command.getCommandTypeValue());
		r.append(" ");
		if (coordinates != null) {
			for (Double coordinate : coordinates) {
				r.append(coordinate);
				r.append(" ");
			}
		}
		
		return r.toString().trim();
	}
}
