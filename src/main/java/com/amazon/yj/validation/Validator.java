/*
 * Argument and directory checks built on commons-lang3 Validate, which throws NullPointerException
 * for nulls and IllegalArgumentException for the other failed checks.
 */
package com.amazon.yj.validation;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang3.Validate;

public class Validator {

    /**
     * Positions in the messages are 1-based, so validateFields(false, false, "a", "") fails with
     * "2 can not be blank". Values other than strings and maps are checked only for null.
     */
    public static void validateFields(boolean allowBlank, boolean allowEmptyMap, Object... args) {
        int i = 0;
        for (Object arg : args) {
            i++;
            Validate.notNull(arg, "fieldNumber:" + i + " can not be NULL");
            if (arg instanceof String) {
                if (!allowBlank) {
                    Validate.notBlank((String) arg, i + " can not be blank");
                }
            } else if (arg instanceof Map) {
                if (!allowEmptyMap) {
                    Validate.isTrue(!((Map<?, ?>) arg).isEmpty(), i + " map can not be empty");
                }
            }
        }
    }

    public static void validateDirectory(File directory, boolean shouldBeDirectory, boolean shouldBeEmptyDirectory) {
        Validate.notNull(directory, "file can not be NULL");
        String path = directory.getAbsolutePath();
        Validate.isTrue(directory.exists(), path + " does not exists");
        boolean isDirectory = directory.isDirectory();
        Validate.isTrue(isDirectory == shouldBeDirectory,
                path + " should be directory:" + shouldBeDirectory + ", but isDirectory:" + isDirectory);
        // For a plain file the emptiness flag is ignored; for a directory, its entry count must be
        // zero exactly when shouldBeEmptyDirectory is true.
        if (shouldBeDirectory) {
            int nbFiles = directory.list().length;
            boolean emptyDirectory = (nbFiles == 0);
            Validate.isTrue(emptyDirectory == shouldBeEmptyDirectory,
                    path + " shouldBeEmptyDirectory:" + shouldBeEmptyDirectory + " but has " + nbFiles
                            + " number of files inside directory");
        }
    }
}
