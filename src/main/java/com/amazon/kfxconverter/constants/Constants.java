package com.amazon.kfxconverter.constants;

import com.amazon.kfxconverter.util.AppUtils;

import java.io.File;

/**
 * Paths and names fixed by the layout of the installation directory.
 */
public final class Constants {

    /**
     * The merged tools JAR, relative to the installation directory; it also holds the configuration.
     */
    public static final String YJ_CONVERTER_JAR_PATH = "lib" + File.separator + "YJConverter.jar";

    /**
     * Platform folder name of the bundled node and chromium, e.g. "linux".
     */
    public static final String OS_PLATFORM_NAME = AppUtils.detectOs().getValue();

    /**
     * Not instantiable; the platform name above is detected once, when the class is first loaded.
     */
    private Constants() {
    }
}
