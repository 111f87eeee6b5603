/*
 * Splits a colon-separated name into a namespace and a local name, lower-casing both; the
 * constructor parses at once and the getters return the parts.
 */
package com.amazon.epub.packaging;

import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;

import java.util.Locale;

import org.apache.commons.lang3.Validate;

/**
 * This class parses a string for namespace and local name parts
 */
public class QualifiedName {

    /**
     * Parts default to empty, so a missing part reads as "" rather than null.
     */
    private String input = "";
    private String localName = "";
    private String namespace = "";

    public QualifiedName(String input) throws CheckedLoggingException {
        org.apache.commons.lang3.Validate.notNull(input);

        this.input = input;

        this.parse();
    }

    public void parse() throws CheckedLoggingException {

        String text = this.input.toLowerCase(Locale.ENGLISH);
        // split drops trailing empty strings, so "ns:" gives one part and needs the endsWith check
        // below to land in namespace.
        String[] parts = text.split(":");
        if (parts.length == 1) {
            if (text.endsWith(":")) {
                this.namespace = parts[0];
            } else {
                this.localName = parts[0];
            }
        } else if (parts.length == 2) {
            // A leading colon, as in ":b", gives namespace "" and local name "b".
            this.namespace = parts[0];
            this.localName = parts[1];
        } else {
            // Three or more parts, as in "a:b:c", throw; so does a lone ":", which splits to zero
            // parts.
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_ATTRIBUTE_SYNTAX_INVALID,
                input);
        }
    }

    public String getLocalName() {
        return this.localName;
    }

    public String getNamespace(){
        return this.namespace;
    }
}
