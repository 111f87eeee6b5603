/*
 * Loads XML files into DOM trees, turning a missing file or a failed parse into a
 * CheckedLoggingException.
 */
package com.amazon.adapter.html.style;

import com.amazon.epub.zip.XmlUtils;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DocumentLoader {

    private static final Logger2 LOG = MessageLoaderFactory.getInstance();

    public Document parseDocument(final String filePath, final boolean filterComments)
            throws CheckedLoggingException {
        // isFile is false for directories as well as for missing paths, so both are reported as
        // file not found with the full path.
        if (!(new File(filePath)).isFile()) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_FILE_NOT_FOUND, filePath);
        }

        final Document result = XmlUtils.loadDocument(filePath, filterComments);

        // A null parse result is reported with only the file name, not the full path.
        if (result == null) {
            final String name = (new File(filePath)).getName();
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_INPUT_FILE,
                    name);
        }

        return result;
    }

    public Node loadRootElement(final String filePath, final boolean filterComments)
            throws CheckedLoggingException {
        if (!(new File(filePath)).isFile()) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_FILE_NOT_FOUND, filePath);
        }

        // parseDocument repeats the existence check, so a missing file gives the same error from
        // either method.
        return parseDocument(filePath, filterComments).getDocumentElement();
    }

}
