/*
 * Shared thresholds, note placements, container kinds and pattern types that the footnote
 * detection, grouping and end-note cleaning code read; the private constructor keeps the class
 * from being instantiated.
 */
package com.amazon.yj.footnote.constants;

import java.util.Arrays;
import java.util.List;

/**
 * Constants used in the footnote module.
 */
@SuppressWarnings("javadoc")
public final class FootnoteConstants {
    public static final double LOW_THRESHOLD = 0.2;
    public static final double HIGH_THRESHOLD = 0.8;
    public static final char OBJECT_REPLACEMENT_CHAR = '\uFFFC';

    public static enum NoteType {
        END_NOTE, CHAPTER_NOTE, FOOT_NOTE, SIDE_NOTE;
    }
    
    public static enum ContainerType {
        NOTE_CONTAINER, TXT_CONTAINER, SEC_CONTAINER, CONTENT_LIST,
        BOX_CONTAINER, VISUALLY_IMPACTING_NON_TXT_CONTAINER, NONE;
    }
    
    public static enum PatternType {
        EPUB3_SEMANTICS,
        ASPOSE_PATTERN,
        SUPERSCRIPT_WITH_HYPERLINK,
        CYCLIC_LINK,
        SUPERSCRIPT_WITH_NO_LINKS;
    }
    
    /**
     * Four groups: the hyperlinked-superscript and cyclic-link patterns share one group, and every
     * other pattern stands alone.
     */
    public static final List<List<PatternType>> PATTERN_GROUPS = 
            Arrays.asList(Arrays.asList(PatternType.EPUB3_SEMANTICS), 
                          Arrays.asList(PatternType.ASPOSE_PATTERN),
                          Arrays.asList(PatternType.SUPERSCRIPT_WITH_HYPERLINK, 
                                        PatternType.CYCLIC_LINK),
                          Arrays.asList(PatternType.SUPERSCRIPT_WITH_NO_LINKS));
    /**
     * In NoteGrouper, text gathered after a note is attached only while the running length stays
     * below this.
     */
    public static final int MAX_CHAPTER_LENGTH = 1000;   
    /**
     * A group at index i is weighed for end-note conversion only when i exceeds this share of the
     * group count, e.g. 10 groups gives indices 6 to 9.
     */
    public static final double MIDPOINT_RATIO = 0.5;
    public static final int MAX_GROUP_LENGTH = 100;
    public static final int MAX_GROUP_INDEX = 5;

    // Semantic type values
    public static final String NOTEREF_TYPE = "noteref";
    public static final String FOOTNOTE_TYPE = "footnote";
            
    
    private FootnoteConstants(){};
    
  
}
