/*
 * Serializes a request to add a section into a reading order as a native sync operation. The
 * reading order and section are unwrapped to their native handles. A zero handle from native code
 * raises a RuntimeException.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.ReadingOrderApi;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.kaf.kfx.SyncOperationCreator;

/**
 * Adapter for creating AddSectionAfterIdOperation.
 */
public class AddSectionAfterIdOperation implements SyncOperationCreator {
    @Override
    public SyncOperation createSyncOperation(ReadingOrderApi target, SectionApi value, long order) {
        ReadingOrder readingOrder = (ReadingOrder) target;
        Section section = (Section) value;
        // The order argument reaches native code as its afterSectionId parameter, so callers pass
        // the id of the section to insert after.
        long syncOperationHandle =
            nativeSerializeToSyncOperation(readingOrder.getHandle(), section.getHandle(), order);
        if (syncOperationHandle == 0) {
            throw new RuntimeException("Error: SyncOperation could not be created, " + syncOperationHandle);
        }
        return new SyncOperation(syncOperationHandle);
    }

    protected native long nativeSerializeToSyncOperation(long readingOrderHandle, long sectionHandle, long afterSectionId);
}
