package com.amazon.kcfpositionmapcreator.kfx;

import com.amazon.kaf.kfx.DataBlock;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.DocumentSession;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageHandle;
import com.amazon.kaf.kfx.ParagraphElementApi;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.jni.adapters.NativeLibrary;
import com.amazon.kaf.error.KafException;
import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.util.ConverterSettings;
import com.amazon.kcfpositionmapcreator.model.NamespacedPropertyKeys;
import com.amazon.kcfpositionmapcreator.model.PropertyKey;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

/**
 * Wrapper class around Kaf SDK APIs, providing convenience helper methods to easily fetch
 * common information.
 */
public class BookHelper {
    /** Log stream */
    private static final Logger LOG = Logger.getLogger(KfxPositionMapIterator.class);

    /**
     * Helper method to fetch SDK instance using given file path.
     *
     * @param filepath Resource path
     *
     * @return DocumentModel instance
     * @throws PositionMapException If the book cannot be opened
     */
    public static DocumentModel open(String filepath) throws PositionMapException {
        return openBook(filepath, false);
    }

    /**
     * Fetch SDK instance using given file path, potentially forcing YJ file.
     *
     * @param filepath Path to file to open
     * @param yj Flag to force YJ file
     *
     * @return DocumentModel instance
     * @throws PositionMapException If the book cannot be opened
     */
    public static DocumentModel openBook(String filepath, boolean yj) throws PositionMapException {
        Validate.notBlank(filepath, "YJ file path cannot be blank");

        File fileHandle = new File(filepath);
        // Checks that the path exists and is a regular file before the native library is touched.
        if (!fileHandle.isFile()) {
            throw new PositionMapException(ErrorCode.INVALID_YJ_FILEPATH, "Given YJ file is not present " +
                    "or not a file itself:" + filepath);
        }

        try {
            NativeLibrary lib = NativeLibrary.getInstance();
            configureSdk();

            // A path ending in ".yj", or any path when yj is true, is opened directly as a
            // document file.
            if (yj || filepath.endsWith(".yj")) {
                return lib.getBookFactory().getDocument(filepath);
            } else {
                // Any other path is treated as a file inside a store directory. The store name is
                // the base name of the parent directory, and the store is opened as SQLite from
                // the grandparent directory. For example, /a/b/c.kdf opens store "b" under /a.
                String filepathName = FilenameUtils.getFullPathNoEndSeparator(filepath);
                String filename = FilenameUtils.getBaseName(filepathName);
                filepathName = FilenameUtils.getFullPathNoEndSeparator(filepathName);
                DataBlock ds = lib.getStorageFactory().openStore(filepathName, filename, StyleEnums.StorageBackend.SQLITE);
                return lib.getBookFactory().openDocument(ds);
            }
        } catch (Exception ex) {
            throw new PositionMapException(ErrorCode.INVALID_YJ_FILEPATH, "Given input book path could not " +
                    "be opened:" + filepath);
        }
    }

    /**
     * Configure Language bindings.
     *
     * @throws UnsatisfiedLinkError - Required Native Library is not loaded
     * @throws KafException If the Namespaces cannot be set.
     */
    private static void configureSdk() throws UnsatisfiedLinkError, KafException {
       List<PropertyKey> keys = NamespacedPropertyKeys.getNamespacedKeys();
       DocumentSession lib = NativeLibrary.getInstance().getBookFactory();
       // The session is flushed first. Then every key that has a namespace is looked up, and keys
       // with a null namespace are skipped.
       lib.flush();
       for (PropertyKey key : keys) {
           if (key.getNamespace() != null) {
               lib.findNode(key.getNamespace(), key.getName());
           }
       }
    }

    /**
     * Returns Boolean flag to specify whether the given book is basic dictionary or otherwise.
     *
     * @param book Book
     * @return Boolean flag
     * @throws PositionMapException for errors in the methods
     */
    public static boolean isDictionary(DocumentModel book) throws PositionMapException {
        boolean isDict = false;
        KafRegistry registry = book.getBackup().forName("is_dictionary");

        try {
            PropertyValueApi typeProp = book.getChildOf("kindle_title_metadata", registry);
            // A book with no is_dictionary metadata counts as not a dictionary.
            if (typeProp != null) {
                isDict = typeProp.getBoolean();
            }
        } catch (KafException ke) {
            throw new PositionMapException(ErrorCode.BAD_YJ_FILE,
                    "Could not get kindle_title_metadata Info from book", ke);
        }

        return isDict;
    }

    /**
     * Returns Boolean flag to specify whether the given book is open in fixed layout or otherwise.
     *
     * @param yjFilePath The yj file path/name
     * @return Boolean flag
     * @throws PositionMapException for errors in the methods
     */
    public static boolean isFixedLayoutPath(String yjFilePath) throws PositionMapException {
        return isFixedLayoutPath(yjFilePath, false);
    }

    /**
     * Returns Boolean flag to specify whether the given book is open in fixed layout or otherwise,
     * optionally forcing YJ file.
     *
     * @param yjFilePath The yj file path/name
     * @param yj Flag to force YJ file
     * @return Boolean flag
     * @throws PositionMapException for errors in the methods
     */
    public static boolean isFixedLayoutPath(String yjFilePath, boolean yj) throws PositionMapException {
        Validate.notBlank(yjFilePath, "yjFilePath is null but it should not be");

        // Opens a fresh document each time it is called, rather than reusing one that is already
        // open.
        DocumentModel book = openBook(yjFilePath, yj);
        Validate.notNull(book, "SDK instance cannot be null");

        int layoutType = -1;
        KafRegistry registry = book.getBackup().forName("yj_fixed_layout");

        try {
            PropertyValueApi layoutProp = book.getChildOf("kindle_capability_metadata", registry);
            if (layoutProp == null) {
                // A missing yj_fixed_layout property counts as reflowable, not as an error.
                return false;
            }

            // Only int-typed values are accepted. Any other type throws BAD_YJ_FILE, because this
            // catch only handles KafException.
            switch(layoutProp.getType()) {
                case kInt:
                    layoutType = layoutProp.getInt();
                    break;
                default:
                    throw new PositionMapException(ErrorCode.BAD_YJ_FILE, "Categorized metadata \""
                            + "kindle-capability-metadata"
                            + "\" has unsupported categorized-value type: " + layoutProp.getType()
                            + " for key \"" + "yj_fixed_layout" + "\"");
            }
        } catch (KafException ke) {
            throw new PositionMapException(ErrorCode.SDK_PROP_VALUE_EXTRACT_ERROR, "Error getting " +
                        "fixed layout prop details", ke);
        }

        // Both 1 and 3 count as fixed layout, as in isFixedLayoutBook.
        return (layoutType == 1 || layoutType == 3);
    }

    /**
     * Returns Boolean flag to specify whether the given book is open in fixed layout or otherwise.
     *
     * @param book Book SDK instance
     * @return Boolean flag
     * @throws PositionMapException for errors in the methods.
     */
    public static boolean isFixedLayoutBook(DocumentModel book) throws PositionMapException {
        Validate.notNull(book, "SDK instance cannot be null");

        long layoutType = -1;
        KafRegistry registry = book.getBackup().forName("yj_fixed_layout");

        try {
            PropertyValueApi layoutProp = book.getChildOf("kindle_capability_metadata", registry);
            if (layoutProp == null) {
                return false;
            }

            switch(layoutProp.getType()) {
                case kInt:
                    layoutType = layoutProp.getLong();
                    break;
                default:
                    throw new PositionMapException(ErrorCode.BAD_YJ_FILE, "Categorized metadata \""
                            + "kindle-capability-metadata" + "\" has unsupported categorized-value type: "
                            + layoutProp.getType() + " for key \"" + "yj_fixed_layout" + "\"");
            }
        } catch (KafException ke) {
            throw new PositionMapException(ErrorCode.SDK_PROP_VALUE_EXTRACT_ERROR, "Error getting " +
                    "fixed layout prop details", ke);
        }

        // Both 1 and 3 count as fixed layout.
        return (layoutType == 1 || layoutType == 3);
    }

    /**
     * Get count of all characters in the given paragraph element list.
     *
     * @param paragraphs Paragraph of a container
     * @return Count of all characters in it
     */
    public static int countCharacters(List<ParagraphElementApi> paragraphs) {
        Validate.notNull(paragraphs, "Paragraph Elements cannot be null");
        int length = 0;

        for (ParagraphElementApi paragraph : paragraphs) {
            switch (paragraph.getType()) {
                case TEXT:
                    // A text element adds its length in UTF-16 chars. Each embedded element adds
                    // one. For example, "ab" followed by one image gives 3.
                    length = length + paragraph.getTextElement().getText().length();
                    break;
                case EMBEDDED:
                    length++;
                    break;
                default:
                    // Any type other than TEXT or EMBEDDED throws IllegalArgumentException.
                    Validate.isTrue(false, "Unknown type for text iterator");
            }
        }

        return length;
    }

    /**
     * Returns whether the given container has both a style and a background image property.
     *
     * @param book  Book SDK instance
     * @param container The current container
     * @return  Boolean flag
     */
    public static boolean hasStyleAndBackground(DocumentModel book, Page container) {
        Validate.notNull(container, "KFX container cannot be null");
        PropertyValueApi style;
        PropertyValueApi background;

        try {
            PropertyFactory registry = book.getBackup();
            style      = container.getProperty(registry.forProperty(KfxProperty.Style));
            background = container.getProperty(registry.forProperty(KfxProperty.BackgroundImage));
        } catch (Exception ex) {
            //log but let silently fail
            if (ConverterSettings.isEnabled()) {
                LOG.info("Exception skipped while trying to background image in box container:" + container.getId());
            }
            return false;
        }

        return (style != null && background != null);
    }

    /**
     * Returns whether the container is a storyline or has its break-before property set to "always".
     */
    public static boolean hasBreakBefore(DocumentModel book, Page container) {
        // A storyline always counts as having a break before it, whatever its properties say.
        if (container.getSize().equals(StyleEnums.ContentType.STORYLINE)) {
            return true;
        }
        try {
            PropertyValueApi value = container.getProperty(book.getBackup().forProperty(KfxProperty.YjBreakBefore));
            if (value == null) {
                return false;
            }
            String symbolName = book.getNameOf(value.getSymbol());
            // Only the symbol named "always" counts. Any lookup failure counts as no break.
            return symbolName.equals("always");
        } catch(Exception ex) {
            return false;
        }
    }

    /**
     * Returns whether the container has its break-after property set to "always".
     */
    public static boolean hasBreakAfter(DocumentModel book, Page container) {
        try {
            PropertyValueApi value = container.getProperty(book.getBackup().forProperty(KfxProperty.YjBreakAfter));
            if (value == null) {
                return false;
            }
            String symbolName = book.getNameOf(value.getSymbol());
            return symbolName.equals("always");
        } catch(Exception ex) {
            return false;
        }
    }

    /**
     * isMangaBook Checks the DocumentModel for manga meta data to determine if the book is manga
     *
     * @param book DocumentModel to evaluate
     * @return True if the DocumentModel is for a manga book, otherwise false
     * @throws PositionMapException if an error occurs
     */
    public static boolean isMangaBook(DocumentModel book) throws PositionMapException {
        Validate.notNull(book, "Book cannot be null");

        // In order for a book to be manga, it is also required to be fixed layout.
        if (!isFixedLayoutBook(book)) {
            return false;
        }

        try {
            PropertyValueApi doublePageProp = book.getChildOf("kindle_capability_metadata",
                    book.getBackup().forName("yj_double_page_spread"));
            if (doublePageProp == null) {
                return false;
            }

            //Check the double_page_spread
            long isFacingPage = doublePageProp.getLong();
            // A double-page-spread value of 1 is enough on its own. Otherwise yj_facing_page must
            // be present and equal to 1.
            if (isFacingPage == 1) {
                return true;
            }

            // Check the facing_page property
            PropertyValueApi facingPageProp = book.getChildOf("kindle_capability_metadata",
                    book.getBackup().forName("yj_facing_page"));
            if (facingPageProp == null) {
                return false;
            }
            if (facingPageProp.getLong() != 1) {
                return false;
            }

            // Both capability metadata exist and are set to correct values
            return true;
        } catch (KafException ke) {
            throw new PositionMapException(ErrorCode.SDK_PROP_VALUE_EXTRACT_ERROR,
                    "Error in getting managa book property details", ke);
        }
    }

    /**
     * Go to the last element in a container
     * @param handle the page handle
     * @param book the book
     * @throws PositionMapException If there is a problem.
     */
    public static void alignToContainerEnd(PageHandle handle, DocumentModel book) throws PositionMapException {
        Page page = handle.getPage();
        try {
            PageHandle iterator = book.getCatalog().createIterator(page);
            long position = page.getId();
            Page last;
            // Walks the container iterator until it returns no page, and keeps the last page it
            // saw. If the container is empty, the target stays the container's own id.
            do {
                last = iterator.getPage();
                iterator.isLoaded();
            } while (iterator.getPage() != null);
            if (last != null) {
                position = last.getId();
            }

            // Advances the caller's handle until it reaches the target page. This loop does not
            // end if the handle never reaches that page.
            while (handle.getPage().getId() != position) {
                handle.isLoaded();
            }
        } catch (KafException kfe) {
            throw new PositionMapException(ErrorCode.YJ_ITERATION_ERROR, "Exception while creating container iterator ",
                        kfe);
        }
    }
}
