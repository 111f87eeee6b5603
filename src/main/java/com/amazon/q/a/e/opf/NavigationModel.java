package com.amazon.q.a.e.opf;

import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.util.PathUtils;

/**
 * Holds a package file's path, content and parsed book for {@link EpubContainerImpl}.
 */
public class NavigationModel {
    /**
     * Only field without a default; stays null until setDocument is called.
     */
    private Book document;
    private String mediaType;
    private String path;

    /**
     * Creates an instance with empty content and path.
     */
    public NavigationModel() {
        // Strings start empty rather than null, so getMediaType returns "" before any set.
        this.mediaType = "";
        this.path = "";
    }

    /**
     * Returns the book parsed from the file.
     * 
     * @return parsed book
     */
    public Book getDocument() {
        return this.document;
    }

    /**
     * Returns the content read from the file.
     * 
     * @return file content
     */
    public String getMediaType() {
        return this.mediaType;
    }

    /**
     * Returns the normalized file path.
     * 
     * @return normalized path
     */
    public String getHref() {
        // Normalized on every read, not on set, so the field keeps the raw path and a later
        // setPath is normalized too.
        return PathUtils.normalizePath(this.path);
    }

    /**
     * Sets the book parsed from the file.
     * 
     * @param document
     *            parsed book
     */
    public void setDocument(Book document) {
        this.document = document;
    }

    /**
     * Sets the content read from the file.
     * 
     * @param mediaType
     *            file content
     */
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Sets the file path.
     * 
     * @param path
     *            file path
     */
    public void setPath(String path) {
        this.path = path;
    }
}
