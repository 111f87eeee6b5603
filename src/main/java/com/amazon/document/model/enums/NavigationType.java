package com.amazon.document.model.enums;

/**
 * Defines the different kinds of Navigation structures that can show up in the model
 */
public enum NavigationType {
    /**
     * Table of Contents
     */
    TOC,

    /**
     * Page List
     */
    PAGE_LIST,

    /**
     * Landmarks
     */
    LANDMARKS,

    /**
     * Thumbnails
     */
    THUMBNAILS,

    /**
     * Scrubbers
     */
    SCRUBBERS,

    /**
     * Heading navigation
     */
    HEADINGS

}
