/*
 * Gathers the tool and script locations used to run the preprocessing wrapper and builds its
 * command lines. Every location is read once in the constructor through EnvironmentSettings. Later
 * changes to the environment or to system properties are therefore not seen by an existing
 * instance. getEnvDefaults supplies variables for the child process, and the two build methods
 * return argument lists in a fixed order.
 */
package com.amazon.html.preprocess;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreprocessArgs {

    private final String nodePath;
    private final String chromiumPath;
    private final String wrapperScriptPath;
    private final String cssHomeDir;
    private final String preprocessScriptsPath;
    private final String decryptedFontsPath;

    public static final String CHROMIUM_WRAPPER_SUFFIX = "/chromium-wrapper.js";
    private static final String CSS_HOME_DIR_ENV = "CSS_HOME_DIR";
    private static final String NODEJS_PATH_ENV = "NODEJS_PATH";
    private static final String CHROMIUM_PATH_ENV = "CHROMIUM_PATH";
    private static final String XDG_DATA_HOME_ENV = "XDG_DATA_HOME";
    private static final String PREPROCESS_SCRIPTS_PATH_ENV = "PREPROCESS_JS_SCRIPTS_PATH";
    private static final String DECRYPTED_FONTS_PATH_ENV = "DECRYPTED_FONTS_PATH";

    private static final String DEFAULT_BUILD_DIR = "./build";
    private static final String DEFAULT_LIB_DIR = "./build/lib/";
    private static final String EMPTY_DEFAULT = "";

    private static final String FLAG_INPUT = "-i";
    private static final String FLAG_OUTPUT = "-o";
    private static final String FLAG_TYPE = "-t";
    private static final String FLAG_MODE = "-m";
    private static final String DROP_STYLE_MODE = "drop-style-mode";

    public PreprocessArgs() {
        this.nodePath = EnvironmentSettings.getEnvOrProperty(NODEJS_PATH_ENV, DEFAULT_BUILD_DIR);
        this.chromiumPath = EnvironmentSettings.getEnvOrProperty(CHROMIUM_PATH_ENV, DEFAULT_BUILD_DIR);
        // The suffix begins with a slash, so the configured directory is written without a
        // trailing separator; for example, /opt/js gives /opt/js/chromium-wrapper.js.
        this.wrapperScriptPath = EnvironmentSettings.getEnvOrProperty(PREPROCESS_SCRIPTS_PATH_ENV, DEFAULT_LIB_DIR)
                + CHROMIUM_WRAPPER_SUFFIX;
        this.cssHomeDir = EnvironmentSettings.getEnvOrProperty(CSS_HOME_DIR_ENV, DEFAULT_BUILD_DIR);
        this.preprocessScriptsPath = EnvironmentSettings.getEnvOrProperty(PREPROCESS_SCRIPTS_PATH_ENV, DEFAULT_LIB_DIR);
        // Defaults to an empty string, not a directory, when nothing is set.
        this.decryptedFontsPath = EnvironmentSettings.getEnvOrProperty(DECRYPTED_FONTS_PATH_ENV, EMPTY_DEFAULT);
    }

    public String getPreprocessScriptsPath() {
        return preprocessScriptsPath;
    }

    public String getDecryptedFontsPath() {
        return decryptedFontsPath;
    }

    public Map<String, String> getEnvDefaults() {
        Map<String, String> envDefaults = new HashMap<>();
        envDefaults.put(CSS_HOME_DIR_ENV, cssHomeDir);
        envDefaults.put(CHROMIUM_PATH_ENV, chromiumPath);
        // XDG_DATA_HOME points at the same directory as CHROMIUM_PATH, and a new map is built on
        // each call.
        envDefaults.put(XDG_DATA_HOME_ENV, chromiumPath);
        return envDefaults;
    }

    /**
     * Input and output are passed as absolute paths, and the result is an ArrayList that callers
     * may extend.
     */
    public List<String> buildCommand(File sourceFile, File outputFile, String fontToFlatten) {
        List<String> command = new ArrayList<>();
        command.add(nodePath);
        command.add(wrapperScriptPath);
        command.add(FLAG_INPUT);
        command.add(sourceFile.getAbsolutePath());
        command.add(FLAG_OUTPUT);
        command.add(outputFile.getAbsolutePath());
        command.add(FLAG_TYPE);
        command.add(fontToFlatten);
        return command;
    }

    /**
     * Differs from buildCommand by putting -m drop-style-mode before the input flag and by passing
     * the paths exactly as given; the returned list rejects any change.
     */
    public List<String> buildUnmodifiableCommand(String sourcePath, String outputPath, String fontToFlatten) {
        return Collections.unmodifiableList(
                Arrays.asList(nodePath, wrapperScriptPath, FLAG_MODE, DROP_STYLE_MODE,
                        FLAG_INPUT, sourcePath, FLAG_OUTPUT, outputPath, FLAG_TYPE, fontToFlatten));
    }
}
