package com.amazon.conversion.cover;

import com.amazon.cover.type.CoverType;
import com.amazon.B.d.e.elements.Container2;

/** Class to hold the results of cover removal. */
public class CoverRemovalResult {
    /**
     * Defaults describe an outcome where nothing was found: no cover, NONE action, nothing
     * removed, zero bytes.
     */
    private Container2 cover = null;
    private CoverType action = CoverType.NONE;
    private boolean removed = false;
    private long bytesSaved = 0;

    /** Sets the node holding the duplicate cover image.
     * @param cover node holding the duplicate cover image
     */
    public void setCover(Container2 cover) {
        this.cover = cover;
    }

    /** Returns the node holding the duplicate cover image.
     * @return node holding the duplicate cover image
     */
    public Container2 getCover() {
        return cover;
    }

    /** Sets the cover type.
     * @param action cover type to set
     */
    public void setAction(CoverType action) {
        this.action = action;
    }

    /** Returns the cover type.
     * @return the current cover type
     */
    public CoverType getAction() {
        return action;
    }

    /** Sets the removed flag.
     * @param removed the flag value
     */
    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    /** Returns the removed flag.
     * @return the removed flag
     */
    public boolean isRemoved() {
        return removed;
    }

    /** Sets the bytes saved.
     * @param bytesSaved bytes saved, or to be saved
     */
    public void setBytesSaved(long bytesSaved) {
        this.bytesSaved = bytesSaved;
    }

    /** Returns the number of bytes saved or to be saved.
     * @return number of bytes saved or to be saved
     */
    public long getBytesSaved() {
        return bytesSaved;
    }

}
