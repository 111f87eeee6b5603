package com.amazon.q.epub.writer;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.epub.content.OpfResource;
import com.amazon.q.a.epub.writer.ContentWriter;
import com.amazon.q.a.epub.opf.Epub3OpfWriter;
import com.amazon.conversion.errors.MessageCode;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Write spine and manifest to an <code>.opf</code> file.
 * 
 */
public class OpfFileWriter extends OpfResource {
    
    /**
     * Instantiate a <code>.opf</code> file.
     * @param filePrefix the file path prefix
     * @param folderRelativePath the relative folder path
     * @param filename the name of the file
     */
    public OpfFileWriter(final String filePrefix, final String folderRelativePath, final String filename) {
        super(filePrefix, folderRelativePath, filename);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write() throws ProcessingException {
        log.info( MessageCode.YJEPUBEDITINGSDK_WRITING_OPF_FILE, getAbsolutePath());
        
        try {
            // A new writer is created on each call. Content is built from packageModel first and
            // then written to the path.
            final ContentWriter opfWriter = new Epub3OpfWriter();
            opfWriter.writeContent(packageModel);
            opfWriter.write(getAbsolutePath());
        } catch  (ParserConfigurationException | TransformerException e) {
            throw new ProcessingException(MessageCode.YJEPUBEDITINGSDK_OPF_FILE_WRITE_FAILURE, e, getAbsolutePath());
        }
 
    }

    @Override
    protected String nextId() {
        // Each call takes a new value from incrementId and prefixes it with "p". For example, a
        // value of 7 gives "p7".
        return "p" + incrementId().toString();
    }
}
