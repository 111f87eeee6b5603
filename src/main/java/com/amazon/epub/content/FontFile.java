package com.amazon.epub.content;

import com.amazon.q.a.model.ContentType;
import com.amazon.epub.layout.FileLayout;

/**
 * Font file.
 * 
 * 
 */
public class FontFile extends CopiedFile {

    /**
     * File designated location within content container.
     * @param aName The name of the font file
     * @param relativePath The path to the directory that will contain this file.
     * @param baseDirectory The base directory.
     */
    public FontFile(String aName, String relativePath, String baseDirectory) {
        // The font bytes come from the source path set on CopiedFile. This class only fixes the
        // type, folder and prefix.
        super(aName, relativePath, baseDirectory);
    }

    /**
     * Gets the type of this resource.
     * 
     * @return The type of this file
     */
    @Override
    public ContentType getResourceType() {
        return ContentType.FONT;
    }
    
    /**
     * This returns The correct pattern of the filename
     * 
     * @return The filename prefix string
     */
    @Override
    protected String getFilePrefix() {
        // Font file names start with "font-". The extension comes from setExtension.
        return FileLayout.FONT.getFilePrefix() + "-";
    }

    /**
     * This returns the correct directory for this resource
     * 
     * @return The directory name
     */
    @Override
    protected String getFolderName() {
        // Fonts are stored in the "font" folder.
        return FileLayout.FONT.getFolderName();
    }
}
