package com.amazon.css;

/**
 * A mutable holder for a path string, used to pass a resolved path out of a recursive call.
 */
public class PathHolder {

    /* Data structure to hold the result path string */

    private String path = null;

    public PathHolder(String p) {
        path = p;
    }

    public void setPath(String p) {
        path = p;
    }

    public String getPath() {
        return path;
    }
}
