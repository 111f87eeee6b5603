/*
 * Builds the paths of the phantomjs binary and its main script by joining fixed relative paths
 * onto home directories, each of which defaults to the current directory.
 */
package com.amazon.html.preprocess;

import org.apache.commons.io.FilenameUtils;

public class PhantomJsPaths {

    private static final String MAIN_SCRIPT_PATH = FilenameUtils.concat("scripts", "main.js");
    private static final String PHANTOMJS_BINARY_PATH = FilenameUtils.concat("bin", "phantomjs");
    private static final String PHANTOMJS_HOME_DIR_ENV = "phantomjs_home_dir";
    private static final String JS_SCRIPTS_HOME_DIR_ENV = "js_scripts_home_dir";
    private static final String CURRENT_DIR = ".";

    public static String getPhantomJsPath() {
        // The binary's home may come from an environment variable or a system property; for
        // example, /opt/pj gives /opt/pj/bin/phantomjs.
        return FilenameUtils.concat(EnvironmentSettings.getEnvOrProperty(PHANTOMJS_HOME_DIR_ENV, CURRENT_DIR), PHANTOMJS_BINARY_PATH);
    }

    public static String getMainScriptPath() {
        String scriptsHome = CURRENT_DIR;
        // Unlike the binary path, the scripts home is read from the environment only, so a system
        // property of that name is ignored.
        if (System.getenv(JS_SCRIPTS_HOME_DIR_ENV) != null) {
            scriptsHome = System.getenv(JS_SCRIPTS_HOME_DIR_ENV);
        }
        return FilenameUtils.concat(scriptsHome, MAIN_SCRIPT_PATH);
    }
}
