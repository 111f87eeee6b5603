package com.amazon.kfxconverter.config;

import com.amazon.kfxconverter.util.AppUtils;

import java.io.File;

/**
 * Where a tool of the installation runs from: the installation directory, its lib folder (the
 * tools' JARs and native libraries) and, for the Java tools, the main class.
 */
public abstract class ToolEnvironment {

    protected final String installDir;

    protected ToolEnvironment(String installDir) {
        this.installDir = installDir;
    }

    public String getInstallDir() {
        return installDir;
    }

    public String getToolRoot() {
        return installDir;
    }

    public String getEnvRoot() {
        return installDir;
    }

    public String getLibDir() {
        // For example, "/opt/kfx" gives "/opt/kfx/lib"; getToolsDir returns the same folder.
        return installDir + File.separator + "lib";
    }

    public String getToolsDir() {
        return getLibDir();
    }

    /**
     * The classpath of the Java tools, which AppUtils.createJvmRunner passes on to the command.
     */
    public String getJvmOptions() {
        return AppUtils.getClasspath(installDir);
    }

    public String getJarName() {
        // Returns the classpath, the same as getJvmOptions.
        return getJvmOptions();
    }

    /**
     * The main class of the Java tool; null for tools that are not Java programs.
     */
    public String getMainClass() {
        // Subclasses that run a Java tool override this with its main class.
        return null;
    }
}
