package com.amazon.adapter.render;

/**
 * Configuration for this render
 */

public class RenderState {
    public RenderState() {
        // Without an argument the layout is null, not UNKNOWN.
        this(null);
    }

    public RenderState(RenderLayout layout) {
        this.layout = layout;
        // No rendition settings are set until setRenditionSettings is called, and dirty starts false.
        this.renditionSettings = null;
        this.dirty = false;
    }

    /**
     * Sets the dirty flag.
     *
     * @param value new value of the flag
     */
    public void setDirty(final boolean value)
    {
        this.dirty = value;
    }

    public boolean isDirty()
    {
        return this.dirty;
    }

    /**
     * Sets the rendition settings.
     *
     * @param value
     */
    public void setRenditionSettings(RenditionSettings value)
    {
        this.renditionSettings = value;
    }

    public RenditionSettings getRenditionSettings()
    {
        return this.renditionSettings;
    }

    public RenderLayout getLayout()
    {
        return this.layout;
    }

    private RenderLayout layout = null;

    private RenditionSettings renditionSettings;

    private boolean dirty;
}
