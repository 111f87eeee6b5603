/*
 * An anchor whose target is a URI that can be read and replaced.
 */
package com.amazon.document.model.anchor;

public interface UriLink extends Anchor
{
    void setUri(final String aURI);

    String getUri();
}
