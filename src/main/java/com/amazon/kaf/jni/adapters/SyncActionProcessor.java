/*
 * Builds native sync objects from the bottom up and runs actions against the book given to the
 * constructor. Each create method collects the handles of its child wrappers into a long array, in
 * list order, and passes them to a native constructor: contexts go into operations, and operations
 * go into actions. Payloads reach native code as byte arrays, encoded from a string as UTF-8 or
 * copied from a ByteBuffer. Results are wrapped without a zero-handle check. execute passes both
 * the action's handle and the book's handle.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.SyncActionApi;
import com.amazon.kaf.kfx.SyncOperationApi;
import com.amazon.kaf.kfx.SyncOperationContextApi;
import com.amazon.kaf.kfx.SyncProcessor;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class SyncActionProcessor implements SyncProcessor {

    /**
     * The book given at construction. execute casts it to DigitalBook to get its native handle.
     */
    private final DocumentModel book;

    SyncActionProcessor(DocumentModel book) {
        this.book = book;
    }

    @Override
    public void execute(SyncActionApi action) {
        // Both casts must succeed: the action must be a SyncAction and the book a DigitalBook,
        // otherwise a ClassCastException is thrown.
        executeAction(((SyncAction)action).getHandle(),((DigitalBook)this.book).getHandle());
        
    }

    @Override
    public SyncActionApi createSyncAction(String actionId, String clientId, List<SyncOperationApi> operations, long flags) {
        // The array is sized to the list and filled in list order, so native code sees the
        // operations in the caller's order. Each element must be a SyncOperation.
        long[] operationHandles = new long[operations.size()];
        int index = 0;
    	for(SyncOperationApi op : operations) {
            operationHandles[index++] = ((SyncOperation)op).getHandle();
        }
        // The native handle is wrapped directly, with no zero check.
        return new SyncAction(createNativeSyncAction(actionId, clientId, operationHandles, flags));
    	
    }

    @Override
    public SyncOperationApi createSyncOperation(String operationId, String localVersion, List<SyncOperationContextApi> contexts, String messageBlob) {
        long[] contextHandles = new long[contexts.size()];
    	int index = 0;
    	for(SyncOperationContextApi ctx : contexts) {
            contextHandles[index++] = ((SyncOperationContext)ctx).getHandle();
        }
        // The message string is encoded as UTF-8 and sent through the same native constructor as
        // the ByteBuffer variant.
        byte[] arr = messageBlob.getBytes(StandardCharsets.UTF_8);
        return new SyncOperation(createNativeSyncOperation(operationId, localVersion,contextHandles,arr));
    }

    @Override
    public SyncOperationApi createSyncOperationWithBuffer(String operationId, String localVersion, List<SyncOperationContextApi> syncContexts, ByteBuffer buffer) {
        long[] contextHandles = new long[syncContexts.size()];
        int index = 0;
        for(SyncOperationContextApi ctx : syncContexts) {
            contextHandles[index++] = ((SyncOperationContext)ctx).getHandle();
        }
        // The bytes between position and limit are copied, and the caller's buffer is left as it was.
        byte[] arr = new byte[buffer.remaining()];
        buffer.duplicate().get(arr);
        return new SyncOperation(createNativeSyncOperation(operationId,localVersion,contextHandles,arr));
    }
    
    @Override
    public SyncOperationApi createSyncOperationWithVersion(String operationId, String localVersion, String remoteVersion,
            List<SyncOperationContextApi> syncContexts, ByteBuffer blob) {
        long[] contextHandles = new long[syncContexts.size()];
        int index = 0;
        for(SyncOperationContextApi ctx : syncContexts) {
            contextHandles[index++] = ((SyncOperationContext)ctx).getHandle();
        }
        // As in the buffer variant, the bytes between position and limit are sent.
        byte[] arr = new byte[blob.remaining()];
        blob.duplicate().get(arr);
        // Unlike the other operation builders, this one also passes remoteVersion, through a
        // separate native constructor.
        return new SyncOperation(createNativeSyncOperationWithVersion(operationId,localVersion,remoteVersion, contextHandles,arr));
    }

    @Override
    public SyncOperationContextApi createSyncOperationContext(String dataSource, String baseTimestamp, int readState) {
        // Only strings and an int cross to native code here, and no child handles are collected.
        return new SyncOperationContext(createNativeSyncOperationContext(dataSource, baseTimestamp, readState));
    }

    private native void executeAction(long actionHandle, long contentHandle);

   private native long createNativeSyncAction(String actionId, String clientId, long[] operationHandles,
                    long flags);

   private native long createNativeSyncOperation(String operationId, String localVersion, long[] contextHandles, byte[] blob);

   private native long createNativeSyncOperationWithVersion(String operationId, String localVersion,String remoteVersion, long[] contextHandles, byte[] blob);

   private native long createNativeSyncOperationContext(String dataSource, String baseTimestamp, int readState);

  
}
