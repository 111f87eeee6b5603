package com.amazon.kfx.serdes.manifest;

import com.amazon.kaf.kfx.KfxSymbol;
import com.amazon.content.resource.Resource;

import annotation.Accessor;

public class ManifestResource
{
    /** The KFX facet type */
    private final KfxSymbol type;
    /** The resourceId */
    private final Resource resourceId;
    /** The uri for the facet */
    private final String uri;

    /**
     * Generates manifest resource
     * @param type the facet type
     * @param resourceId the resource
     * @param uri the uri for the resource
     */
    public ManifestResource( KfxSymbol type, Resource resourceId, String uri )
    {
        this.type= type;
        this.resourceId= resourceId;
        this.uri= uri;
    }

    /**
     * @return the type
     */
    @Accessor
    public KfxSymbol getType()
    {
        return type;
    }

    /**
     * @return the resourceId
     */
    @Accessor
    public Resource getResourceId()
    {
        return resourceId;
    }

    /**
     * @return the uri
     */
    @Accessor
    public String getUri()
    {
        return uri;
    }

}
