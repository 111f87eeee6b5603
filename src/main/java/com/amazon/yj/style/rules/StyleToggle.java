package com.amazon.yj.style.rules;

/**
 * Represents a means to control whether style should be applied or not
 */
public class StyleToggle
{
    private boolean enabled;

    /**
     * Activate or deactivate
     * 
     * @param enabled value to toggle
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Check to see if enabled
     *
     *@return value
     */
    public boolean isEnabled()
    {
        return this.enabled;
    }
}
