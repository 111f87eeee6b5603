/*
 * Holds a report that Gson can serialize: a growing list of image entries, each naming a file with
 * its original and optimised dimensions, plus the scripts folder read from
 * PREPROCESS_JS_SCRIPTS_PATH with "./build/lib/" as the default. getImageDimensions returns the
 * live list, so callers add entries to it directly.
 */
package com.amazon.rasterizer.model;

import com.amazon.rasterizer.engine.EnvironmentUtil;

import com.google.gson.annotations.SerializedName;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

public class RasterScriptReport {
    private static final String PREPROCESS_SCRIPTS_PATH_KEY = "PREPROCESS_JS_SCRIPTS_PATH";
    private static final String DEFAULT_SCRIPTS_PATH = "./build/lib/";
    @SerializedName("imageDimensions")
    private final List<ImageDimension> imageDimensions = new ArrayList<>();

    @SerializedName("rasterScriptFolderPath")
    @SuppressFBWarnings(value = "URF_UNREAD_FIELD")
    private final String rasterScriptFolderPath = EnvironmentUtil.getEnvOrProperty(
            PREPROCESS_SCRIPTS_PATH_KEY, DEFAULT_SCRIPTS_PATH);

    public List<ImageDimension> getImageDimensions() {
        return imageDimensions;
    }

    public static class ImageDimension {
        /**
         * The three strings have no accessors here; SerializedName fixes the JSON names Gson uses
         * for them.
         */
        @SerializedName("fileName")
        @SuppressFBWarnings(value = "URF_UNREAD_FIELD")
        private final String fileName;

        @SerializedName("originalDimension")
        @SuppressFBWarnings(value = "URF_UNREAD_FIELD")
        private final String originalDimension;

        @SerializedName("optimisedDimension")
        @SuppressFBWarnings(value = "URF_UNREAD_FIELD")
        private final String optimisedDimension;

        public ImageDimension(String fileName, String originalDimension, String optimisedDimension) {
            this.fileName = fileName;
            this.originalDimension = originalDimension;
            this.optimisedDimension = optimisedDimension;
        }
    }
}
