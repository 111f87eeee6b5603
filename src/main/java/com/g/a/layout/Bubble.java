package com.g.a.layout;

/**
 * The status that a search or paging thread shows: the book, the page of the current position and
 * the page count, the position reached, the progress in percent, the total, and a message.
 */
public class Bubble {
    public final String fileName;
    public final int page;
    public final int pageCount;
    public final int position;
    public final int percent;
    public final int total;
    public final String message;

    /**
     * Every field is final, so a changed status needs a new Bubble rather than an update in place.
     */
    public Bubble(String fileName, int page, int pageCount, int position, int percent, int total, String message) {
        this.fileName = fileName;
        this.page = page;
        this.pageCount = pageCount;
        this.position = position;
        this.percent = percent;
        this.total = total;
        this.message = message;
    }
}
