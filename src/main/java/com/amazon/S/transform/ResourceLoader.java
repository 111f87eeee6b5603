package com.amazon.S.transform;

import java.io.InputStream;

/**
 * Source of input streams for named resources.
 */
public interface ResourceLoader {

    /**
     * Opens the named resource.
     *
     * @param resource Name of the resource.
     */
    public InputStream openStream(String resource) throws ResourceException;
}
