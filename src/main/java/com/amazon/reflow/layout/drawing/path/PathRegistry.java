package com.amazon.reflow.layout.drawing.path;

import java.util.List;

/**
 * A registry of {@link Path2}s and bundles that contain the paths.
 */
public interface PathRegistry {

	/**
	 * Register paths by id first; bundles are filled afterwards by assignPathsToBundles.
	 */
	public void putPath(String aPathId, Path2 aPath);
	public Path2 getPath(String aPathId);
	
	public PathBundle createBundle();
	public void addPathToBundle(Path2 aPath, PathBundle aPathBundle);
	public PathBundle getBundleById(long aBundleId);
	public PathBundle getBundleOf(Path2 aPath);
	/**
	 * Groups every registered path into bundles of limited size.
	 */
	public void assignPathsToBundles();
	public List<PathBundle> getBundles();
}
