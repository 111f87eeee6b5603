/*
 * Wraps a native action-log object behind a long handle and looks up fixup records by source.
 * getInstance loads the native library and asks the native side for a handle for the given file
 * path. The fixup lookups then call native code and check the returned record. dispose frees the
 * native object and zeroes the handle, after which hasActionLog is false and lookups return null.
 */
package com.amazon.adapter.actionLog.jni.impl;

import com.amazon.adapter.actionLog.jni.exception.EpubXActionLogException;
import com.amazon.adapter.actionLog.jni.type.FixupInfo;
import com.amazon.adapter.actionLog.jni.type.SourceKey;
import com.amazon.adapter.actionLog.jni.type.SourceType;

public class ActionLogSDK extends AbstractActionLogJNIHandle {

    private ActionLogSDK(long handle){
        super(handle);
    }
    
    public static synchronized ActionLogSDK getInstance(String actionLogFilePath) throws EpubXActionLogException {
        // The library must be loaded before nativeGetInstance runs, because the native method has
        // no implementation until then.
        System.loadLibrary(Constants.HDV_PDF_JNI_LIB_NAME);
        return new ActionLogSDK(nativeGetInstance(actionLogFilePath));
    }

    /*
     * native() methods interfacing the JNI layer
     */
    private static native long nativeGetInstance(String filePath);

    private native void deleteNative();

    private native FixupInfo nativeGetFixupInfo(int ID, int Type);

    public boolean hasActionLog() {
        return ((mHandle != 0) ? true: false);
    }

    @Override
    public void dispose() {
        deleteNative();
        // Zeroing the handle stops getFixupInfo from reaching native code again; it returns null
        // instead.
        mHandle = 0;        
    }

    @Override
    public FixupInfo getFixupInfo(int sourceId) throws EpubXActionLogException {
        // Regular sources pair the caller's id with the AMZN_SRC_ID type code.
        return getFixupInfo(new SourceKey(sourceId, SourceType.AMZN_SRC_ID.getValue()));
    }
    
    @Override
    public FixupInfo getCoverFixupInfo() throws EpubXActionLogException {
        // The cover lookup always uses id 0 with the COVER_IMAGE type code.
        return getFixupInfo(new SourceKey(0, SourceType.COVER_IMAGE.getValue()));
    }
    
    private FixupInfo getFixupInfo(SourceKey key) throws EpubXActionLogException {
        if (mHandle == 0) {
            return null;
        }
        FixupInfo fixup = nativeGetFixupInfo(key.getAmznSourceId(), key.getSourceType().getValue());
        // A null record passes this check and is returned as null; only a record missing its key,
        // PDF info or bounds raises the exception.
        if (!isFixupInfoValid(fixup)) {
            if (key.getSourceType() == SourceType.AMZN_SRC_ID) {
                throw new EpubXActionLogException("Unable to get Fixup object for Source ID :" + key.getAmznSourceId());
            } else if (key.getSourceType() == SourceType.COVER_IMAGE) {
                throw new EpubXActionLogException("Unable to get Cover Fixup object");
            }
        }
        return fixup;
    }

    private boolean isFixupInfoValid(FixupInfo fixup) {
        if (fixup != null && (fixup.getSourceKey() == null || fixup.getPdfInfo() == null
                || fixup.getPdfInfo().getBoundInfo() == null)) {
            return false;
        }
        return true;
    }
}
