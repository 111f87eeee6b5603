/*
 * Builds a SyncOperation from a page list, one of its pages and a long update reason.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.jni.adapters.SyncOperation;

public interface SyncOperationBuilder {

	SyncOperation createSyncOperation(PageList state, Page page, long updateReason);

}
