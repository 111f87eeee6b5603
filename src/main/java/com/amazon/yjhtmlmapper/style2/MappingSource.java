package com.amazon.yjhtmlmapper.style2;

import com.amazon.style2.Triple;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.errors.MappingException2;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;

import java.io.IOException;
import java.util.List;

/**
 * This class is for creating instances of MappingSources. Usage:
 * MappingSource source = MappingSource.create(); List<Triple<HtmlStyleInfo, StyleMapping, ElementStyle>> mappings =
 * source.readMappings();
 */
public abstract class MappingSource {
    /**
     * This method returns the mapping source. This is the single point of definition for specifying the mapping source.
     * @return A mapping source.
     * @throws IOException
     * @throws MappingException2
     */
    public static MappingSource create() throws IOException, MappingException2 {
        // Every caller gets a new reader; changing the source means changing only this line.
        return new IonStyleMapReader();
    }

    /**
     * @return A List of triples containing all the mappings from the source definitions
     * @throws MappingException
     * @throws IOException
     */
    public abstract List<Triple<HtmlStyleInfo, StyleMapping, ElementStyle>> readMappings() throws MappingException, IOException;
}
