/*
 * Holds two rendering options: a buffer size, 512 by default, and a cyborg flag, false by default.
 * equals compares the two fields one by one.
 */
package com.amazon.yj.style.merger.key;

import com.amazon.yj.view.style.RunMode;

public class RenderConfig
{
    public RenderConfig() {
        bufferSize = 512;
        cyborgEnabled = false;
    }

    public void setBufferSize(int bufferSize)
    {
        this.bufferSize = bufferSize;
    }

    public void setCyborgEnabled(boolean cyborgEnabled)
    {
        this.cyborgEnabled = cyborgEnabled;
    }

    public int getBufferSize()
    {
        return bufferSize;
    }

    public boolean isCyborgEnabled()
    {
        return cyborgEnabled;
    }

    /**
     * Only MODE_CYBORG turns the flag on, and every mode gets a buffer size of 512. A null mode
     * makes compareTo throw a NullPointerException.
     */
    public static RenderConfig forMode(RunMode mode)
    {
        RenderConfig config = new RenderConfig();

        if (mode.compareTo(RunMode.MODE_CYBORG) == 0 )
        {
            config.setBufferSize(512);
            config.setCyborgEnabled(true);
        } else {
            config.setBufferSize(512);
        }

        return config;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        // Requires exactly the same class, so an instance of a subclass never equals a
        // RenderConfig.
        if (!other.getClass().equals(this.getClass())) {
            return false;
        }

        RenderConfig otherConfig = (RenderConfig) other;
        if (this.cyborgEnabled != otherConfig.cyborgEnabled) {
            return false;
        }

        if (this.bufferSize != otherConfig.bufferSize) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        assert false: "Hashcode not implemented";
        return -1;
    }

    private int bufferSize;
    private boolean cyborgEnabled;
}
