/*
 * Copies publication metadata from the book reader into the document's metadata, then stores a
 * manifest resource. writeMetadata sets the description, the first author, the first title and the
 * publisher as string property values, in that order. Each setter skips its value when the reader
 * returns null, and the author and title setters also skip an empty collection. writeOpf runs last
 * and is the only step that can fail. Both fields are set once by the constructor and read by
 * every step.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceCategory;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.epub.zip.BookMetadataReader;
import com.amazon.error.CheckedLoggingException;

import java.util.List;
import java.util.Set;

/**
 * This class is to handle all tasks connected with Publication Metadata
 * 
 * 
 */
public class MetadataWriter {

    BookMetadataReader book = null;

    /**
     * Supplies the value factory, the document handle and the resource and book factories that
     * receive the results.
     */
    ConversionContext context = null;

    public MetadataWriter(BookMetadataReader metadata, ConversionContext context) {
        this.book = metadata;
        this.context = context;
    }

    public void writeMetadata() throws CheckedLoggingException {
        setDescription();
        setAuthors();
        setTitle();
        setPublisher();
        writeOpf();

    }

    private void setPublisher() {
        String publisher = null;
        if ((publisher = book.getPublisher()) != null) {
            PropertyValue2 prop = context.getValueFactory().createStringValue(publisher);
            context.getDocumentHandle().getMetadata().setProperty(PropertyKey.PUBLISHER, prop);
        }
    }

    private void setTitle() {
        List<String> titles = null;
        if ((titles = book.getTitles()) != null && !titles.isEmpty()) {
            // Take the first title
            String title = titles.get(0);
            PropertyValue2 prop = context.getValueFactory().createStringValue(title);
            context.getDocumentHandle().getMetadata().setProperty(PropertyKey.TITLE, prop);
        }
    }

    private void setAuthors() {
        Set<String> authors = null;
        // Authors arrive as a Set, so the author kept is whichever element the set's iterator
        // returns first, and that follows the set implementation's ordering.
        if ((authors = book.getAuthors()) != null && !authors.isEmpty()) {
            // Take the first author
            String author = authors.iterator().next();
            PropertyValue2 prop = context.getValueFactory().createStringValue(author);
            context.getDocumentHandle().getMetadata().setProperty(PropertyKey.AUTHORS, prop);
        }
    }

    private void setDescription() {
        String description = null;
        if ((description = book.getDescription()) != null) {
            PropertyValue2 prop = context.getValueFactory().createStringValue(description);
            context.getDocumentHandle().getMetadata().setProperty(PropertyKey.DESCRIPTION, prop);
        }
    }

    private void writeOpf() throws CheckedLoggingException {
        PropertyValue2 prop = null;
        String uri = null;
        // the OPF is stored under a fixed file name
        if ((uri = context.getManifestExposed().getMediaType()) != null) {
            String fileName = "filename.opf";
            String location = null;
            location = context.getImageResourceFactory().writeTextResource(fileName, uri,
                    ResourceCategory.MISC);
            // The factory registers the resource with the document it creates it for.
            context.getBookFactory()
                    .createExternalResource(fileName, ResourceFormat.MANIFEST, location);
        } else {
            // A null string aborts writeMetadata here, after the four metadata properties have
            // already been set.
            throw new CheckedLoggingException(
                    MessageCode.YJ_ADAPTER_UNABLE_TO_CREATE_RES_FILE,
                    "Invalid_OPF_String");
        }

    }
}
