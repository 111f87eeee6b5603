/*
 * Stores paths under string ids and groups them into bundles of at most 50. Paths are first
 * registered with putPath. assignPathsToBundles then fills bundles in the HashMap's iteration
 * order, opening a new bundle whenever the current one holds 50. getBundleOf and getBundleById
 * read the result. This class never sets bundle ids, so lookup by id relies on callers calling
 * setId.
 */
package com.amazon.reflow.layout.drawing.path;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathRegistryImpl implements PathRegistry {

	/**
	 * With 120 paths, assignPathsToBundles yields bundles of 50, 50 and 20.
	 */
	private static final int MAX_PATHS_PER_BUNDLE = 50;
	
	private final Map<String, Path2> pathById;
	/**
	 * Filled only through addPathToBundle. A path added to a second bundle is mapped to the later
	 * one.
	 */
	private final Map<Path2, PathBundle> bundleByPath;
	private List<PathBundle> bundles;
	
	public PathRegistryImpl() {
		pathById = new HashMap<String, Path2>();
		bundleByPath = new HashMap<Path2, PathBundle>();
		bundles = new ArrayList<PathBundle>();
	}
	
	@Override
	public PathBundle getBundleOf(@NonNull Path2 aPath) {
		if (aPath == null) {
			throw new NullPointerException("aPath is marked non-null but is null");
		}
		
		return bundleByPath.get(aPath);
	}
	
	/**
	 * Each call starts a fresh bundle and adds every registered path again, so a second call adds
	 * more bundles to the list rather than replacing the existing ones.
	 */
	@Override
	public void assignPathsToBundles() {
		
		// Do nothing, if there are no paths available
		if (pathById.isEmpty()) {
			return;
		}
		
		// The bundle is created only after the empty check, so an empty registry leaves no empty
		// bundle in the list.
		PathBundle bundle = createBundle();
		
		for (Path2 path : pathById.values()) {
			if (bundle.getPaths().size() >= MAX_PATHS_PER_BUNDLE) {
				
				// The current bundle is full; create a new one for assigning
				// the rest of the paths to.
				bundle = createBundle();
			}
			
			addPathToBundle(path, bundle);
		}
	}
	
	@Override
	public PathBundle createBundle() {
		// The new bundle is listed before any path is added, and its id stays at the default 0.
		PathBundle r = new PathBundleImpl();
		bundles.add(r);
		
		return r;
	}
	
	@Override
	public void addPathToBundle(@NonNull Path2 aPath, @NonNull PathBundle aPathBundle) {
		if (aPath == null) {
			throw new NullPointerException("aPath is marked non-null but is null");
		}
		if (aPathBundle == null) {
			throw new NullPointerException("aPathBundle is marked non-null but is null");
		}
		
		aPathBundle.addPath(aPath);
		bundleByPath.put(aPath, aPathBundle);
	}
	
	@Override
	public PathBundle getBundleById(long aBundleId) {
		// A linear scan that returns the first match. Because bundles keep id 0 unless set, a
		// lookup of 0 returns the first unset bundle.
		for (PathBundle pb : getBundles()) {
			if (pb.getId() == aBundleId) {
				return pb;
			}
		}
		
		return null;
	}
	
	@Override
	public List<PathBundle> getBundles() {
		return bundles;
	}
	
	@Override
	public void putPath(@NonNull String aPathId, @NonNull Path2 aPath) {
		if (aPathId == null) {
			throw new NullPointerException("id is marked non-null but is null");
		}
		if (aPath == null) {
			throw new NullPointerException("aPath is marked non-null but is null");
		}
		
		// The first path stored under an id wins, and later puts with the same id are ignored
		// without error.
		if (!pathById.containsKey(aPathId)) {
			pathById.put(aPathId, aPath);
		}
	}
	
	@Override
	public Path2 getPath(@NonNull String aPathId) {
		if (aPathId == null) {
			throw new NullPointerException("pathId is marked non-null but is null");
		}
		
		return pathById.get(aPathId);
	}
}
