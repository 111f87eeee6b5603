package com.amazon.coral.metrics.collect;

import com.amazon.coral.metrics.MetricSource;

/**
 * Encapsulate a single text entry for deposit into a report group.
 */
public class TextEntry
{
    private final MetricSource source;
    private final String name;
    /**
     * All fields are final, so an entry never changes; a newer text for the same name replaces the
     * whole entry.
     */
    private final String text;

    /**
     * Create a single text entry
     *
     * @param source origin of the text
     * @param name   label given to the text field
     * @param text   the possibly large data
     */
    public TextEntry( MetricSource source, String name, String text )
    {
        super();
        this.source = source;
        this.name = name;
        // The text may be null; it is forwarded as null.
        this.text = text;
    } // TextEntry( .. )

    /**
     * Answer the source where the entry was produced
     *
     * @return the source
     */
    public MetricSource getSource()
    {
        return this.source;
    }

    /**
     * Answer the user-assigned name for the text information.
     *
     * @return the name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Answer the text associated with the entry name
     *
     * @return the text
     */
    public String getText()
    {
        // Returns the text as stored, which may be null.
        return this.text;
    }
}
