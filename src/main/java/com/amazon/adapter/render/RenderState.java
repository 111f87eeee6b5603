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
        // No handler is set until setHandler is called, and dirty starts false.
        this.handler = null;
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
    public void setHandler(RenditionSettings value)
    {
        this.handler = value;
    }

    public RenditionSettings getHandler()
    {
        return this.handler;
    }

    public RenderLayout getLayout()
    {
        return this.layout;
    }

    private RenderLayout layout = null;

    private RenditionSettings handler;

    private boolean dirty;
}
