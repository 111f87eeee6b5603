package com.amazon.document.model.enums;

/**
 * Defines the different types of elements that can show up in the model and the document location maps
 */
public enum ElementType2
{
    /**
     * A box can have contents other than markup entities (including other boxes)
     */
    BOX,

    /**
     * A text element
     */
    TEXT,

    /**
     * list markup entity
     */
    LIST,

    /**
     * list item markup entity
     */
    LIST_ITEM,

    /**
     * image markup entity
     */
    IMAGE,

    /**
     * video markup entity
     */
    VIDEO,

    /**
     * zoomTarget markup entity
     */
    ZOOM_TARGET,

    /**
     * hr markup entity
     */
    HR,

    /**
     * Storyline markup entity
     */
    STORYLINE,

    /**
     * a table markup entity in document model
     */
    TABLE,

    /**
     * a tableRow markup entity in document model
     */
    TABLE_ROW,

    /**
     * a table description entity in document model
     */
    TABLE_CAPTION,

    /**
     * a table header entity in document model
     */
    TABLE_HEADER,

    /**
     * a table body entity in document model
     */
    TABLE_BODY,

    /**
     * a table footer entity in document model
     */
    TABLE_FOOTER,
    
    /**
     * Layered drawing
     */
    KVG,
    
    /**
     * shape entity within KVG
     */
    KVGShape,

    /**
     * audio markup entity
     */
    AUDIO;
}
