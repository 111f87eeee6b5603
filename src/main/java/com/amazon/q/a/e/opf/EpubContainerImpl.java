package com.amazon.q.a.e.opf;

import com.amazon.converter.epub.book.api.Book;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.epub.packaging.OpfLocator;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.context.factory.SourceMap;
import com.amazon.anchor.Anchor;
import com.amazon.publishing.epub.util.PathUtils;
import com.amazon.q.a.e.navigation.NavigationDocument;
import com.amazon.q.a.exception.EditingException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Container for two {@link NavigationModel} instances: the primary model backed by the main
 * package OPF file and the secondary model backed by the accompanying {@code .ropf} file.
 */

public class EpubContainerImpl implements NavigationDocument {
    private static final Logger2 logger = MessageLoaderFactory.getInstance();
    protected NavigationModel primary = new NavigationModel();
    /**
     * Both start as empty models so the getters return non-null before verify runs.
     */
    protected NavigationModel secondary = new NavigationModel();

    /**
     * Secondary package files are looked up by this extension in the primary OPF's folder.
     */
    private static final String OPF_EXTENSION = ".ropf"; 

    /**
     * {@inheritDoc}
     */
    @Override
    public NavigationModel getModel() {
        return this.primary;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Book getTree() {
        return this.primary.getDocument();
    }

    /**
     * {@inheritDoc}
     *
     * @return the secondary model
     */
    @Override
    public NavigationModel getSource() {
        return this.secondary;
    }

    private NavigationModel createPackage(String path, String relativePath) throws EditingException {
        NavigationModel result = new NavigationModel();
        OpfParser parser = new OpfParser();

        result.setPath(path);
        // The media type slot holds the whole file text, or null when the file is unreadable; the
        // verify methods test it for null.
        result.setMediaType(readFile(path));
        // parseFile throws EditingException for a blank or missing path, so an absent file fails
        // here rather than returning false.
        result.setDocument(parser.parseFile(path));

        return result;
    }

    /**
     * Loads {@code path} into the primary model and checks that the file content could be read.
     *
     * @param path the file system path of the package file
     * @param relativePath unused
     * @return {@code true} when the file content of the primary model could be read
     */
    @Override
    public boolean verifyText(String path, String relativePath) throws EditingException {
        // The primary model is replaced even when the check below fails.
        this.primary = createPackage(path, relativePath);
        return this.primary.getMediaType() != null;
    }

    /**
     * Loads {@code path} into the secondary model and checks that the file content could be read.
     *
     * @param path the file system path of the package file
     * @param relativePath unused
     * @return {@code true} when the file content of the secondary model could be read
     */
    private boolean loadSecondary(String path, String relativePath) throws EditingException {
        this.secondary = createPackage(path, relativePath);
        return this.secondary.getMediaType() != null;
    }

    /**
     * Verifies the container backed by {@code file}: resolves the primary OPF, loads the primary
     * model, and then resolves and loads the secondary {@code .ropf} model when available.
     *
     * @param file the source EPUB file
     * @param root passed on to the OPF locator
     * @return {@code true} when the primary model and, if present, the secondary model loaded successfully
     */
    @Override
    public boolean verify(File file, String root) throws EditingException {
        OpfLocator coder;
        String primaryPath;
        String secondaryPath;

        try {
            coder = new OpfLocator();
            primaryPath = coder.resolveFile(file, root);

            // A blank result means no OPF was found; this throws rather than returning false.
            if (StringUtils.isBlank(primaryPath)) {
                Anchor sourceReference = SourceMap.getInstance().createSource(file);
                throw new EditingException(MessageCode.YJEPUBEDITINGSDK_MISSING_OPF, sourceReference.resolve(), file.getAbsolutePath());
            }
            
            // The primary must load first, because the secondary is resolved from its directory.
            if (!verifyText(primaryPath, root)) {
                return false;
            }

            secondaryPath = coder.resolveString(new File(primaryPath).getParent(), OPF_EXTENSION);
            // No secondary file counts as success; a secondary that cannot be read fails the whole
            // check.
            if (StringUtils.isBlank(secondaryPath) || loadSecondary(secondaryPath, root)) {
                return true;
            }

            return false;
            
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(MessageCode.YJEPUBEDITINGSDK_FAILED_TO_LOAD_EPUB_FILE, new String[] { file.getName() });
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath() {
        return this.primary.getMediaType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        // The href is normalized before it serves as the title.
        return PathUtils.normalizePath(this.primary.getHref());
    }

    private static String readFile(String path) {
        try {
            // Uses the platform default charset; any IOException becomes null, so callers test for
            // null.
            return FileUtils.readFileToString(new File(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void load(String coverPath) {
        // Only sets the cover path of the primary book; no file is read.
        this.primary.getDocument().setCoverPath(coverPath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void select(int index) {
        this.primary.getDocument().insertCoverItem(index);
    }
}
