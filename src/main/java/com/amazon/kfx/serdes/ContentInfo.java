/*
 * Mutable holder for a content object's title, language, tags and visibility, each read and
 * written through a plain getter and setter.
 */
package com.amazon.kfx.serdes;

import java.util.List;

/**
 * This class specifies the Content Object related
 * properties
 */
public class ContentInfo {
    private String title;
    private String language;
    private List<String> tags;
    private boolean visible;

    /**
     * Content starts visible, while title, language and tags stay null until set.
     */
    public ContentInfo() {
        visible = true;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Keeps the caller's list reference as given, and getTags hands back that same reference.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
