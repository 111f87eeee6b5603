package com.amazon.kfxconverter.util.javapath;

/**
 * Description - Path of JDK Java Binary executable
 */
public class JdkJavaPath extends JavaExecutablePath {

    /**
     * Constructor
     *
     * @param basePath
     *            Absolute path to the base of the /jdk directory
     */
    public JdkJavaPath( String basePath ) {
        // Example: basePath "/opt/app" on Unix gives "/opt/app/jdk/bin/java"; no ".exe" suffix is
        // added.
        this.path = basePath + java.io.File.separator + "jdk"
                + java.io.File.separator + "bin" + java.io.File.separator
                + "java";
    }
}
