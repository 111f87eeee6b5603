package com.amazon.wordconverter.conversion;

import com.amazon.html.cleaner.HtmlCleaner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang.Validate;

/**
 * Generic utilities for files
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    /**
     * Checks whether the given file path exists
     *
     * @param filePath Path of the file
     * @return true if the file exists, false other wise
     */
    public static boolean fileExists(String filePath) {
        Validate.notNull(filePath);
        Path path = Paths.get(filePath);

        boolean fileExists = false;
        // If the path can't be checked, for example because access is denied, Files.exists reports
        // false.
        if (Files.exists(path)) {
            fileExists = true;
        }
        return fileExists;
    }

    /**
     * Creates a subdirectory within a root directory.
     *
     * @param rootPath root directory under which subdirectory should be created
     * @param subdirectoryName name of subdirectory
     * @return path of the newly created subdirectory
     * @throws Exception if the subdirectory could not be created
     */
    public static String createSubdirectory(String rootPath, String subdirectoryName) throws Exception {
        Validate.notNull(rootPath);
        Validate.notNull(subdirectoryName);

        File dir = new File(rootPath);
        // The return value is ignored. The root may already exist, and a failure shows up in the
        // next mkdirs call instead.
        dir.mkdirs();

        File subDirectory = new File(dir.getAbsolutePath() + File.separator + subdirectoryName);
        // mkdirs returns false when the subdirectory already exists, so an existing subdirectory
        // is an error here too.
        if (!subDirectory.mkdirs()) {
            throw new Exception("Could not create directory: " + subdirectoryName);
        }

        return subDirectory.getAbsolutePath();
    }

    /**
     * Create directory if it is not already existing
     * @param directory directory to create
     * @throws Exception if the directory could not be created
     */
    public static void createDirectory(String directory) throws Exception {
        File file = new File(directory);
        if (!file.exists()) {
            // mkdir creates only the last path element, so this fails when the parent directory is
            // missing.
            if (!file.mkdir()) {
                throw new Exception("Could not create directory: " + directory);
            }
        }
    }

    /**
     * This API ensures the given directory is present and is empty. If the given directory is not present then it gets created.
     * If it exist and has some contents then it throws an exception
     *
     * @param directory directory to check or create
     * @throws Exception if it is not a directory, could not be created or is not empty
     */
    public static void ensureEmptyDirectory(String directory) throws Exception {
        Validate.notNull(directory);

        File file = new File(directory);
        boolean dirExists = true;
        // A path that already exists counts as success here. Whether it is really a directory is
        // checked below.
        if (!file.exists()) {
            dirExists = file.mkdirs();
        }

        // list() returns null when the path is not a directory or can't be read. Only a non-null,
        // non-empty result counts as "not empty".
        String[] files = file.list();
        if (!dirExists || !file.isDirectory() || (files != null && files.length > 0)) {
            throw new Exception("Not a directory/Create directory failed or directory is not empty: " + directory);
        }
    }

    public static String getConverterName(HtmlCleaner.ClientType sourceType) {
        String converterName = "WordConversion";

        // A null sourceType throws NullPointerException when the switch runs.
        switch(sourceType) {
            case DTFCS:
            case KindleDocuments:
                converterName = "Aspose";
                break;
            default:
                break;
        }

        return converterName;
    }

    /**
     * @param language Input document's language
     * @return true if the language is a type of Indian language, false otherwise
     */
    public static boolean isIndianLanguage(String language) {
        boolean isIndianLanguage = false;
        if (language != null) {
            language = language.toLowerCase().split("[-_]")[0];
            // This is prefix matching on the lowercased primary language subtag, so region and
            // other subtags are not considered.
            if (language.startsWith("hi") || language.startsWith("gu") || language.startsWith("ta") || language.startsWith("mr") || language.startsWith("ml")) {
                isIndianLanguage = true;
            }
        }
        return isIndianLanguage;
    }

    /**
     * Returns the name of the source, given a sourceType
     * @param sourceType source type
     * @return source type name when it is not null, "UNKNOWN" otherwise.
     */
    public static String getTypeNameOrUnknown(HtmlCleaner.ClientType sourceType) {
        return sourceType != null ? sourceType.name() : "UNKNOWN";

    }
}
