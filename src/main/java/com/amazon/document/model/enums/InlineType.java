package com.amazon.document.model.enums;

/**
 * Defines the two types of inlines - TEXT (text markup entity)  and INLINE_CONTAINER (inline_container markup entity in document model)
 */
public enum InlineType
{
    /**
     * A text markup entity. Used to represent stretches of text with a formatting description (through the style object)
     */
    TEXT,

    /**
     * A inline_container markup entity in document model. Inline containers allow introduction of markup entities (such as images or multiple inline containers)
     * within a line of text.
     */
    INLINE_CONTAINER;
}
