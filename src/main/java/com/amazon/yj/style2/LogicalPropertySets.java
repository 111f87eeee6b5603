/*
 * Holds fixed, read-only groups of logical properties for membership tests, with larger groups
 * built as unions of smaller ones declared earlier in the class.
 */
package com.amazon.yj.style2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Grouping different categories of {@link LogicalProperty}.
 *
 */
public final class LogicalPropertySets {
    /**
     * Each set is wrapped as unmodifiable, so add or remove calls on these constants throw
     * UnsupportedOperationException.
     */
    public static final Set<LogicalProperty> MARGIN_BLOCK = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            LogicalProperty.MARGIN_BLOCK_START, LogicalProperty.MARGIN_BLOCK_END)));

    public static final Set<LogicalProperty> MARGIN_INLINE = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            LogicalProperty.MARGIN_INLINE_START, LogicalProperty.MARGIN_INLINE_END)));
    
    public static final Set<LogicalProperty> PADDING_INLINE = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            LogicalProperty.PADDING_INLINE_START, LogicalProperty.PADDING_INLINE_END)));    

    public static final Set<LogicalProperty> PADDING_BLOCK = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            LogicalProperty.PADDING_BLOCK_START, LogicalProperty.PADDING_BLOCK_END)));

    /**
     * Static fields initialise in textual order, so MARGIN_INLINE and PADDING_INLINE must stay
     * above this line; if they were moved below, addAll would receive null and throw during class
     * loading. The result has four members.
     */
    public static final Set<LogicalProperty> INLINE_SPACING = Collections.unmodifiableSet(new HashSet<LogicalProperty>() {{
        addAll(MARGIN_INLINE);
        addAll(PADDING_INLINE);        
    }});
    
    public static final Set<LogicalProperty> BLOCK_SPACING = Collections.unmodifiableSet(new HashSet<LogicalProperty>() {{
        addAll(MARGIN_BLOCK);
        addAll(PADDING_BLOCK);        
    }}); 
    
    /**
     * The double-brace form builds an anonymous HashSet subclass, which then behaves like a plain
     * HashSet for membership.
     */
    public static final Set<LogicalProperty> BORDER_WEIGHT_INLINE = Collections.unmodifiableSet(new HashSet<LogicalProperty>() {{
        add(LogicalProperty.BORDER_WEIGHT_INLINE_START);
        add(LogicalProperty.BORDER_WEIGHT_INLINE_END);
    }});
    
    public static final Set<LogicalProperty> BORDER_WEIGHT_BLOCK = Collections.unmodifiableSet(new HashSet<LogicalProperty>() {{
        add(LogicalProperty.BORDER_WEIGHT_BLOCK_START);
        add(LogicalProperty.BORDER_WEIGHT_BLOCK_END);
    }});
    
    public static final Set<LogicalProperty> BORDER_STYLE_INLINE = Collections.unmodifiableSet(new HashSet<LogicalProperty>() {{
        add(LogicalProperty.BORDER_STYLE_INLINE_START);
        add(LogicalProperty.BORDER_STYLE_INLINE_END);
    }});

    /**
     * Union of the inline spacing set and the inline border styles, six members in all: the inline
     * start and end of margin, padding and border style.
     */
    public static final Set<LogicalProperty> INLINE_BOX_PROPERTIES = Collections.unmodifiableSet(new HashSet<LogicalProperty>() {{
        addAll(INLINE_SPACING);
        addAll(BORDER_STYLE_INLINE);
    }});
}
