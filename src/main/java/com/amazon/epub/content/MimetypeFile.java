package com.amazon.epub.content;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.q.a.model.ContentType;
import com.amazon.epub.layout.FileLayout;

/**
 * Mimetype file resource.
 * 
 * 
 */
public abstract class MimetypeFile extends FileResource {
    /**
     * File designated location within content container.
     * 
     */
    public MimetypeFile(String name, String relativePath, String baseDirectory) {
        // The name and location are passed straight to FileResource. Subclasses only supply the
        // write logic.
        super(name, relativePath, baseDirectory);
    }

    /**
     * Each kind of metadata files should override this method to output their content
     */
    @Override
    public abstract void write() throws ProcessingException;

    /**
     * The content of the mimetype file: the EPUB container's media type.
     */
    public String getContent() {
        return "application/epub+zip";
    }

    @Override
    public ContentType getResourceType() {
        return ContentType.MIMETYPE;
    }

    /**
     * This returns The correct pattern of the filename, what we write to the container
     * 
     * @return The filename prefix string
     */
    @Override
    protected String getFilePrefix() {
        return FileLayout.MIMETYPE.getFilePrefix();
    }

    /**
     * This returns the correct directory for this resource
     * 
     * @return The directory name
     */
    @Override
    protected String getFolderName() {
        // The folder name is empty, so the mimetype file always sits at the container root.
        return FileLayout.MIMETYPE.getFolderName();
    }

    /**
     * This returns the correct extension for this resource, which is empty.
     */
    @Override
    public String getExtension() {
        // There is no extension, so the file is named by the prefix "mimetype" alone.
        return "";
    }

}
