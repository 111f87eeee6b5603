package com.amazon.kfxconverter.util.javapath;

/**
 * Description - Alternate path of JRE Java Binary executable
 */
public class AltJreJavaPath extends JavaExecutablePath {

    /**
     * Constructor
     *
     * @param altBasePath
     *            Absolute path to the base of the alternate /jre directory
     */
    public AltJreJavaPath( String altBasePath ) {
        // Same layout as JreJavaPath but rooted at the alternate base, e.g. "/alt" gives
        // "/alt/jre/bin/java".
        this.path = altBasePath + java.io.File.separator + "jre"
                + java.io.File.separator + "bin" + java.io.File.separator
                + "java";
    }
}
