package com.amazon.kfx.serdes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility Class For Creating And Managing Temporary Directories
 */
public final class DirectoryUtils {
    private final static String TEMP_DIR_NAME = "TEMP_DIR";
    private final static String OUTPUT_DIR_NAME = "OUTPUT_DIR";

    /**
     * Private Constructor To Prevent Instantiation
     */
    private DirectoryUtils() {
    }

    /**
     * Creates the Temporary Directory Under The Given Output Path
     *
     * @param outputFilePath  Output File Path Provided By The Caller
     * @return Path Of Temporary Directory Created
     * @throws IOException    For Directory Creation Failures
     */
    public static String createTempDir(final String outputFilePath) throws IOException {

        // mkdirs returns false when the directory already exists, so calling this twice for the
        // same path throws on the second call.
        final File tempDir = new File(outputFilePath, TEMP_DIR_NAME);
        if (!tempDir.mkdirs()) {
            throw new IOException("Unable to create temp dir "
                    + tempDir.getAbsolutePath());
        }
        return tempDir.getAbsolutePath();
    }

    public static String createOutputDir(final String outputFilePath) throws IOException {
        final File tempDir = new File(outputFilePath, OUTPUT_DIR_NAME);
        if (!tempDir.mkdirs()) {
            throw new IOException("Unable to create temp dir "
                    + tempDir.getAbsolutePath());
        }
        return tempDir.getAbsolutePath();
    }

    /**
     * Creates the given path itself, with any missing parents. A path that already exists causes
     * an IOException.
     */
    public static String createDir(final String outputFilePath) throws IOException {
        final File tempDir = new File(outputFilePath);
        if (!tempDir.mkdirs()) {
            throw new IOException("Unable to create temp dir "
                    + tempDir.getAbsolutePath());
        }
        return tempDir.getAbsolutePath();
    }

    /**
     * FileUtils.deleteDirectory removes the whole tree and returns quietly when the path does not
     * exist.
     */
    public static void deleteDir(final String dirPath) throws IOException {
        final File dirPathFolder = new File(dirPath);
        FileUtils.deleteDirectory(dirPathFolder);
    }

    /**
     * This method is to create the serdes path for the given file.
     * @param targetFilePath    path of the target file.
     * @return Path Of Directory based on filename
     */
    private static String buildSerdesPath(final String targetFilePath) {
        // Keeps the file's folder and drops its extension. From the working directory,
        // "out/book.kfx" becomes build/serdes/out/book.
        final String baseName = FilenameUtils.getBaseName(targetFilePath);
        final String fullPath = FilenameUtils.getFullPath(targetFilePath);

        return new File(new File("build", "serdes").getAbsolutePath(),
                new File(fullPath, baseName).getPath()).getAbsolutePath();
    }

    /**
     * Creates the Serdes Directory For The Given File Path.
     * It will delete the target folder to create and clean-up any leftovers.
     * @param kfxFilePath File Path Provided By The Caller
     * @return Path Of Directory Created
     * @throws IOException    For Directory Creation Failures
     */

    public static String recreateSerdesDir(final String kfxFilePath) throws IOException {
        // Deleting first makes mkdirs succeed on reruns and removes leftovers from earlier runs.
        String targetDirPath = buildSerdesPath(kfxFilePath);
        deleteDir(targetDirPath);
        final File tempDir = new File(targetDirPath);
        if (!tempDir.mkdirs()) {
            throw new IOException("Unable to create temp dir " + tempDir.getAbsolutePath());
        }
        return targetDirPath;
    }

    /**
     * This method used to validate input file, if the path is empty or file doesn't exists in the given path,
     * calling method will be notified through NullPointerException and FileNotFoundException respectively.
     *
     * @param filePath path of the file.
     * @throws NullPointerException If the path is null or empty.
     * @throws FileNotFoundException If file doesn't exist in the given path.
     */
    public static File requireExistingFile(final String filePath) throws FileNotFoundException {
        File file = null;
        // Both null and "" are reported as NullPointerException, not IllegalArgumentException.
        if (StringUtils.isEmpty(filePath) == true) {
            throw new NullPointerException("File path is null" + filePath);
        }
        file = new File(filePath);
        // exists is also true for a directory, so a folder path passes this check.
        if (file.exists() == false) {
            throw new FileNotFoundException("File doesn't exist in the path:" + filePath);
        }
        return file;
    }
}
