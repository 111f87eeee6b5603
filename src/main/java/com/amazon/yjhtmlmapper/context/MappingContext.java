/*
 * Bundles the three objects a mapping step reads: the layout settings, the style information and a
 * LanguageResolver, kept in the field named mappingCache. The no-argument and orientation
 * constructors create fresh defaults for all three. The full constructor and the setters store
 * whatever references they are given, null included, so code sharing one MappingContext sees each
 * replacement.
 */
package com.amazon.yjhtmlmapper.context;

import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.yj.language.LanguageResolver;

public class MappingContext
{
    private ContextSettings layoutSettings;

    private StyleInfo styleInfo;

    private LanguageResolver mappingCache;

    public MappingContext()
    {
        // Each context made this way gets its own ContextSettings, StyleInfo and LanguageResolver,
        // so nothing is shared between two contexts built like this.
        this(new ContextSettings(), new StyleInfo(), new LanguageResolver());
    }

    public MappingContext(Direction direction, WritingMode writingMode, WritingMode lineWritingMode)
    {
        this(new ContextSettings(direction, writingMode, lineWritingMode), new StyleInfo(), new LanguageResolver());
    }

    /**
     * References are stored as passed, with no null checks and no copies, so later changes to
     * these objects show through this context.
     */
    public MappingContext(ContextSettings layoutSettings, StyleInfo styleInfo, LanguageResolver languageResolver)
    {
        this.layoutSettings = layoutSettings;
        this.styleInfo = styleInfo;
        this.mappingCache = languageResolver;
    }

    public void setLayoutSettings(ContextSettings layoutSettings) { this.layoutSettings = layoutSettings; }

    public ContextSettings getLayoutSettings() { return layoutSettings; }

    public void setStyleInfo(StyleInfo info) { this.styleInfo = info;  }

    public StyleInfo getStyleInfo() { return this.styleInfo; }
    
    public void setMappingCache(LanguageResolver languageResolver) { this.mappingCache = languageResolver; }
    
    public LanguageResolver getMappingCache() { return this.mappingCache; }
}
