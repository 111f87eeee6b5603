/*
 * Static helpers for files, paths and bytes. They choose an output path that does not clash, write
 * a file tree into a zip stream, normalize paths, and resolve paths case-insensitively below a
 * book folder (resolveRootfilePath builds on resolveCaseInsensitivePath, which uses
 * findChildIgnoreCase). Encoding helpers detect a BOM, validate UTF-8 and look up the BOM to
 * write; JsoupUtils.writeCleanedHtml uses getBomForEncoding. The only shared state is the static
 * BOM arrays, which getBomForEncoding hands out directly, so callers must not change them.
 */
package com.amazon.epub.clean;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.MessageLoaderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;

/**
 * Utility methods for file operations used by the EPUB processor.
 */
public final class EpubFileUtils {
    /**
     * Chunk size for copying file bytes into the zip stream in addToZip.
     */
    public static final int BUFFER_SIZE = 1024;
    private static final String SEPARATOR = "/";
    private static final String EMPTY_STRING = "";
    private static final int MAX_UTF8_SEQUENCE_BYTES = 5;
    private static final byte[] UTF8_BOM = new byte[] {};

    private static final byte[] UTF16LE_BOM = new byte[] {};

    private static final byte[] UTF16BE_BOM = new byte[] {};
    public static final int UTF8_BOM_LENGTH = UTF8_BOM.length;

    /**
     * Each value serves both as a bit mask and as the pattern expected under the next wider mask.
     * For example, 0xE0 keeps the top three bits, and 0xC0 under it marks a lead byte with one
     * continuation byte. Masking also removes the sign extension Java applies when a negative byte
     * is widened to int.
     */
    private static final int UTF8_2_BYTE_LEAD = 0xC0;
    private static final int UTF8_3_BYTE_LEAD = 0xE0;
    private static final int UTF8_4_BYTE_LEAD = 0xF0;
    private static final int UTF8_5_BYTE_LEAD = 0xF8;
    private static final int UTF8_6_BYTE_LEAD = 0xFC;
    private static final int UTF8_6_BYTE_LEAD_MASK = 0xFE;
    private static final int UTF8_CONTINUATION_BYTE = 0x80;

    private EpubFileUtils() {
    }

    /**
     * Returns dir/fileName.ext when no file exists there. Otherwise it creates an empty file named
     * fileName-<random digits>.ext in the same folder and returns its absolute path, so the name
     * is reserved on disk before the caller writes.
     */
    public static String buildUniqueFilePath(
            final String dirPath, final String fileName, final String fileExtension)
            throws IOException {
        final File mainFile = new File(dirPath, fileName + EpubConstants.DOT + fileExtension);

        if (mainFile.exists()) {
            final File dir = new File(dirPath);
            // File.createTempFile needs a prefix of at least three characters, so fileName must be
            // at least two characters long here or IllegalArgumentException is thrown.
            final File tempFile =
                    File.createTempFile(
                            fileName + EpubConstants.DASH,
                            EpubConstants.DOT + fileExtension,
                            dir);

            return tempFile.getAbsolutePath();
        }
        return mainFile.getAbsolutePath();
    }

    public static String uniqueFilePathFor(final String destinationPath, final String fileName)
            throws IOException {
        // FilenameUtils splits at the last dot of the last path component, so c.tar.gz gives base
        // c.tar and extension gz, and any folder part of fileName is dropped.
        final String baseName = FilenameUtils.getBaseName(fileName);
        final String extension = FilenameUtils.getExtension(fileName);

        return buildUniqueFilePath(destinationPath, baseName, extension);
    }

    /**
     * Adds a file or directory to the zip stream. With an empty path and recursive set,
     * the entries of the directory are placed at the archive root without the directory name.
     */
    public static void addToZip(
            final String path,
            final String source,
            final ZipOutputStream zipOutputStream,
            final boolean recursive)
            throws IOException {
        // Example with folder book holding a.txt and OEBPS/b.html. addToZip("", "book", zos, true)
        // writes a.txt and OEBPS/b.html, while recursive false writes book/a.txt and
        // book/OEBPS/b.html. Child calls always pass false, so the flag only affects the top
        // level.
        final File sourceFile = new File(source);
        final String sourceName = sourceFile.getName();

        if (sourceFile.isDirectory()) {
            // Children come in the order File.list returns, which is not sorted, so entry order in
            // the archive depends on the file system.
            for (final String fileName : sourceFile.list()) {
                if (path.equals(EMPTY_STRING)) {
                    if (recursive) {
                        addToZip(
                                EMPTY_STRING,
                                source + File.separator + fileName,
                                zipOutputStream,
                                false);
                    } else {
                        addToZip(
                                sourceName,
                                source + File.separator + fileName,
                                zipOutputStream,
                                false);
                    }
                } else {
                    addToZip(
                            path + SEPARATOR + sourceName,
                            source + File.separator + fileName,
                            zipOutputStream,
                            false);
                }
            }
        } else {
            // Each file becomes one entry, and putNextEntry closes any entry still open. The
            // caller owns zipOutputStream and must finish or close it after the last call.
            final byte[] buffer = new byte[BUFFER_SIZE];
            FileInputStream fileInputStream = null;

            try {
                fileInputStream = new FileInputStream(source);
                final StringBuilder entryName = new StringBuilder();

                if (!EMPTY_STRING.equals(path)) {
                    entryName.append(path).append(SEPARATOR);
                }

                entryName.append(sourceName);
                zipOutputStream.putNextEntry(new ZipEntry(entryName.toString()));

                int length;

                // Copies in BUFFER_SIZE chunks until read reports end of file with -1.
                while ((length = fileInputStream.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, length);
                }
            } finally {
                // Closes the input even when writing to the zip fails; the zip stream is left open
                // for the caller.
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }
        }
    }

    /**
     * For example, OEBPS\text\a.html becomes OEBPS/text/a.html; a null argument throws
     * NullPointerException.
     */
    public static String toForwardSlashes(final String currentFilePath) {
        return currentFilePath.replace(EpubConstants.BACKSLASH, EpubConstants.PATH_SEPARATOR);
    }

    public static boolean fileExistsAt(final String currentDirPath, final String hrefPath) {
        final Path path = Paths.get(currentDirPath, hrefPath);
        // normalize removes . segments and folder/.. pairs before the check, so text plus
        // ../images/a.png tests images/a.png. A relative currentDirPath is resolved against the
        // working directory.
        return path.normalize().toFile().exists();
    }

    /**
     * Walks relativePath one segment at a time from epubRootDir, replacing each name with the
     * entry that matches it ignoring case. It returns the corrected path relative to the root,
     * using the platform separator. A segment with no match, a parent step past the file system
     * root, or an invalid path string returns relativePath unchanged. For example, with
     * OEBPS/Text/Ch1.xhtml on disk, oebps/text/ch1.XHTML becomes OEBPS/Text/Ch1.xhtml.
     */
    public static String resolveCaseInsensitivePath(
            final String relativePath, final File epubRootDir) {
        try {
            Path current = epubRootDir.toPath();
            final Path hrefPath = Paths.get(relativePath);

            for (final Path segment : hrefPath) {
                if (segment.toString().equals(EpubConstants.CURRENT_DIR)) {
                    continue;
                }

                // A parent step may climb above epubRootDir, in which case the returned relative
                // path begins with ..
                if (segment.toString().equals(EpubConstants.PARENT_DIR)) {
                    current = current.getParent();
                    if (current == null) {
                        return relativePath;
                    }
                } else {
                    final Optional<Path> match =
                            findChildIgnoreCase(current, segment.toString());
                    if (match.isPresent()) {
                        current = match.get();
                    } else {
                        return relativePath;
                    }
                }
            }

            // Both sides are made absolute and normalized so relativize works even when
            // epubRootDir was given as a relative path.
            final Path normalizedNewPath = current.normalize().toAbsolutePath();
            final Path normalizedEpubRootDir = epubRootDir.toPath()
                    .normalize().toAbsolutePath();

            return normalizedEpubRootDir.relativize(normalizedNewPath).toString();

        } catch (InvalidPathException exp) {
            final String errMsg = String.format(
                    "Failed to resolve case-insensitive path %s. %s",
                    relativePath,
                    exp.getMessage());
            MessageLoaderFactory.getInstance()
                    .debug(MessageCode.YJ_PROCESS_EPUB_DEBUG, errMsg);
            return relativePath;
        }
    }

    private static Optional<Path> findChildIgnoreCase(final Path parent, final String targetName) {
        // Files.walk with depth 1 lists parent and its direct children. findFirst picks the first
        // case-insensitive match in listing order, so when two names differ only in case, the file
        // system decides which one wins.
        try (Stream<Path> paths = Files.walk(parent, 1)) {
            return paths.filter(p ->
                            p.getFileName().toString().equalsIgnoreCase(targetName))
                    .findFirst();
        } catch (IOException | NullPointerException exp) {
            // IOException covers a folder that cannot be listed, and NullPointerException a path
            // with no file name, such as a file system root. Both are logged at debug level and
            // reported as no match.
            final String errMsg = String.format(
                    "Failed to list/filter files in %s. %s",
                    parent,
                    exp.getMessage());
            MessageLoaderFactory.getInstance()
                    .debug(MessageCode.YJ_PROCESS_EPUB_DEBUG, errMsg);
            return Optional.empty();
        }
    }

    /**
     * Reads at most the first four bytes in one read call. It checks the UTF-16 BOMs when at least
     * two bytes were read, then the UTF-8 BOM when at least three, and returns the charset name or
     * null. An empty file reads -1, which fails every length test and gives null.
     */
    public static String detectBomEncoding(final String filePath) throws IOException {
        final File file = new File(filePath);

        try (final InputStream inputStream = new FileInputStream(file)) {
            final byte[] headerBytes = new byte[4];
            final int bytesRead = inputStream.read(headerBytes, 0, headerBytes.length);

            if (bytesRead >= 2) {
                if (startsWithBytes(headerBytes, UTF16LE_BOM)) {
                    return StandardCharsets.UTF_16LE.name();
                }

                if (startsWithBytes(headerBytes, UTF16BE_BOM)) {
                    return StandardCharsets.UTF_16BE.name();
                }
            }

            if (bytesRead >= 3 && startsWithBytes(headerBytes, UTF8_BOM)) {
                return StandardCharsets.UTF_8.name();
            }

            return null;
        }
    }

    /**
     * True when bytes begins with every element of prefix; a prefix longer than bytes gives false
     * rather than an index error.
     */
    private static boolean startsWithBytes(final byte[] bytes, final byte[] prefix) {
        if (bytes.length < prefix.length) {
            return false;
        }

        for (int i = 0; i < prefix.length; i++) {
            if (bytes[i] != prefix[i]) {
                return false;
            }
        }

        return true;
    }

    public static boolean isValidUtf8File(String filePath) throws IOException {
        // Reads the whole file into memory. An empty file counts as valid.
        byte[] bytes = Files.readAllBytes(Paths.get(filePath));
        int length = bytes.length;
        if (length == 0) {
            return true;
        }
        // A first byte of the form 10xxxxxx (masked with 0xC0 it equals 0x80) is a continuation
        // byte with no lead, so it fails at once.
        if ((bytes[0] & UTF8_2_BYTE_LEAD) == UTF8_CONTINUATION_BYTE) {
            return false;
        }

        return isValidUtf8Bytes(bytes, length);
    }

    // Reads each multi-byte sequence's length from its lead byte and checks its continuation bytes.
    private static boolean isValidUtf8Bytes(final byte[] bytes, final int length) {
        // Trace for E2 82 AC: E2 masked with 0xF0 is 0xE0, so n is 2; 0 + 2 is below the length 3,
        // and 82 and AC both mask to 0x80, so i ends at 3 and the bytes pass. A lone 0x80 matches
        // no lead pattern and returns false.
        int i = 0;
        while (i < length) {
            // A clear top bit is a one-byte ASCII character.
            if ((bytes[i] & UTF8_CONTINUATION_BYTE) == 0) {
                i++;
                continue;
            }
            int n;
            if ((bytes[i] & UTF8_3_BYTE_LEAD) == UTF8_2_BYTE_LEAD) {
                n = 1;
            } else if ((bytes[i] & UTF8_4_BYTE_LEAD) == UTF8_3_BYTE_LEAD) {
                n = 2;
            } else if ((bytes[i] & UTF8_5_BYTE_LEAD) == UTF8_4_BYTE_LEAD) {
                n = 3;
            } else if ((bytes[i] & UTF8_6_BYTE_LEAD) == UTF8_5_BYTE_LEAD) {
                n = 4;
            } else if ((bytes[i] & UTF8_6_BYTE_LEAD_MASK) == UTF8_6_BYTE_LEAD) {
                n = 5;
            } else {
                return false;
            }

            // The lead byte and its n continuation bytes use indices i to i + n, so i + n must be
            // below length. A sequence cut off at the end of the file fails here.
            if (i + n >= length) {
                return false;
            }

            i++;
            while (n > 0) {
                if ((bytes[i] & UTF8_2_BYTE_LEAD) != UTF8_CONTINUATION_BYTE) {
                    return false;
                }
                n--;
                i++;
            }
        }
        return true;
    }

    /**
     * Matches the three names ignoring case and returns null for any other charset or for null.
     * The arrays returned are the shared static ones.
     */
    public static byte[] getBomForEncoding(final String charsetName) {
        if (charsetName != null && charsetName.equalsIgnoreCase(StandardCharsets.UTF_8.name())) {
            return UTF8_BOM;
        }

        if (charsetName != null && charsetName.equalsIgnoreCase(StandardCharsets.UTF_16LE.name())) {
            return UTF16LE_BOM;
        }

        if (charsetName != null && charsetName.equalsIgnoreCase(StandardCharsets.UTF_16BE.name())) {
            return UTF16BE_BOM;
        }

        return null;
    }

    /**
     * Whether the path lies in a folder or file that holds no book content: a Mac resource fork
     * ("__MACOSX" folder or "._" file).
     */
    public static boolean isExcludedPath(final String path) {
        // Backslashes are converted first so Windows-style paths match. For example,
        // __MACOSX/OEBPS/a.html and OEBPS/._cover.jpg are excluded while OEBPS/cover.jpg is not.
        // The contains test needs a slash on both sides, so a folder named __MACOSX2 does not
        // count.
        final String normalized = toForwardSlashes(path);
        return normalized.contains("/__MACOSX/") || normalized.startsWith("__MACOSX/")
            || FilenameUtils.getName(normalized).startsWith("._");
    }

    /**
     * The file the container's rootfile path names, matched without regard to case below the
     * nearest folder that exists; null when there is no such file.
     */
    public static String resolveRootfilePath(final String rootfilePath) {
        // A path that already names a file is returned in absolute form. Otherwise the loop climbs
        // to the nearest existing ancestor folder, and the rest is case-resolved below it. For
        // example, /books/b/oebps/content.opf with only /books/b/OEBPS on a case-sensitive disk
        // climbs to /books/b and resolves to OEBPS/content.opf.
        File base = new File(rootfilePath).getAbsoluteFile();
        if (base.isFile()) {
            return base.getPath();
        }
        while (base != null && !base.isDirectory()) {
            base = base.getParentFile();
        }
        // No ancestor exists at all, so there is nothing to resolve against.
        if (base == null) {
            return null;
        }
        final String relative = base.toPath().relativize(new File(rootfilePath).getAbsoluteFile().toPath()).toString();
        final File resolved = new File(base, resolveCaseInsensitivePath(relative, base));
        // On failure resolveCaseInsensitivePath returns the path unchanged, which is still not a
        // file, so the result is null.
        return resolved.isFile() ? resolved.getAbsolutePath() : null;
    }
}
