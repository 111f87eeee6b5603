/*
 * Mirrors selected keys of the document model's PropertyKey enum, copying each one's namespace and
 * property name when the enum initialises.
 */
package com.amazon.kcfpositionmapcreator.model;

public enum PropertyKey {
    AMZN_SRC_ID(com.amazon.document.model.enums.PropertyKey.SOURCE_AMZN_SRC_ID),
    OFFSET_MAP(com.amazon.document.model.enums.PropertyKey.SOURCE_OFFSET_MAP),
    OFFSET(com.amazon.document.model.enums.PropertyKey.SOURCE_OFFSET),
    MODIFIED_CONTENT_INFO(com.amazon.document.model.enums.PropertyKey.MODIFIED_CONTENT_INFO),
    ADDED_CONTENT(com.amazon.document.model.enums.PropertyKey.ADDED_CONTENT),
    REMOVED_CONTENT(com.amazon.document.model.enums.PropertyKey.REMOVED_CONTENT),
    MODIFIED_CONTENT_TYPE(com.amazon.document.model.enums.PropertyKey.MODIFIED_CONTENT_TYPE),
    MODIFIED_CONTENT_SUBTYPE(com.amazon.document.model.enums.PropertyKey.MODIFIED_CONTENT_SUBTYPE),
    MODIFIED_CONTENT_OFFSET(com.amazon.document.model.enums.PropertyKey.MODIFIED_CONTENT_OFFSET),
    MODIFIED_CONTENT_LENGTH(com.amazon.document.model.enums.PropertyKey.MODIFIED_CONTENT_LENGTH),
    MODIFIED_CONTENT(com.amazon.document.model.enums.PropertyKey.MODIFIED_CONTENT);

    /**
     * May be null; NamespacedPropertyKeys keeps only the constants where it is not.
     */
    private final String m_namespace;
    private final String m_name;

    public String getName() {
        return m_name;
    }

    public String getNamespace() {
        return m_namespace;
    }

    PropertyKey(String namespace, String name) {
        m_namespace = namespace;
        m_name = name;
    }

    PropertyKey(String name) {
        m_namespace = null;
        m_name = name;
    }

    /**
     * Every declared constant uses this constructor, so namespace and name come from the document
     * model key once, at enum initialisation.
     */
    PropertyKey(com.amazon.document.model.enums.PropertyKey senmanticMaps) {
        m_namespace = senmanticMaps.getNamespace();
        m_name = senmanticMaps.getPropertyName();
    }
}
