package com.amazon.document.spi;

import java.util.Collection;
import java.util.Map;

/**
 * This interface defines the Converter which operates on a certain file
 * type. Each converter is responsible to detect a relevant type of template
 * in the source document and replacing the placeholders with appropriate
 * values.
 *
 */
public interface DocumentConverter {
    /**
     * Returns true if the document has placeholders, false otherwise.
     *
     * @return A boolean flag to indicate whether the source document has
     * placeholders or not.
     */
    public boolean hasPlaceholders(Collection<String> placeholders) throws Exception;
    
    /**
     * Returns the base name of the source document.
     *
     * @return The base name of the source document.
     */
    public String getBaseName() throws Exception;
    
    /**
     * Returns true if the document has a valid template, false otherwise.
     *
     * @return A boolean flag to indicate whether the source document has a
     * known template or not.
     */
    public boolean isValidTemplate() throws Exception;
    
    /**
     * Fills the placeholders that are found in the document with the
     * appropriate text.
     *
     * @return The location of the filled document.
     */
    public String fillPlaceholders(Collection<String> placeholders) throws Exception;
    
    /**
     * Returns per-placeholder replacement counts keyed by style name; each array holds one
     * element, the number of paragraphs changed so far.
     */
    public Map<String, int[]> getReplacementCounts();

}
