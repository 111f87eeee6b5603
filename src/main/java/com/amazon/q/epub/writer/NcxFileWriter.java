package com.amazon.q.epub.writer;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.epub.content.NcxResource;
import com.amazon.q.epub.toc.TocWriter;
import com.amazon.q.epub.ncx.daisy.DaisyNcxWriter;
import com.amazon.conversion.errors.MessageCode;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Write tree to an <code>.ncx</code> file.
 * 
 */
public class NcxFileWriter extends NcxResource {
    
    /**
     * Instantiate a <code>.ncx</code> file.
     * @param filePrefix the file path prefix
     * @param folderRelativePath the relative folder path
     * @param filename the name of the file
     */
    public NcxFileWriter(final String filePrefix, final String folderRelativePath, final String filename) {
        super(filePrefix, folderRelativePath, filename);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write() throws ProcessingException {
        log.info( MessageCode.YJEPUBEDITINGSDK_WRITING_NCX_FILE, getAbsolutePath());
        
        try {
            // A new writer is created on each call, so no state carries over between writes.
            // navModel must be set before write is called.
            final TocWriter tocWriter = new DaisyNcxWriter();
            tocWriter.setNavStore(navModel);
            tocWriter.write(getAbsolutePath());
        } catch  (ParserConfigurationException | TransformerException e) {
            throw new ProcessingException(MessageCode.YJEPUBEDITINGSDK_NCX_FILE_WRITE_FAILURE, e, getAbsolutePath());
        }
 
    }
}
