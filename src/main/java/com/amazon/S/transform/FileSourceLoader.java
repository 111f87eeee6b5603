package com.amazon.S.transform;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Trivial implementation of {@link ResourceLoader} that loads source files from
 * the filesystem.
 */
public class FileSourceLoader
		implements ResourceLoader {

	private String basePath;

	/**
	 * Creates a filesystem-based {@link ResourceLoader} with the given base path.
	 *
	 * @param basePath
	 *            the location to use when resolving relative paths.
	 */
	public FileSourceLoader(String basePath) {
		this.basePath = basePath;
	}

	@Override
	public InputStream openStream(String path) throws ResourceException {
		try {
			// The base path and the path are always joined with "/", so an absolute path is still
			// resolved under the base path.
			return new FileInputStream(basePath + "/" + path);
		} catch (FileNotFoundException e) {
			// A missing file reaches callers as a ResourceException, not as the I/O exception.
			throw new ResourceException(e);
		}
	}
}
