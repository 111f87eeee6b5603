package com.amazon.reflow.layout.drawing.path;

/**
 * COMMAND_MOVE_TO: Move the pen to the given point without drawing anything
 * and record the starting point of the next drawing. Expected coordinates 2
 * <br><br>
 * COMMAND_LINE_TO: Draw a line from the current point to the destination
 * point. Expected coordinates 2
 * <br><br>
 * COMMAND_QUAD_CURVE_TO: Specify a quadratic Bezier curve from current point
 * to the destination point, using a list of two points specified in it.
 * Expected coordinates 4
 * <br><br>
 * COMMAND_CUBIC_CURVE_TO: Specify a cubic Bezier curve from current point
 * to the destination point, using a list of three points specified in it.
 * Expected coordinates 6
 * <br><br>
 * COMMAND_CLOSE_PATH: Draw a line from the current point to the starting
 * point of the path and close the path as a result. Expected coordinates 0
 * <br><br>
 * COMMAND_INVALID: Invalid command type
 * <br><br>
 */
public enum PathCommand {

	/**
	 * Each constant holds its integer command code and the number of coordinates a segment with it
	 * must carry, e.g. a cubic curve needs 6: two control points and an end point.
	 */
	COMMAND_MOVE_TO(0, 2),
	COMMAND_LINE_TO(1, 2),
	COMMAND_QUAD_CURVE_TO(2, 4),
	COMMAND_CUBIC_CURVE_TO(3, 6),
	COMMAND_CLOSE_PATH(4, 0),
	/**
	 * Code 10 stands apart from 0 to 4, and the lookup below never yields it by that code; any
	 * unknown code maps here as well.
	 */
	COMMAND_INVALID(10, 0);
	
	private final int m_commandTypeValue;
	private final int m_expectedNumOfCoordinates;
	
	private PathCommand(int aCommandTypeValue, int aExpectedNumOfCoordinates) {
		m_commandTypeValue = aCommandTypeValue;
		m_expectedNumOfCoordinates = aExpectedNumOfCoordinates;
	}
	
	public int getCommandTypeValue() {
		return m_commandTypeValue;
	}
	
	public int getExpectedNumberOfCoordinates() {
		return m_expectedNumOfCoordinates;
	}
	
	/**
	 * Turns an integer code back into a command; any value outside 0 to 4, including 10, gives
	 * COMMAND_INVALID rather than null or an exception.
	 */
	public static PathCommand getCommandTypeEnumFromInt(int aCommandTypeValue) {
		PathCommand r = null;
		
		switch (aCommandTypeValue) {
		
		case 0:
			r = COMMAND_MOVE_TO;
			break;
		case 1:
			r = COMMAND_LINE_TO;
			break;
		case 2:
			r = COMMAND_QUAD_CURVE_TO;
			break;
		case 3:
			r = COMMAND_CUBIC_CURVE_TO;
			break;
		case 4:
			r = COMMAND_CLOSE_PATH;
			break;
		default:
			r = COMMAND_INVALID;
		}
		
		return r;
	}
}
