/*
 * Same single method as SyncOperationBuilder, yet the two types are not assignable to each other;
 * a lambda fits either.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.jni.adapters.SyncOperation;

public interface SyncOperationFactory {
	SyncOperation createSyncOperation(PageList state, Page page, long updateReason);
}
