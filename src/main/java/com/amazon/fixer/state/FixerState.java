/*
 * Holds four mutable flags (dirty, enabled, locked and initialized), each with a plain getter and
 * setter and no checks between them. A new instance starts clean, enabled, unlocked and not
 * initialized.
 */
package com.amazon.fixer.state;

/**
 * Create the fixer state
 */
public class FixerState
{
    private boolean dirty = false;

    private boolean enabled = true;

    private boolean locked = false;

    /**
     * Defaults to false and is set to false again in the constructor.
     */
    private boolean initialized;

    public FixerState() 
    {
        setInitialized(false);
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public boolean getLocked()
    {
        return locked;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public boolean getDirty()
    {
        return dirty;
    }

    public boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean getInitialized()
    {
        return initialized;
    }

    public void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }
}
