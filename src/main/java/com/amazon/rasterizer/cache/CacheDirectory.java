package com.amazon.rasterizer.cache;

/**
 * The folder the rasterized images of a conversion are written to, inside the conversion's
 * temporary folder.
 */
public class CacheDirectory {

    private final String path;

    public CacheDirectory(String tempDir, String path) {
        this.path = path;
    }

    /**
     * Returns the path exactly as it was given to the constructor.
     */
    public String getPath() {
        return path;
    }
}
