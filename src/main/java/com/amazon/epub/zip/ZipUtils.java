/*
 * Packs a file or directory tree into a zip and unpacks a zip into a folder named after the
 * archive. zipDirectory gathers its inputs with listFiles and streams each one into its own entry.
 * unzip creates the output root with ensureDirectory, then passes each entry's target path through
 * checkEntryPath before writing it. The class keeps no state between calls, so callers need no set
 * order.
 */
package com.amazon.epub.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.Validate;

import com.amazon.q.a.exception.ConfigException;

public class ZipUtils {
    /** buffer size for zip operations. */
    private static final int BUFFER_SIZE = 2048;

    /**
     * Zips up all files in a folder and sub-folders.
     * 
     * @param inputDirectory
     * @param zipOutputFileName
     * @param useAbsolutePaths
     *            Whether the path's in the zip file should be absolute, or relative to the input directory.
     * @return the created zip file
     * @throws ConfigException
     */
    public final static File zipDirectory(File inputDirectory, String zipOutputFileName, boolean useAbsolutePaths)
            throws ConfigException {

        // Both checks run before the old output is deleted, so a bad input leaves any earlier zip
        // in place.
        if (!inputDirectory.exists()) {
            throw new ConfigException("input" + inputDirectory.getAbsolutePath() + " does not exist!");
        }

        if (!inputDirectory.canRead()) {
            throw new ConfigException("inputDirectory=" + inputDirectory.getAbsolutePath() + " cannot be read!");
        }

        File outputFile = new File(zipOutputFileName);
        // An existing zip at this path is removed and rebuilt from scratch rather than appended
        // to.
        if (outputFile.exists()) {
            outputFile.delete();
        }

        // One buffer is reused for every file, because each file is copied in full before the next
        // one is opened.
        byte data[] = new byte[BUFFER_SIZE];
        try {
            try (final FileOutputStream destinationFileOutputStream = new FileOutputStream(outputFile);
                    final BufferedOutputStream destinationBufferedOutStream = new BufferedOutputStream(
                            destinationFileOutputStream);
                    final ZipOutputStream zipOutputStream = new ZipOutputStream(destinationBufferedOutStream);) {

                // For a plain file this list holds just that file; for a directory it holds every
                // file below it, at any depth.
                List<File> files = listFiles(inputDirectory.getAbsolutePath());
                for (File filesInDirectory : files) {
                    try (final FileInputStream fileInputStream = new FileInputStream(filesInDirectory);
                            final BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream,
                                    BUFFER_SIZE);) {

                        String zipEntryFileName = filesInDirectory.getAbsolutePath();
                        // Entry names are made relative by cutting the root prefix, e.g. root
                        // /tmp/book and file /tmp/book/OEBPS/a.xhtml give entry OEBPS/a.xhtml;
                        // with useAbsolutePaths set the full path is kept.
                        if (!useAbsolutePaths && !inputDirectory.isFile()) {
                            zipEntryFileName = zipEntryFileName
                                    .replace(inputDirectory.getAbsolutePath() + File.separator, "");
                        } else if (inputDirectory.isFile()) {
                            // A single input file is stored under its bare name, whatever
                            // useAbsolutePaths says.
                            zipEntryFileName = filesInDirectory.getName();
                        }

                        ZipEntry entry = new ZipEntry(zipEntryFileName);
                        zipOutputStream.putNextEntry(entry);
                        int count;
                        while ((count = bufferedInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
                            zipOutputStream.write(data, 0, count);
                        }
                        bufferedInputStream.close();
                    }
                }
            }
            return outputFile;
        } catch (FileNotFoundException e) {
            throw new ConfigException("File not found exception", e);
        } catch (IOException e) {
            throw new ConfigException("IOException while zipping the directory", e);
        } catch (SecurityException e) {
            throw new ConfigException("Security exception while zipping the directory", e);
        }
    }

    /**
     * Unzip an epub file to an output directory. Creates the directory under the output folder where the unzipped
     * contents will reside. (zip file name, minus the extension)
     * 
     * @param zipInputFile
     * @param outputDirectory
     * @return a File object of the created directory
     * @throws ConfigException
     */
    public final static File unzip(File zipInputFile, String outputDirectory) throws ConfigException {
        if (!zipInputFile.exists()) {
            throw new ConfigException("zipInputFile=" + zipInputFile.getAbsolutePath() + " does not exist!");
        }

        if (!zipInputFile.canRead()) {
            throw new ConfigException("zipInputFile=" + zipInputFile.getAbsolutePath() + " cannot be read!");
        }

        String localOutputDirectory = outputDirectory;
        // An empty outputDirectory fails here with StringIndexOutOfBoundsException, because charAt
        // is called with index -1.
        if (localOutputDirectory.charAt(localOutputDirectory.length() - 1) != '/') {
            localOutputDirectory = localOutputDirectory + "/";
        }

        // The folder takes the archive name up to its last dot, so /out with book.epub gives
        // /out/book/; a name with no dot, or one whose only dot is first, such as .hidden, is used
        // whole.
        int dotIndex = zipInputFile.getName().lastIndexOf('.');
        if (dotIndex > 0) {
            localOutputDirectory += zipInputFile.getName().substring(0, dotIndex) + "/";
        } else {
            localOutputDirectory += zipInputFile.getName() + "/";
        }

        ZipInputStream zipInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        final byte data[] = new byte[BUFFER_SIZE];
        try {
            try (final FileInputStream fileInputStream = new FileInputStream(zipInputFile);) {
                zipInputStream = new ZipInputStream(fileInputStream);

                ZipEntry zipEntry;
                // The returned root is the reference folder that every entry path is compared
                // against.
                File unzipDirectory = ensureDirectory(localOutputDirectory);
                try {
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        try {
                            // The entry name is joined to the root as raw text, so a name such as
                            // ../x gives /out/book/../x, which only canonicalizing resolves to
                            // /out/x.
                            String fileName = localOutputDirectory + zipEntry.getName();
                            final File newLocalFile = new File(fileName);
                            // The path is checked before any folder or file is created, so an
                            // entry that resolves outside the root fails before anything is
                            // written for it.
                            checkEntryPath(newLocalFile, unzipDirectory);
                            if (zipEntry.isDirectory()) {
                                ensureDirectory(fileName);
                            } else {
                                // Parent folders are created here because an archive can list a
                                // file without a separate entry for its folder.
                                ensureDirectory(newLocalFile.getParentFile().getAbsolutePath());
                                try (final FileOutputStream fileOutputStream = new FileOutputStream(newLocalFile);) {
                                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream, BUFFER_SIZE);
                                    try {
                                        int count;
                                        while ((count = zipInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
                                            bufferedOutputStream.write(data, 0, count);
                                        }
                                        // Flushing before the close pushes the last partial buffer
                                        // into the file.
                                        bufferedOutputStream.flush();
                                    } finally {
                                        if (bufferedOutputStream != null) {
                                            bufferedOutputStream.close();
                                        }
                                    }
                                }
                            }
                        } finally {
                            // closeEntry runs whether the entry was written or threw, so the
                            // stream is never left in the middle of an entry.
                            zipInputStream.closeEntry();
                        }
                    }
                } finally {
                    if (zipInputStream != null) {
                        zipInputStream.close();
                    }
                }
                return unzipDirectory;
            }
        } catch (IOException e) {
            throw new ConfigException("IOError while trying to unzip the file", e);
        }
    }

    /**
     * Create the directories if they do not exist.
     * 
     * @param fileName
     */
    private final static File ensureDirectory(String fileName) throws IOException {
        // The File is returned whatever mkdirs reports, so a folder that could not be created
        // shows up only when something is later written into it.
        File file = new File(fileName);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Gets all the files in the directory, including sub-directories.
     * 
     * @param directoryName
     * @return the files found
     */
    public static List<File> listFiles(String directoryName) {
        List<File> filesInFolder = new ArrayList<File>();

        File topFolder = new File(directoryName);

        // Only files are collected; folders are walked but not added, so an empty folder yields
        // nothing and never appears in a zip built from this list.
        if (topFolder.isFile()) {
            filesInFolder.add(topFolder);
            return filesInFolder;
        } else if (topFolder.isDirectory()) {
            File[] files = topFolder.listFiles();
            for (File file : files) {
                filesInFolder.addAll(listFiles(file.getAbsolutePath()));
            }
        }

        return filesInFolder;
    }

    /**
     * Checks whether a zipFile entry points near its expected root directory to prevent relative path traversal
     * attacks.
     * 
     * @param newLocalFile
     *            file that unzipped entry should be
     * @param expectedFolder
     *            folder where unzip should have created it
     */
    public static void checkEntryPath(File newLocalFile, File expectedFolder) throws IOException, ConfigException {
        Validate.notNull(newLocalFile, "ZipFile entry path cannot be null");
        Validate.notNull(expectedFolder, "Expected folder path cannot be null");

        // Adding the separator stops a sibling with a shared prefix from passing, e.g.
        // /out/book2/x against root /out/book; an entry that resolves to the root itself also
        // fails, since it lacks the trailing separator.
        if (!newLocalFile.getCanonicalPath().startsWith(expectedFolder.getCanonicalPath() + File.separator)) {
            throw new ConfigException("Epub entry path points to system files");
        }
    }

}
