package com.amazon.document.model.anchor;

import com.amazon.document.model.enums.LinkType;

import lombok.NonNull;

/**
 * Hyperlink to an external URI; the URI is required at construction and may be replaced later.
 */
public final class ExternalLink extends AbstractAnchor implements UriLink
{
    private String uri;

    /**
     * Create a Hyperlink
     *
     * @param aName     the name or id of the link
     * @param aExternalLink the URI the link points to
     */
    public ExternalLink(final String aName, @NonNull final String aExternalLink)
    {
        super(aName);
        uri = aExternalLink;
    }

    @Override
    public String getUri()
    {
        return uri;
    }

    @Override
    public void setUri(@NonNull final String aURI)
    {
        uri = aURI;
    }

    /**
     * Always reports an external link, whatever the URI holds.
     */
    @Override
    public LinkType getPosition()
    {
        return LinkType.EXTERNAL_LINK;
    }

}
