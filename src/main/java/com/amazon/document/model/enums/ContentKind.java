package com.amazon.document.model.enums;

/**
 * Defines the different kinds of content that can show up as a node in the Document Bindings
 */
public enum ContentKind {

    /**
     * Indicates that the node represents a markup entity
     */
    CONTENT,

    /**
     * Indicates that the node represents a list of markup entities
     */
    CONTENT_LIST,

    /**
     * Indicates that the node represents a storyline
     */
    STORYLINE,

    /**
     * Indicates that the node represents a storyline param
     */
    STORYLINE_PARAM,

    /**
     * Indicates that the node represents a document component
     */
    COMPONENT,

    /**
     * Empty node. This is just a place holder.
     */
    EMPTY;
}
