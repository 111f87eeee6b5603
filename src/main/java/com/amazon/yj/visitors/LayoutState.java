package com.amazon.yj.visitors;

import com.amazon.yj.view.style.OptimiserMode;

/**
 * The layout state information.
 *
 */
public class LayoutState
{
    /**
     * The dirty and finished flags both start out false; resource stays null until it is set.
     */
    private boolean dirty = false;
    private boolean visible;
    private boolean finished;
    /**
     * The resource mode is null until setResource is called.
     */
    private OptimiserMode resource = null;
    
    /**
     * LayoutState constructor.
     */
    public LayoutState() {
        this.finished = false;
    }
    
    public boolean getDirty() {
        return dirty;
    }
    
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
    
    public boolean getVisible() {
        return visible;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public boolean getFinished() {
        return finished;
    }
    
    public void setFinished(boolean finished) {
        this.finished = finished;
    }
    
    /**
     * Style clustering is read as the finished flag: the character fixers then restyle only the
     * fixed position from its named style.
     */
    public void setStyleClustering(boolean styleClustering) {
        this.finished = styleClustering;
    }

    /**
     * Compact ids are read as the dirty flag: only a book that is not kept editable gets the
     * character fixers.
     */
    public void setCompactIds(boolean compactIds) {
        this.dirty = compactIds;
    }

    public OptimiserMode getResource() {
        return this.resource;
    }
    
    public void setResource(OptimiserMode resource) {
        this.resource = resource;
    }

}
