package com.amazon.adapter.actionLog.jni.interfaces;

import com.amazon.adapter.actionLog.jni.exception.EpubXActionLogException;
import com.amazon.adapter.actionLog.jni.type.FixupInfo;

/**
 * The basic interface for any ActionLogJNIHandle
 * that works on some native handle. Any implementations 
 * will wrap some native handle, clean it up, and
 * potentially work on it.
 */
public interface ActionLogJNIHandle {

    public long getHandle();

    /**
     * Looks up fixup data for a source id.
     */
    public FixupInfo getFixupInfo(int sourceId) throws EpubXActionLogException;

    /**
     * Looks up fixup data for the cover image.
     */
    public FixupInfo getCoverFixupInfo() throws EpubXActionLogException;

    public void dispose();
}
