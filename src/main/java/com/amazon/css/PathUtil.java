package com.amazon.css;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang.Validate;

/**
 * Utility Class to fix case mismatch in a given path for case insensitive file systems. 
 * The utilities/functions provided in the class are initialized with the appropriate File Separator. 
 */

public class PathUtil {

    private static String SEPARATOR = File.separator;

    /**
     * Method to normalize the path with case insensitive for match to work with different cases.
     * 
     * @param path
     *          String - Path to normalize
     * 
     * @return Returns normalized path for all sub-folder/directory and file references
     */
    public static String normalizePath(String path) {

        try {
          // A string that parses as a URI is reduced to its path component, so a "file:" prefix, a
          // query or a fragment is dropped. Percent escapes are decoded too.
          URI u = new URI(path);
          path = u.getPath();
        } catch (URISyntaxException ex){
          // Not a valid URI; use the path as given
        }

        PathHolder holder = new PathHolder(path);

        // Returns null when no existing path matches, even when ignoring case.
        if (!resolveCaseInsensitive(holder)) {
            return null; // return null if we could not normalize..
        }
        return holder.getPath();
    }

    /**
     * Resolves the held path against the existing files, ignoring case, and stores the found path
     * back into the holder.
     * 
     * @return true if an existing path was found
     */
    private static boolean resolveCaseInsensitive(PathHolder pathHolder) {

        String path = pathHolder.getPath();

        // A path that already exists is kept as given, without rewriting its case.
        if (new File(path).exists()) {
            return true;
        }

        if (path.equals(SEPARATOR)) {
            return true;
        }
        String parentPath = SEPARATOR;
        String cfgFName = path;

        int index = path.lastIndexOf(SEPARATOR);
        // With no separator, the whole path is the name and the parent stays the root separator.
        if ((index < 0) || index >= path.length()) {
            ;
        } else {
            cfgFName = path.substring(index + 1, path.length());
        }

        // A separator at position 0 means the parent is the root, so parentPath stays the
        // separator.
        if (index <= 0) {
            ;
        } else {
            parentPath = path.substring(0, index);
        }

        PathHolder pathH = new PathHolder(parentPath);
        // Parents are resolved first and recursively, so a case mismatch is corrected at every
        // level, for example "/A/b.TXT" becomes "/a/B.txt".
        if (!PathUtil.resolveCaseInsensitive(pathH)) {
            return false;
        }
        parentPath = pathH.getPath();

        File f = new File(parentPath);

        if (!f.exists()) {
            return false;
        }
        File[] files = f.listFiles();
        // listFiles returns null if the parent is not a directory; no match is possible then.
        if (files == null) {
            return false;
        }
        int filesLength = files.length;
        for (int i = 0; i < filesLength; i++) {
            String fName = files[i].getName();
            // The first match in the listing order wins when several names differ only in case.
            if (fName.equalsIgnoreCase(cfgFName)) {
                if (!parentPath.equals(SEPARATOR)) {
                    parentPath = parentPath.concat(SEPARATOR);
                }
                pathHolder.setPath(parentPath.concat(fName));
                return true;
            }
        }
        return false;

    }

    /**
     * Helper Method to check if the last name in the path is hidden (starts with a dot)
     * 
     * @param str
     *          string to match the dir/folder
     * 
     * @return true if the last name in the path is hidden, else false
     */
    public static boolean isHiddenPath(String str) {
        Validate.notNull(str, "Invalid File path");

        return new File(str).getName().startsWith(".");
    }

}
