package com.amazon.kfxconverter.util.javapath;

/**
 * Description - Path of JRE Java Binary executable
 */
public class JreJavaPath extends JavaExecutablePath {

    /**
     * Constructor
     *
     * @param basePath
     *            Absolute path to the base of the /jre directory
     */
    public JreJavaPath( String basePath ) {
        // Example: basePath "/opt/app" on Unix gives "/opt/app/jre/bin/java"; a trailing separator
        // in basePath doubles it.
        this.path = basePath + java.io.File.separator + "jre"
                + java.io.File.separator + "bin" + java.io.File.separator
                + "java";
    }
}
