package com.amazon.content.resource;

import com.amazon.book.model.NamedItem;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.document.model.value.PropertyMap;

import java.util.List;

/**
 * Defines an interface for a named document resource.
 */
public interface Resource extends NamedItem {

    /**
     * Obtain the mime type of this resource.
     */
    public String getMime();

    /**
     * Sets the mime type for this resource
     */
    public void setMime(String aMime);

    /**
     * Obtain the format type of this resource.
     */
    public ResourceFormat getFormat();
    
    /**
     * Sets the format type of this resource.
     */
    public void setFormat(ResourceFormat aFormat);

    /**
     * Obtain the description of this resource.
     */
    @Deprecated
    public String getDescription();
    
    /**
     * Sets the description for this resource.
     */
    @Deprecated
    public void setDescription(String aDescription);

    /**
     * Get the absolute path of this resource
     */
    public String getAbsolutePath();
    
    /**
     * Sets the absolute path for this resource
     */
    public void setAbsolutePath(String aAbsolutePath);

    /**
     * Get all the properties explicitly associated with this resource.
     */
    public PropertyMap getProperties();

    /**
     * Obtain the resources that are children of this resource.
     */
    public List<Resource> getChildren();

    /**
     * Add a sub resource belonging to this resource.
     */
    public void addChild(Resource refResource);
}
