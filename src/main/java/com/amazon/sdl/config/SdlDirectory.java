/*
 * Locates an SDL directory, either from a given path or from environment variables, and records
 * the entries found in it. The constructors check the path, then listSdlFiles reads the directory
 * once, leaves out the names in requiredFiles, and stores absolute paths in an unmodifiable list.
 * Changes on disk after construction are therefore not reflected. The no-argument constructor
 * first resolves the root through resolveSdlDirectory before delegating.
 */
package com.amazon.sdl.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class SdlDirectory {
    private final List<String> files;
    private final String path;
    private static final String[] requiredFiles = new String[] {
            "validations.ion",
            "types.txt"
    };

    private static final String ENVIRONMENT_ROOT_VAR = "APOLLO_ENVIRONMENT_ROOT";
    private static final String LIBRARY_PATH_VAR = "LD_LIBRARY_PATH";
    private static final String EMPTY_FILTER = "";
    private static final String EMPTY_PREFIX = "";

    // With defaultState 1 a plain file path is accepted and returned as the only entry.
    private static List<String> listSdlFiles(String path, int defaultState) throws FileNotFoundException {
        File pathFile;
        File[] dirFiles;
        Boolean isFound;

        List<String> sdlFiles = new LinkedList<>();
        pathFile = new File(path);

        // A missing path always fails; an existing plain file fails unless defaultState is 1.
        if ((!pathFile.exists()) || (!pathFile.isDirectory() && defaultState != 1)) {
            throw new FileNotFoundException("Directory Not Found : " + path );
        }

        if (defaultState == 1 && !pathFile.isDirectory()) {
            sdlFiles.add(path);
            return sdlFiles;
        }

        dirFiles = pathFile.listFiles();
        // Only the top level is listed, not recursively, and subdirectories are added like files;
        // the name comparison is exact and case-sensitive.
        for (File fl : dirFiles) {
            isFound = false;
            for(String reqFileName : requiredFiles) {
                if (fl.getName().compareTo(reqFileName) == 0) {
                    /* Required file is found, skip adding it */
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                sdlFiles.add(fl.getAbsolutePath());
            }
        }

        return sdlFiles;
    }

    public SdlDirectory() throws IOException {
        this(resolveSdlDirectory(EMPTY_FILTER));
    }

    public SdlDirectory(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            // A null or empty path is reported as FileNotFoundException, so callers handle it like
            // a missing directory.
            throw new FileNotFoundException("sdl directory path is null");
        } else {
            this.path = path;
            this.files = Collections.unmodifiableList(listSdlFiles(this.path, 0));
        }
    }

    private static String resolveSdlDirectory(String filter) throws FileNotFoundException
    {
        String environmentRoot = System.getenv(ENVIRONMENT_ROOT_VAR);
        // APOLLO_ENVIRONMENT_ROOT wins when set and non-empty. Otherwise each LD_LIBRARY_PATH
        // entry containing EMPTY_PREFIX overwrites the candidate, so the last such entry is kept.
        if (environmentRoot == null || environmentRoot.isEmpty()) {
            String libraryPath = System.getenv(LIBRARY_PATH_VAR);
            String[] paths = libraryPath == null ? new String[0] : libraryPath.split(":");
            for (String path : paths) {
                if (path.contains(EMPTY_PREFIX)) {
                    environmentRoot = path;
                }
            }
        }

        if (environmentRoot == null || environmentRoot.isEmpty()) {
            throw new FileNotFoundException("" + filter + " dir not found");
        } else {
            // The filter is appended as a path segment with FilenameUtils.concat.
            return FilenameUtils.concat(environmentRoot, filter);
        }
    }

    public List<String> getFiles()
    {
        return files;
    }

    public Boolean hasSdls()
    {
        // True when at least one entry other than the required files was listed.
        if (files.size() > 0) {
            return true;
        }

        return false;
    }

    public String getPath()
    {
        return path;
    }

}
