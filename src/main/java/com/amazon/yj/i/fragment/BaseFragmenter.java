package com.amazon.yj.i.fragment;

import com.amazon.yj.render.context.RenderContext;

import e.o;

/**
 * Base class for all fragmenters.
 *
 */
public abstract class BaseFragmenter
{
    protected final RenderContext context;
    private boolean enabled;

    /**
     * Constructor
     * @param context
     */
    public BaseFragmenter(@o RenderContext context)
    {
        
        // Checked explicitly, so a null context fails here and not on first use.
        if (context == null) {
            throw new IllegalArgumentException("context is marked non-null but is null");
        }
        
        this.context = context;
        // Fragmenters start disabled; callers must opt in with setEnabled.
        this.enabled = false;
    }

    /**
     * Returns the flag indicating whether fragmentor is enabled.
     *
     * @return the enabled value.
     */
    public boolean getEnabled()
    {
        return this.enabled;
    }

    /**
     * Sets the flag indicating whether fragmentor is enabled, default is false.
     *
     * @param enabled the enabled value.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
