/*
 * Turns a content list and a container into a native sync operation. Both arguments are downcast
 * to their JNI adapter types, and their handles and the location go to native code. A zero result
 * handle becomes a RuntimeException rather than an empty SyncOperation.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageList;
import com.amazon.kaf.kfx.SyncOperationFactory;

/**
 * Adapter for creating AddChildAfterInContentListOperation.
 */
public class AddChildAfterInContentListOperation implements SyncOperationFactory {
    @Override
    public SyncOperation createSyncOperation(PageList target, Page value, long location) {
        // A PageList or Page that is not the JNI-backed ContentList or Container fails here with
        // ClassCastException before native code is reached.
        ContentList contentList = (ContentList) target;
        Container container = (Container) value;
        long syncOperationHandle =
            nativeSerializeToSyncOperation(contentList.getHandle(), container.getHandle(), location);
        if (syncOperationHandle == 0) {
            throw new RuntimeException("Error: SyncOperation could not be created, " + syncOperationHandle);
        }
        return new SyncOperation(syncOperationHandle);
    }

    protected native long nativeSerializeToSyncOperation(long contentListHandle, long containerHandle, long entryId);
}
