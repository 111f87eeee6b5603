package com.amazon.svg.element;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kfx.serdes.ContentInfo;
import com.amazon.reflow.layout.DocumentModel;

/**
 * interface for element loaders
 */
public interface ElementLoader {
   /**
    * Loads the document model of a file.
    * @param filePath file path
    * @param contentInfo content information
    */
   DocumentModel load(String filePath, ContentInfo contentInfo) throws CheckedLoggingException;
}
