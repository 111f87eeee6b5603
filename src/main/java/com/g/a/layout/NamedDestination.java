/*
 * A named jump target, such as the start or the table of contents, with a title, a nesting level,
 * an optional IndexHeader target, and a page number that can be set later.
 */
package com.g.a.layout;

public class NamedDestination {
    static final byte TYPE_START = 0x0;

    static final byte TYPE_TOC = 0x2;

    public static final String START_NAME = "start";

    public static final String TOC_NAME = "toc";

    private final String title;

    private final String name;

    private final byte level;

    /**
     * 0 until setPageNumber is called, since the constructor leaves it unset.
     */
    private int pageNumber;

    private final IndexHeader target;

    NamedDestination(String name, String title, byte level, IndexHeader header ) {
        this.title = title;
        this.name = name;
        this.level = level;
        this.target = header;
    }

    byte getLevel() {
        return( level );
    }

    int getPageNumber() {
        return( pageNumber );
    }

    void setPageNumber( int value ) {
        pageNumber = value;
    }

    IndexHeader getTarget() {
        return( target );
    }

    public String getTitle() {
        return( title );
    }

    public String getName() {
        return( name );
    }

    /**
     * False when the destination was built with a null header.
     */
    public boolean hasTarget() {
        return( target != null );
    }
}
