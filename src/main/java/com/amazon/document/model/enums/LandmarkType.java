package com.amazon.document.model.enums;

/**
 * Defines the different types of landmarks that can show up in the model and the document location maps
 */
public enum LandmarkType {
    /**
     * Start Reading Location.
     */
    SRL,

    /**
     * Cover Page.
     */
    COVER_PAGE,

    /**
     * Title page.
     */
    TITLE_PAGE,

    /**
     * Acknowledgements
     */
    ACKNOWLEDGEMENTS,

    /**
     * Preface
     */
    PREFACE,

    /**
     * List of illustrations.
     */
    LOI,

    /**
     * List of tables.
     */
    LOT,

    /**
     * Bibliography
     */
    BIBLIOGRAPHY,

    /**
     * Index page.
     */
    INDEX,

    /**
     * Glossary page.
     */
    GLOSSARY,

    /**
     * Front Matter.
     */
    FRONT_MATTER,

    /**
     * Body Matter.
     */
    BODY_MATTER,

    /**
     * Back Matter.
     */
    BACK_MATTER,

    /**
     * Ending Reading Location.
     */
    ERL,

    /**
     * Table of Contents.
     */
    TOC,

    /**
     * H1 Heading.
     */
    H1,

    /**
     * H2 Heading.
     */
    H2,

    /**
     * H3 Heading.
     */
    H3,

    /**
     * H4 Heading.
     */
    H4,

    /**
     * H5 Heading.
     */
    H5,

    /**
     * H6 Heading.
     */
    H6;
}
