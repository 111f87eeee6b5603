/*
 * Builds, but does not create, a path in the temporary directory, named from the given prefix, an
 * underscore and a random UUID, so repeated calls differ.
 */
package com.amazon.sdl.config;

import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class TempFiles {
    public static String createTempPath(String sdlBuilder){
        String filePrefix = sdlBuilder + "_";
        String fileSuffix = UUID.randomUUID().toString().concat("");
        final String fileName = filePrefix + fileSuffix;
        String temp = FileUtils.getTempDirectoryPath();
        return FilenameUtils.concat(temp, fileName);
    }
}
