package com.amazon.reflow.layout.drawing.path;

import java.util.List;

public interface PathBundle {

	/**
	 * Retrieve the list of paths contained in this bundle.
	 */
	public List<Path2> getPaths();
	
	/**
	 * Adds the specified path.
	 */
	public void addPath(Path2 aPath);
	
	/**
	 * Determines the index of the specified path within this bundle.
	 * @return -1 if path not in bundle, otherwise the index of the path.
	 */
	public int indexOfPath(Path2 aPath);
	
	/**
	 * The id is set by callers; bundles start at 0 until setId is called.
	 */
	public long getId();
	public void setId(long aId);
}
