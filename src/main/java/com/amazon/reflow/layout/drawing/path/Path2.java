package com.amazon.reflow.layout.drawing.path;

import com.amazon.document.model.enums.Point;

import java.util.List;

/**
 * Represents a collection of commands which form a drawing when executed in sequence.
 */
public interface Path2 {

	/**
	 * Segments are kept in the order the drawing calls were made.
	 */
	public List<PathSegment> getSegments();
	
	public void moveTo(Point aPoint);
	public void lineTo(Point aPoint);
	public void quadTo(Point aControlPoint, Point aEndPoint);
	public void cubicTo(Point aControlPoint1, Point aControlPoint2, Point aEndPoint);
	public void closePath();
}
