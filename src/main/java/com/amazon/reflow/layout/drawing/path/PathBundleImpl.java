/*
 * Keeps an ordered list of paths together with a map from each path to its list position, so
 * indexOfPath answers without scanning. The id stays at its default 0 until setId is called.
 */
package com.amazon.reflow.layout.drawing.path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathBundleImpl implements PathBundle {

	private List<Path2> paths;
	private Map<Path2, Integer> indexByPath;
	private long id;
	
	/**
	 * Package-private, so bundles are created by code in this package, such as
	 * PathRegistryImpl.createBundle.
	 */
	PathBundleImpl() {
		paths = new ArrayList<Path2>();
		indexByPath = new HashMap<Path2, Integer>();
	}
	
	@Override
	public List<Path2> getPaths() {
		return paths;
	}

	@Override
	public void addPath(Path2 aPath) {
		if (aPath != null) {
			paths.add(aPath);
			// The index is recorded after the add, so the first path gets 0. Adding the same path
			// again lists it twice, and the map keeps the later index.
			indexByPath.put(aPath, paths.size()-1);
		}
	}

	@Override
	public int indexOfPath(Path2 aPath) {
		// Null and unknown paths both yield -1.
		if ((aPath == null) || !indexByPath.containsKey(aPath)) {
			return -1;
		}
		else {
			return indexByPath.get(aPath);
		}
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setId(long aId) {
		id = aId;
	}
}
