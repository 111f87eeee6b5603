package com.amazon.adapter.epub2;

import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.q.a.exception.EditingException;
import com.amazon.q.a.e.navigation.NavigationDocument;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;
import com.amazon.style.IdGenerator;
import com.amazon.kfx.features.Pair;
import com.amazon.adapter.common.image.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A Utility class for epub manipulation
 */
public final class EpubUtils {

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    public static final String extractedDirName = "extractedEpub";

    private EpubUtils() {}

    /**
     * Extracts an epub or zip input into the output directory and verifies it with the navigation document
     *
     * @param input
     *            Input epub file path
     * @param outputDir
     *            Output directory to which the epub should be extracted
     * @param navDocument
     *            NavigationDocument instanced initialised from the epub
     * @return True if the file is a normal text file
     * @throws CheckedLoggingException
     */
    public static boolean extractEpub(final String input, final String outputDir, final NavigationDocument navDocument) throws CheckedLoggingException {
        boolean isText = true;
        boolean isSuccess = false;
        String outDir = outputDir;
        // Only inputs ending in .epub or .zip (any case) count as archives; everything else is
        // verified as text.
        if (isEpubOrZip(input)) {
            isText = false;
            // Archives are extracted into a fixed subdirectory of the output directory rather than
            // into it directly.
            outDir = FilenameUtils.concat(outputDir, extractedDirName);
            // mkdirs also returns false when the directory already exists, so this is logged and
            // the method carries on.
            if (!(new File(outDir).mkdirs())) {
                LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_CANNOT_CREATE_DIRECTORY, outDir);
            }
        }
        try {
            if (!isText) {
                // Extract the input
                isSuccess = navDocument.verify(new File(input), outDir);
            } else {
                isSuccess = navDocument.verifyText(input, outDir);
            }
        } catch (EditingException error) {
            LogUtil.log(error.getErrorCode(), error.getCategory(), error.getArgs());
        }
        // A failed verification is only logged; the return value says whether the input was
        // treated as text, not whether it succeeded.
        if (!isSuccess) {
            final Anchor fileAnchor = SourceMap.getInstance().createSource(new File(input));
            LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_IN_PARSING_EPUB_FILE, fileAnchor.resolve(), input);
        }
        return isText;
    }

    /**
     * Returns a list of content file paths
     * 
     * @param tree
     *            NavigationDocument instance initialised from the epub for which item paths are to be extracted
     * @return List of paths of the content items in the tree
     * @throws CheckedLoggingException
     * @throws IOException
     */
    public static List<String> getItemPaths(final NavigationDocument tree) throws CheckedLoggingException, IOException {
        // The data navigation item is dropped first, so it never appears in the returned paths.
        List<ManifestItem> items = filterItems(tree.getTree());
        List<String> itemPaths = new ArrayList<>();
        for (ManifestItem item : items) {
            // A null root path makes resolveItemPath return the item's own path unchanged, with no
            // output file created.
            itemPaths.add(resolveItemPath(item, null).getFirst());
        }
        return itemPaths;
    }

    /**
     * Returns a list of manifest items from the input book after removing data navigation item from the spine
     * 
     * @param book
     *            Return spine items from this book after removing datanav item from the spine
     * @return List of spine items
     * @throws CheckedLoggingException
     */
    public static List<ManifestItem> filterItems(final Book book) throws CheckedLoggingException {
        // The spine list is edited in place, so removals here are visible to anyone else holding
        // that list.
        List<ManifestItem> spine = book.getSpine().getItems();
        Item dataNavItem = null;
        try {
            dataNavItem = book.getDataNavItem();
        } catch (CheckedLoggingException e) {
            logger.error(e.getLevel());
            LogUtil.log(e.getLevel());
        }
        if (dataNavItem == null) {
            return spine;
        }
        List<Integer> indicesToDelete = new ArrayList<>();
        int i = 0;
        for (ManifestItem item : spine) {
            if (item.getReference().getPath().equals(dataNavItem.getPath())) {
                indicesToDelete.add(i);
            }
            i++;
        }
        // Removal follows ascending indices, so after the first removal later indices point one
        // past their intended element; with a single match this is harmless.
        for (Integer index : indicesToDelete) {
            // The int cast selects remove(int index) rather than remove(Object), which would look
            // for an equal Integer element.
            spine.remove((int) index);
        }
        return spine;
    }

    /**
     * For a manifestItem, resolves the input and output paths to be used for indexing
     *
     * @param item
     *            An item in the spine of the epub
     * @param rootPath
     *            Root output directory where the wrapper html must be written if an image needs to be wrapped in html
     * @return A pair containing the input and output item paths to be used for indexing
     * @throws IOException
     * @throws CheckedLoggingException
     */
    private static Pair<String, String> resolveItemPath(final ManifestItem item, final String rootPath) throws IOException, CheckedLoggingException {
        Item ref = item.getReference();
        String mimeType = ref.getMediaType();
        String inputPath = ref.getPath();
        String outputPath = null;
        // A missing or blank input path is only logged; resolution continues with that path.
        if (StringUtils.isBlank(inputPath) || !new File(inputPath).exists()) {
            LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_INVALID_HTML_PATH, mimeType, ref.getId());
        }
        if (rootPath == null) {
            outputPath = inputPath;
            return Pair.of(inputPath, outputPath);
        }
        // Images get an html wrapper written beside the source image, and that wrapper is used as
        // both input and output.
        if (ImageUtils.isImageMimeType(mimeType)) {
            // wrap image in html
            outputPath = resolveFile(FilenameUtils.getFullPath(inputPath), FilenameUtils.getBaseName(inputPath), "html");
            ImageUtils.writeHtmlWrapper(FilenameUtils.getName(inputPath), outputPath);
            return Pair.of(outputPath, outputPath);
        } else {
            // The generated id prefix keeps items with the same file name from different folders
            // from colliding in the root directory.
            String outputFileName = IdGenerator.generateId() + "-" + FilenameUtils.getName(inputPath);
            outputPath = resolveOutputPath(rootPath, outputFileName);
        }
        return Pair.of(inputPath, outputPath);
    }

    /**
     * Resolves the file name to avoid collisions in the case where the random ID generated matches an existing file
     *
     * @param rootPath
     *            Root output directory where the wrapper html must be written if an image needs to be wrapped in html
     * @param baseName
     *            Base name of the file to be written
     * @param ext
     *            Extension of the file to be written
     * @return resolved file path
     * @throws IOException
     */
    public static String resolveFile(final String rootPath, final String baseName, final String ext) throws IOException {
        // Returns the plain name when free; otherwise createTempFile makes a new unique file, e.g.
        // "cover-123.html" when "cover.html" exists.
        File file = new File(rootPath, baseName + "." + ext);
        if (file.exists()) {
            final File dir = new File(rootPath);
            // Unlike the plain branch, this branch creates the file on disk.
            file = File.createTempFile(baseName + "-", "." + ext, dir);
            return file.getAbsolutePath();
        } else {
            return file.getAbsolutePath();
        }
    }

    public static String resolveOutputPath(final String rootPath, final String outputFileName) throws IOException {
        // For "abc-ch1.xhtml" the base name is "abc-ch1" and the extension "xhtml".
        final String baseName = FilenameUtils.getBaseName(outputFileName);
        final String ext = FilenameUtils.getExtension(outputFileName);
        return resolveFile(rootPath, baseName, ext);
    }

    public static boolean isEpubOrZip(final String path) {
        if (path.toLowerCase().endsWith(".epub") || path.toLowerCase().endsWith(".zip")) {
            return true;
        }
        return false;
    }
}
