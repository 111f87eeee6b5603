/*
 * Holds the enabled flag and a shared LayoutState; reading the state through getOutput first
 * copies the flag into its visibility.
 */
package com.amazon.yj.v.optimiser;

import com.amazon.yj.visitors.LayoutState;

public class OptimiserConfig
{
    public final LayoutState output = new LayoutState();
    private boolean enabled;

    public OptimiserConfig() {
    }

    public LayoutState getOutput() {
        output.setVisible(enabled);
        return output;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
