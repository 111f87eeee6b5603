package com.amazon.B.document.options;

/**
 * Keeps a fixed default state together with an active state that can be changed.
 */
public class ToggleOptions {

    /**
     * The default state given at construction.
     */
    private final boolean enabled;

    /**
     * The active (current) setting for this document.
     */
    private boolean active;

    public ToggleOptions(boolean defaultState) {
        this.enabled = defaultState;
        this.active = defaultState;
    }

    public ToggleOptions() {
        enabled = true;
        active = true;
    }

    public boolean isEnabled() {
        return enabled;
    }
    
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean enabled) {
        this.active = enabled;
    }
}
