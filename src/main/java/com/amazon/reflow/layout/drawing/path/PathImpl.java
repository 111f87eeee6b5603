/*
 * Records a drawing as an ordered list of segments. Each drawing method flattens its points into
 * x,y doubles and appends one CommandSegment whose coordinate count matches its command. Segments
 * keep the order of the calls, and toString joins them as bracketed groups.
 */
package com.amazon.reflow.layout.drawing.path;

import com.amazon.document.model.enums.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PathImpl implements Path2 {

	private final List<PathSegment> segments;
	
	public PathImpl() {
		segments = new ArrayList<PathSegment>();
	}
	
	@Override
	public void closePath() {
		// Close takes no coordinates. The empty list matches the command's expected count of 0,
		// which CommandSegment checks.
		PathSegment segment = new CommandSegment(PathCommand.COMMAND_CLOSE_PATH, new ArrayList<Double>());
		segments.add(segment);
	}

	@Override
	public List<PathSegment> getSegments() {
		return segments;
	}

	@Override
	public void lineTo(Point aPoint) {
		// Two values per point, so a list of size 2 passes the count check in CommandSegment.
		PathSegment segment =
			new CommandSegment(PathCommand.COMMAND_LINE_TO,
						       Arrays.asList(new Double[] {aPoint.getX(), aPoint.getY()}));
		segments.add(segment);
	}

	@Override
	public void quadTo(Point aControlPoint, Point aEndPoint) {
		// The order is control x,y then end x,y, giving 4 values. For example, control (1,2) and
		// end (3,4) give [1.0, 2.0, 3.0, 4.0].
		PathSegment segment =
			new CommandSegment(PathCommand.COMMAND_QUAD_CURVE_TO,
						       Arrays.asList(new Double[] {aControlPoint.getX(), aControlPoint.getY(),
						    		         aEndPoint.getX(), aEndPoint.getY()}));
		segments.add(segment);
	}

	@Override
	public void cubicTo(Point aControlPoint1, Point aControlPoint2, Point aEndPoint) {
		// Six values: the first control point, then the second control point, then the end point.
		PathSegment segment =
			new CommandSegment(PathCommand.COMMAND_CUBIC_CURVE_TO,
						       Arrays.asList(new Double[] {aControlPoint1.getX(), aControlPoint1.getY(),
						    		         aControlPoint2.getX(), aControlPoint2.getY(),
						    		         aEndPoint.getX(), aEndPoint.getY()}));
		segments.add(segment);
	}
	
	@Override
	public void moveTo(Point aPoint) {
		PathSegment segment =
			new CommandSegment(PathCommand.COMMAND_MOVE_TO,
						       Arrays.asList(new Double[] {aPoint.getX(), aPoint.getY()}));
		segments.add(segment);
	}
	
	@Override
	public String toString() {
		// For example, moveTo(0,0) followed by closePath prints "[0 0.0 0.0] [4]", since each
		// segment begins with its command's numeric type value.
		StringBuffer b = new StringBuffer();
		
		for (PathSegment s : segments) {
			b.append("[");
			b.append(s.toString());
			b.append("] ");
		}
		
		return b.toString().trim();
	}
}
