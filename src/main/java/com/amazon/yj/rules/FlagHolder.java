package com.amazon.yj.rules;

/**
 * The switches handed to the table rule checks; enabled in strict mode.
 */
public class FlagHolder {
    /**
     * False until setEnabled(true) is called.
     */
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
