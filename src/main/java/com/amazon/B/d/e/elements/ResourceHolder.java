/*
 * Gives a container two single resource slots, a primary and a secondary, each with its own getter
 * and setter.
 */
package com.amazon.B.d.e.elements;

import com.amazon.content.resource.Resource;

public interface ResourceHolder extends Container2 {
    Resource getPrimaryResource();

    void setPrimaryResource(Resource resource);

    Resource getSecondaryResource();

    void setSecondaryResource(Resource resource);
}
