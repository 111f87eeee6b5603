/*
 * Builds a SyncOperation from a reading order, a section and a long update value.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.jni.adapters.SyncOperation;

public interface SyncOperationCreator {
	SyncOperation createSyncOperation(ReadingOrderApi operation, SectionApi reason, long update);
}
