/*
 * A mutable manifest item whose id, href, media type and absolute path start null and are set by
 * callers, with properties kept as an ordered list of tokens. The absolute path is stored as given
 * and normalized only when read.
 */
package com.amazon.converter.epub.book.manifest.impl;

import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.publishing.epub.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemImpl implements Item {
    private String mediaType = null;
    private String id = null;
    private String href = null;
    private String absolutePath = null;
    /**
     * Returned as the live list by getProperties, so changes callers make to that list alter this
     * item.
     */
    private final List<String> properties = new ArrayList<>();

    public ItemImpl() {
    }

    @Override
    public String getMediaType() {
        return this.mediaType;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getHref() {
        return this.href;
    }

    @Override
    public String getAbsolutePath() {
        // Normalized on each call, so a lookup by ABSOLUTE_PATH compares the normalized form.
        return PathUtils.normalizePath(this.absolutePath);
    }

    @Override
    public List<String> getProperties() {
        return this.properties;
    }

    @Override
    public String getPropertiesString() {
        // Joins tokens with single spaces: [nav, svg] gives "nav svg", and an empty list gives an
        // empty string.
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < this.properties.size(); ++i) {
            if (i > 0) {
                sb.append(" ");
            }

            sb.append(this.properties.get(i));
        }

        return sb.toString();
    }

    @Override
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setHref(String href) {
        this.href = href;
    }

    @Override
    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    @Override
    public void addProperty(String property) {
        this.properties.add(property);
    }

    @Override
    public void addProperties(String propertiesString) {
        // Splitting on a single space keeps empty tokens from runs of spaces, so "nav  svg" adds
        // nav, an empty token and svg, and a blank string adds one empty token. New tokens are
        // appended after any already present.
        String[] props = propertiesString.trim().split(" ");

        for (String prop : props) {
            this.properties.add(prop);
        }
    }
}
