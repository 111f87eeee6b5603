/*
 * Describes a named resource held outside the document: a format, an optional description, an
 * absolute path, a mime type, a property map and a list of child resources. The short constructor
 * copies the description into the path. As a result, its path check also rejects a null
 * description. The mime type starts as null until setMime is called, and the reported type is
 * always external. Properties are held by reference and returned as given. Children are added one
 * at a time and exposed read-only.
 */
package com.amazon.content.resource;

import annotation.NonNull;

import com.amazon.book.model.NamedItemBase;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.document.model.enums.ResourceType;
import com.amazon.document.model.value.PropertyMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Concrete implementation of Resource for external resources.<br/>
 * The mime type starts out as null.
 */
public final class ExternalResource extends NamedItemBase implements Resource {

    private String mime;
    private String description;
    private String absolutePath;
    private ResourceFormat format;
    private final PropertyMap properties;
    /**
     * Children keep the order in which they were added, and duplicates are kept.
     */
    private List<Resource> children;

    /**
     * Constructor<br/>
     * Uses the description as the absolute path as well.
     */
    public ExternalResource(final PropertyMap aProperties, String aName, final ResourceFormat aFormat, final String aDescription) {
        // Passing aDescription twice makes it both the description and the path; a null
        // description therefore fails the path check with the aAbsolutePath message.
        this(aProperties, aName, aFormat, aDescription, aDescription);
    }

    /**
     * aName goes to the base class unchecked, and aDescription may be null, unlike aProperties,
     * aFormat and aAbsolutePath.
     */
    public ExternalResource(final @NonNull PropertyMap aProperties, String aName, final @NonNull ResourceFormat aFormat, final String aDescription, final @NonNull String aAbsolutePath) {
        super(aName);
        if (aProperties == null) {
            throw new NullPointerException("aProperties is marked non-null but is null");
        }
        if (aFormat == null) {
            throw new NullPointerException("aFormat is marked non-null but is null");
        }
        if (aAbsolutePath == null) {
            throw new NullPointerException("aAbsolutePath is marked non-null but is null");
        }
        format = aFormat;
        description = aDescription;
        absolutePath = aAbsolutePath;
        // Mime stays null until setMime is called, so callers of getMime must handle null.
        mime = null;
        // The caller's map is stored directly, so later changes made through either reference show
        // up in getProperties.
        properties = aProperties;
        children = new ArrayList<Resource>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMime() {
        return mime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMime(final @NonNull String aMime) {
        if (aMime == null) {
            throw new NullPointerException("aMime is marked non-null but is null");
        }
        mime = aMime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResourceFormat getFormat() {
        return format;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFormat(final @NonNull ResourceFormat aFormat) {
        if (aFormat == null) {
            throw new NullPointerException("aFormat is marked non-null but is null");
        }
        format = aFormat;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDescription(final String aDescription) {
        // Unlike the other setters, this one accepts null and so can clear the description.
        description = aDescription;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAbsolutePath() {
        return absolutePath;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAbsolutePath(final @NonNull String aAbsolutePath) {
        if (aAbsolutePath == null) {
            throw new NullPointerException("aAbsolutePath is marked non-null but is null");
        }

        // Replaces the path independently of the description, even when both started from the same
        // value.
        absolutePath = aAbsolutePath;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PropertyMap getProperties() {
        return properties;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResourceType getType() {
        // Fixed for every instance, whatever format is set.
        return ResourceType.EXTERNAL_RESOURCE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Resource> getChildren() {
        // Callers can read the children but cannot change them through this view; addChild is the
        // only way to grow the list.
        return Collections.unmodifiableList(children);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addChild(final @NonNull Resource refResource) {
        if (refResource == null) {
            throw new NullPointerException("refResource is marked non-null but is null");
        }
        children.add(refResource);
    }
}
