package com.amazon.kfxconverter.util.javapath;

/**
 * Subclasses set path in their constructors; it stays null if a subclass never assigns it.
 */
public abstract class JavaExecutablePath {

    /**
     * Absolute path of java executable
     */
    protected String path;

    /**
     * Get Path for Java Executable
     */
    public String getPath() {
        return path;
    }
}
