/*
 * Holds one annotation read from a style stack: a character range, a type fixed at construction,
 * and a link kind chosen by parseRecord. The link target is kept in one of three forms: an index
 * number, URL text, or a parsed WindowCommand. Callers run parseRecord first; the string getters
 * then read what parseLinkRecord kept and return an empty string when linkData is null or is
 * another kind of command. getResourceType turns the parsed kind into the number reported outward,
 * falling back to the constructor type. Flags default to FLAG_DISABLED, so a new annotation is not
 * visible until setFlags clears that bit.
 */
package com.g.a.layout;

import com.app.core.log.Logger2;
import com.norronex.parser.StyleStack;
import com.norronex.parser.TextBuffer;
import com.g.a.e.command.CommandParser;
import com.g.a.e.command.ConditionalIndexSearch;
import com.g.a.e.command.DialAction;
import com.g.a.e.command.FilteredIndexSearch;
import com.g.a.e.command.IndexSearch;
import com.g.a.e.command.WindowCommand;

public class Annotation {
    /**
     * Values for the kind field. parseRecord assigns URL, INDEX_LINK, OEB_LIVEBOOK, INTERNAL,
     * TEXT_LINK, MEDIA, IMAGE, BUY and DETAILS; the constructor sets NONE, and the remaining
     * values are not assigned anywhere in this class.
     */
    static final int KIND_NONE = 0;
    static final int KIND_URL = 1;
    static final int KIND_RESERVED_2 = 2;
    static final int KIND_INDEX_LINK = 3;
    static final int KIND_RESERVED_4 = 4;
    static final int KIND_RESERVED_5 = 5;
    static final int KIND_TITLE = 6;
    static final int KIND_RESERVED_7 = 7;
    static final int KIND_RESERVED_8 = 8;
    static final int KIND_RESERVED_9 = 9;
    static final int KIND_RESERVED_10 = 10;
    static final int KIND_RESERVED_11 = 11;
    static final int KIND_OEB_LIVEBOOK = 12;
    static final int KIND_INTERNAL = 30;
    static final int KIND_TEXT_LINK = 31;
    static final int KIND_MEDIA = 32;
    static final int KIND_IMAGE = 33;
    static final int KIND_BUY = 34;
    static final int KIND_DETAILS = 35;

    /**
     * Bits for the flags field. isVisible tests FLAG_DISABLED and isSelectable tests FLAG_HIDDEN,
     * so flags 0 passes both, flags 2 makes isVisible false and flags 1 makes isSelectable false.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_HIDDEN = 1;
    public static final int FLAG_DISABLED = 2;
    
    /**
     * The character range is -1 to -1 until setStart and setEnd run; shiftStart moves both ends
     * together.
     */
    private int start;
    private int end;
    private final int type;
    private int kind;
    private int linkIndex;
    private String linkUrl;
    private String title;
    private String recordType;
    private WindowCommand linkData;
    private Resource resource;
    private int pageIndex;
    private int flags = Annotation.FLAG_DISABLED;

    public Annotation(int newType) {
        start = -1;
        end = -1;
        kind = Annotation.KIND_NONE;
        linkIndex = -1;
        linkUrl = null;
        title = null;
        recordType = null;
        linkData = null;
        type = newType;
        resource = null;
        pageIndex = -1;
        flags = Annotation.FLAG_DISABLED;
    }

    public void setFlags(int newFlags) {
        flags = newFlags;
    }
    
    public int getFlags() {
        return flags;
    }

    public boolean isVisible() {
        return (flags & Annotation.FLAG_DISABLED) != Annotation.FLAG_DISABLED;
    }

    public boolean isSelectable() {
        return (flags & Annotation.FLAG_HIDDEN) != Annotation.FLAG_HIDDEN;
    }
    
    /**
     * Link parsing runs first. A BUY or DETAILS record type then overrides whatever kind it set
     * and forces a true result, so a record with both a URL and type BUY ends up as KIND_BUY.
     * recordType is stored even when it matches neither.
     */
    public boolean parseRecord(StyleStack styleStack) {
        boolean retVal = parseLinkRecord(styleStack);

        recordType = styleStack.lookupText((short) 92);
        if ("BUY".equalsIgnoreCase(recordType)) {
            kind = Annotation.KIND_BUY;
            retVal = true;
        } else if ("DETAILS".equalsIgnoreCase(recordType)) {
            kind = Annotation.KIND_DETAILS;
            retVal = true;
        }

        return retVal;
    }

    /**
     * Tries three sources in a fixed order and stops at the first that yields a kind: index value
     * 59, then URL text 97, then command text 117. A URL that matches no prefix stays in linkUrl
     * but falls through to the command check.
     */
    private boolean parseLinkRecord(StyleStack styleStack) {

        if ((linkIndex = styleStack.lookupValue((short) 59)) != -1) {

            kind = Annotation.KIND_INDEX_LINK;
            return true;
        }

        if ((linkUrl = styleStack.lookupText((short) 97)) != null) {
            // The prefix tests ignore case, and "http" also matches "https". The length check
            // keeps charAt(0) from throwing on an empty string.
            String check = linkUrl.toLowerCase();
            if (check.startsWith("http")) {
                kind = Annotation.KIND_URL;
                return true;
            } else if (check.length() > 0 && check.charAt(0) == '$') {
                kind = Annotation.KIND_INTERNAL;
                return true;
            } else if (check.startsWith("oeb:livebook")) {
                kind = Annotation.KIND_OEB_LIVEBOOK;
                return true;
            }
        }

        String link = styleStack.lookupText((short) 117);
        if (link != null) {
            CommandParser parsesActionStr = new CommandParser(link);

            linkData = parsesActionStr.getCommand();
            if (linkData == null) {
                // If the command cannot be parsed, kind stays unchanged and linkData stays null.
                return false;
            }

            if (linkData.isIndexSearch() || linkData.isFilteredIndexSearch()
                    || linkData.isConditionalIndexSearch()) {
                kind = Annotation.KIND_TEXT_LINK;
                return true;
            } else if (linkData.isDial()) {
                kind = Annotation.KIND_MEDIA;
                return true;
            } else if (linkData.isHistoryBack()) {
                kind = Annotation.KIND_IMAGE;
                return true;
            }
            // Any other kind of command is dropped, so the string getters return empty strings
            // instead of casting it.
            linkData = null;
        }

        return false;
    }

    public void setTitle(String newTitle) {
        title = newTitle;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    void setStart(int newStart) {
        start = newStart;
    }

    void setEnd(int newEnd) {
        end = newEnd;
    }

    /**
     * Moves the range and keeps its length. For start 10 and end 15, shiftStart(40) gives end 15 -
     * 10 + 40 = 45 and start 40.
     */
    void shiftStart(int newStart) {
        end -= start;
        end += newStart;
        start = newStart;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Replaces a missing index with 0 and stores that value, so an annotation without key 59
     * reports link 0.
     */
    public int getLinkIndex() {
        Logger2.logIf(Logger2.LEVEL_ERROR, type != KIND_NONE, "ERROR privAAType != LINK");
        
        if (linkIndex < 0) {
            linkIndex = 0;
        }
        return linkIndex;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        Logger2.logIf(Logger2.LEVEL_ERROR, type != KIND_TITLE, "ERROR privAAType != TITLE");
        return title;
    }

    /**
     * Returns the dial number only for dial commands. Every other case returns the empty string,
     * including annotations whose command was discarded.
     */
    public String getJumpTarget() {
        String val = "";
        if (linkData != null && linkData.isDial()) {
            val = ((DialAction) linkData).getNumber();
        }
        return val;
    }

    /**
     * The cast covers all three search kinds, so each one must be assignable to IndexSearch or the
     * cast throws ClassCastException.
     */
    public String getNoteText() {
        String val = "";
        if (linkData != null
                && (linkData.isIndexSearch() || linkData.isFilteredIndexSearch() || linkData
                        .isConditionalIndexSearch())) {
            val = ((IndexSearch) linkData).getName();
        }
        return val;
    }

    public String getMediaPath() {
        String val = "";
        // Conditional searches are read through the FilteredIndexSearch cast, so they also carry a
        // filter.
        if (linkData != null && (linkData.isFilteredIndexSearch() || linkData.isConditionalIndexSearch())) {
            val = ((FilteredIndexSearch) linkData).getFilter();
        }
        return val;
    }

    public String getImagePath() {
        String val = "";
        if (linkData != null && linkData.isConditionalIndexSearch()) {
            val = ((ConditionalIndexSearch) linkData).getTarget();
        }
        return val;
    }
    
    public String getBookmarkName() {
        String val = "";
        if (linkData != null && (linkData.isIndexSearch() || 
                linkData.isFilteredIndexSearch() ||
                linkData.isConditionalIndexSearch())) {
            val = ((IndexSearch) linkData).getValue();
        }
        return val;
    }
    
    public String getPartTitle() {
        String val = "";
        if (linkData != null && linkData.isFilteredIndexSearch()) {
            val = ((FilteredIndexSearch) linkData).getFilterValue();
        }
        return val;
    }

    /**
     * Parses the number from linkUrl, which is set only when style key 97 was present.
     */
    public int getLinkPageNumber() {
        return new TextBuffer(linkUrl).parseInt(1);
    }

    int getRawType() {
        return type;
    }

    // maps the parsed link kind to the annotation type reported to callers
    int getResourceType() {
        switch (kind) {
        case KIND_URL:
            return 1;
        case KIND_OEB_LIVEBOOK:
            return 2;
        case KIND_INTERNAL:
            return 3;
        case KIND_TEXT_LINK:
            return 4;
        case KIND_MEDIA:
            return 7;
        case KIND_IMAGE:
            return 8;
        case KIND_BUY:           
            return 11;
        case KIND_DETAILS:           
            return 13;          
        // Kinds with no case here, including KIND_NONE and KIND_INDEX_LINK, return the
        // constructor's type unchanged; an index link built with type 5 reports 5.
        default:
            return type;
        }
    }

    String getRecordType() {
        return recordType;
    }

}
