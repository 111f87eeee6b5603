package com.amazon.epub.content;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * Base for resources written by copying an existing file.
 * 
 * 
 */
public abstract class CopiedFile extends FileResource {
    
	private static Logger2 logger = MessageLoaderFactory.getInstance();
	
    private String sourcePath;
    private String extension;
    
    /**
     * File designated location within content container.
     * 
     * @param name
     *            the name of the resource
     * @param relativePath
     *            the zip path
     * @param baseDirectory
     *            the base directory
     */
    CopiedFile(final String name, final String relativePath, final String baseDirectory) {
        super(name, relativePath, baseDirectory);
        extension = "";
        // Both fields start as empty strings, not null. Callers are expected to set them before
        // write.
        sourcePath = "";
    }


    /**
     * Writes out the file by making a copy of the source file
     * @throws ProcessingException 
     * 
     */
    @Override
    public void write() throws ProcessingException {
        logger.info(MessageCode.YJEPUBEDITINGSDK_COPYING_FILE, sourcePath, getAbsolutePath());
        try {
                
            // Only a null source path skips the copy, so setSourcePath(null) turns write into a
            // no-op.
            if (sourcePath != null) {
                // Commons IO copyFile creates missing parent folders of the destination and
                // overwrites an existing file.
                FileUtils.copyFile(new File(sourcePath), new File(getAbsolutePath()));
            }
            
        } catch (IOException e) {
        	// Both paths go into the error so a failed copy can be traced.
        	throw new ProcessingException(MessageCode.YJEPUBEDITINGSDK_FILE_COPY_FAILURE, e, sourcePath, getAbsolutePath());
        }
    }

    /**
     * This returns the correct extension for this resource
     * 
     * @return The extension of the file
     */
    @Override
    public String getExtension() {
        // The extension is empty until setExtension is called.
        return extension;
    }

    /**
     * Setter for the extension
     * 
     * @param ext the extension
     */
    public void setExtension(final String ext) {
        this.extension = ext;
    }

    /**
     * Setter for the source path
     * 
     * @param path the source path
     */
    public void setSourcePath(final String path) {
        this.sourcePath = path;
    }
    
    /**
     * Getter for the source path
     * 
     * @return The source path of the file
     */
    public String getSourcePath() {
        return sourcePath;
    }
}
