package com.amazon.E.resource;

import com.amazon.entity.loading.resources.ResourceRoot;
import com.amazon.ion.IonSystem;
import com.amazon.ion.SymbolTable;
import com.amazon.ion.IonReader;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * <p>
 * Loads and parses tables from classpath resources.
 * </p>
 */
public class ResourceReader {
    /** System used to create readers and parse tables */
    private final IonSystem parser;
    
    /**
     * Constructs an instance of this loader which uses the provided parser.
     * 
     * @param parser system used to read and parse the resources
     */
    public ResourceReader(final IonSystem parser) {
        this.parser = parser;
    }

    /**
     * Loads and parses a resource, resolved through {@link ResourceRoot}.
     * 
     * @param resource absolute path or classpath-resolvable resource name.
     * 
     * @return parsed table
     */
    public SymbolTable loadResource(final String resource) {
        // Resolved relative to the ResourceRoot class, so a name without a leading slash is looked
        // up in that class's package; a missing resource yields a null stream here.
        final InputStream in = ResourceRoot.class.getResourceAsStream(resource);
        try {
            return read(in);
        } finally {
            // Closes the stream even when parsing throws; closeQuietly ignores a null stream and
            // swallows close errors.
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Loads and parses a table from an input {@link InputStream}.
     * 
     * @param in stream to read from
     * 
     * @return parsed table
     */
    public SymbolTable read(final InputStream in) {
    	    IonReader reader = null;
	    try {
	        reader = parser.b(in);
	        return parser.a(reader);
	    } finally {
	        // Reader stays null if b() throws, and closeQuietly tolerates that, so the original
	        // exception propagates unchanged.
	        IOUtils.closeQuietly(reader);
	    }
    }
}
