package com.amazon.epub.content;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.Validate;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.q.a.model.ContentType;
import com.amazon.epub.layout.FileLayout;
import com.amazon.conversion.errors.MessageCode;

/**
 * Metadata file.
 * 
 * 
 */
public class MetadataFile extends FileResource {
    /**
     * Extension for a metadata file.
     */
    private static final String XML_EXT = "xml";

    /**
     * KV map that represents properties in the metadata file.
     */
    private final Map<String, String> properties;

    /**
     * Constructor
     * 
     * @param fileName
     *            - The name of the file in the content container
     * @param relativePath
     *            - The path to the directory that will contain this File
     * @param baseDirectory
     *            - The base directory
     */
    public MetadataFile(String fileName, String relativePath, String baseDirectory) {
        super(fileName, relativePath, baseDirectory);
        properties = new HashMap<String, String>();
    }

    /**
     * Add a property, if the property exist in the map, overwrite it with the new value.
     * 
     * @param key
     *            Property key
     * @param value
     *            Property value
     */
    public void putProperty(String key, String value) {
        // Blank keys and values are rejected, so the map never holds empty entries. A repeated key
        // replaces the earlier value.
        Validate.notBlank(key, "key should not be null");
        Validate.notBlank(value, "value should not be null");
        properties.put(key, value);
    }

    /**
     * Writes the properties out as an XML metadata file.
     * @throws ProcessingException 
     */
    @Override
    public void write() throws ProcessingException {
        // The entries are copied into a Properties object so storeToXML can serialise them.
        Properties outputProperties = new Properties();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            outputProperties.setProperty(property.getKey(), property.getValue());
        }

        // An empty map throws IllegalArgumentException before the output file is opened, so no
        // empty file is ever written.
        Validate.isTrue(outputProperties.size() > 0, "Nothing to write in Metadata file.");
        
        try (final OutputStream metadataOutputStream = new FileOutputStream(getAbsolutePath());) {
            // A null comment means no comment element is written. storeToXML encodes the output as
            // UTF-8.
            outputProperties.storeToXML(metadataOutputStream, null);
        } catch (IOException e) {
			throw new ProcessingException(MessageCode.YJEPUBEDITINGSDK_EPUB_2_YJ_MAPPING_FILE_WRITE_FAILURE, e, getAbsolutePath());
		}
    }

    /**
     * Get the enum of the file type.
     * 
     * @return enum of the file type.
     */
    @Override
    public ContentType getResourceType() {
        // The file reports the mapping content type and uses the "misc" folder with the "mapping"
        // prefix.
        return ContentType.EPUB_2_YJ_Mapping;
    }

    /**
     * This returns The correct pattern of the filename, what we write to the container
     * 
     * @return The filename prefix string
     */
    @Override
    protected String getFilePrefix() {
        return FileLayout.EPUB_2_YJ_MAPPING.getFilePrefix();
    }

    /**
     * This returns the correct directory for this resource
     * 
     * @return The directory name
     */
    @Override
    protected String getFolderName() {
        return FileLayout.EPUB_2_YJ_MAPPING.getFolderName();
    }

    /**
     * This returns the correct extension for this resource
     */
    @Override
    public String getExtension() {
        return XML_EXT;
    }

}
