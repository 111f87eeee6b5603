package com.amazon.document.model.enums;

/**
 * Describes the set of metadata types
 */
public enum MetadataType {
    /**
     * Used to represent capability information
     */
    CAPABILITY( "kindle_capability_metadata" ),
    /**
     * Used to represent ebook information
     */
    EBOOK( "kindle_ebook_metadata" ),
    /**
     * Used to represent audit information
     */
    AUDIT( "kindle_audit_metadata" ),
    /**
     * Used to represent title information
     */
    TITLE( "kindle_title_metadata" );

    /**
     * The stored string differs from the constant name, so code needing the external form calls
     * getValue rather than name.
     */
    private final String m_metadata;

    /**
     * Each constant is built with its fixed string once, when the enum class loads.
     */
    private MetadataType(final String aMetadata) {
        m_metadata = aMetadata;
    }

    /**
     * Gets internal string format corresponding to the MetadataType
     */
    public String getValue () {
        return m_metadata;
    };

}
