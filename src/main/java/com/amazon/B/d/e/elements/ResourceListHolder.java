/*
 * Extends ResourceHolder with two resource lists, each grown one resource at a time by its add
 * method and returned whole by its getter.
 */
package com.amazon.B.d.e.elements;

import com.amazon.content.resource.Resource;

import java.util.List;

public interface ResourceListHolder extends ResourceHolder {
    void addFirstResource(Resource resource);

    void addSecondResource(Resource resource);

    List<Resource> getFirstResources();

    List<Resource> getSecondResources();
}
