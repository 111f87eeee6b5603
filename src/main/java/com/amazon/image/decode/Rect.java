package com.amazon.image.decode;

/**
 * Integer rectangle with public fields; nothing keeps width or height non-negative.
 */
public class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	/**
	 * Default constructor, sets all to 0
	 */
	public Rect() {
		x = 0;
		y = 0;
		width = 0;
		height = 0;
	}

	/**
	 * Constructor with parameter
	 * 
	 * @param _x
	 * @param _y
	 * @param _w
	 * @param _h
	 */
	public Rect(int _x, int _y, int _w, int _h) {
		x = _x;
		y = _y;
		width = _w;
		height = _h;
	}

	/**
	 * Constructor with parameter for size, locations zero
	 * 
	 * @param _w
	 * @param _h
	 */
	public Rect(int _w, int _h) {
		this(0, 0, _w, _h);
	}

	/**
	 * Copy Constructor
	 * 
	 * @param rect
	 */
	public Rect(Rect rect) {
		x = rect.x;
		y = rect.y;
		width = rect.width;
		height = rect.height;
	}

	/**
	 * Check if a given point with x and y contains in the object
	 * 
	 * @param _x
	 * @param _y
	 * @return true if contains, else false
	 */
	public boolean contains(int _x, int _y) {
		// Edges are exclusive on all four sides: a point exactly on x, y or the far edges is not
		// contained.
		return _x > x && _x < x + width && _y > y && _y < y + height;
	}

	/**
	 * @return returns left x value
	 */
	public double getX() {
		return x;
	}

	/**
	 * @return returns top y value
	 */
	public double getY() {
		return y;
	}

	/**
	 * @return returns width of the object
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * @return returns height of the object
	 */
	public double getHeight() {
		return height;
	}

	/**
	 * Set loctaion of the obejct to tgiven values
	 * 
	 * @param _x
	 * @param _y
	 */
	public void setLocation(int _x, int _y) {
		x = _x;
		y = _y;
	}

	/**
	 * Checks to see if the width or height are zero or negative. If they are it returns true
	 * 
	 * @return true if height or width are zero or negative
	 */
	public boolean isEmpty() {
		if (width <= 0 || height <= 0)
			return true;
		return false;
	}

	/**
	 * Returns the union of both this and supplied rectangele
	 * 
	 * @param rect
	 * @return Rect
	 */
	public Rect union(Rect rect) {
		// Empty rectangles count too: a zero-size rect at the origin still stretches the union to
		// the origin.
		int nx1 = Math.min(x, rect.x);
		int ny1 = Math.min(y, rect.y);
		int nx2 = Math.max(x + width, rect.x + rect.width);
		int ny2 = Math.max(y + height, rect.y + rect.height);

		return new Rect(nx1, ny1, nx2 - nx1, ny2 - ny1);
	}

	/**
	 * Extends this rectangle to the union with the supplied one
	 * 
	 * @param rect
	 */
	public void unionWith(Rect rect) {
		int nx1 = Math.min(x, rect.x);
		int ny1 = Math.min(y, rect.y);
		int nx2 = Math.max(x + width, rect.x + rect.width);
		int ny2 = Math.max(y + height, rect.y + rect.height);

		x = nx1;
		y = ny1;
		width = nx2 - nx1;
		height = ny2 - ny1;
	}

	/**
	 * translates the rectangle by x and y values
	 * 
	 * @param _x
	 * @param _y
	 */
	public void translate(int _x, int _y) {
		x += _x;
		y += _y;
	}

	/**
	 * inflates the rectangle with horizontal and vertical values
	 * 
	 * @param horizontal
	 * @param vertical
	 */
	public void inflate(int horizontal, int vertical) {
		x = x - horizontal;
		y = y - vertical;
		// Both sides move, so width grows by twice horizontal; negative values shrink the
		// rectangle.
		width = width + 2 * horizontal;
		height = height + 2 * vertical;
	}

	/**
	 * @param rect
	 * @return the intersection of this and supplied rectangle
	 */
	public Rect intersection(Rect rect) {
		int left = 0;
		int top = 0;

		// Overlap must be strict. Rectangles that only touch, or an empty operand, give the empty
		// result.
		if (x < rect.x && x + width > rect.x) {
			left = rect.x;
		}
		else if (rect.x <= x && rect.x + rect.width > x) {
			left = x;
		}
		else {
			// Width and height of -1 make isEmpty true.
			return new Rect(0, 0, -1, -1); // intersection is empty
		}
		if (y < rect.y && y + height > rect.y) {
			top = rect.y;
		}
		else if (rect.y <= y && rect.y + rect.height > y) {
			top = y;
		}
		else {
			return new Rect(0, 0, -1, -1); // intersection is empty
		}

		int right = Math.min(x + width, rect.x + rect.width);
		int bottom = Math.min(y + height, rect.y + rect.height);
		return new Rect(left, top, right - left, bottom - top);
	}

	/**
	 * @param _x
	 * @param _y
	 * @return distance of point x,y to the struct end
	 */
	public double distanceTo(int _x, int _y) {
		// An edge point is not contained, but its offsets are both 0, so it still gets distance 0.
		if (contains(_x, _y)) {
			return 0;
		}

		int ofsX = 0, ofsY = 0;
		if (_x < x) {
			ofsX = x - _x;
		}
		else if (_x > x + width) {
			ofsX = _x - (x + width);
		}
		if (_y < y) {
			ofsY = y - _y;
		}
		else if (_y > y + height) {
			ofsY = _y - (y + height);
		}
		// Distance to the nearest edge or corner: 3 to the left and 4 above gives 5.
		return Math.sqrt(ofsX * ofsX + ofsY * ofsY);
	}

	/**
	 * @return really creates a instance instead of copying reference
	 */
	public Rect copy() {
		return new Rect(x, y, width, height);
	}
}
