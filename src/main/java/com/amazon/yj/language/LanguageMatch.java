/*
 * Holds the result of a language lookup: the matched ContentFeatureVersion and the language
 * string. Both are null after the no-argument constructor, and the resolver leaves the version
 * null when nothing matches.
 */
package com.amazon.yj.language;

import com.amazon.yj.reflow.ContentFeatureVersion;

/**
 * A language resolve result class.
 */
public class LanguageMatch
{
    private ContentFeatureVersion version = null;
    private String language = null;
    
    LanguageMatch() {}
    
    LanguageMatch(ContentFeatureVersion v, String l) {
        this.version = v;
        this.language = l;
    }
    
    public ContentFeatureVersion getVersion() {
        return version;
    }
    
    public String getLanguage() {
        return language;
    }
    
    public void setVersion(ContentFeatureVersion version) {
        this.version = version;
    }
    
    public void setLanguage(String language) {
        this.language = language;
    }
}
