package com.amazon.B.d.e.elements;

import com.amazon.content.resource.Resource;

/**
 * Container that holds one image resource.
 */
public interface ImageContainer extends Container2 {
    Resource getResource();

    void setResource(Resource resource);

    /**
     * The source node this image was made from.
     */
    NodeInfo getNodeInfo();
}
