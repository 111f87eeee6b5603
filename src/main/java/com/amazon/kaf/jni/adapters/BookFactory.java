/*
 * Acts as the session entry point into the native layer. It opens books from a file path or from a
 * JNI-backed data block, wrapping each non-zero native book handle in DigitalBook. It forwards
 * reader-pool and lifecycle calls straight to native code. It also registers or fetches namespaced
 * property names, wrapping the native handle in PropertyNameExt and converting it to a
 * KafRegistry.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DataBlock;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.DocumentSession;
import com.amazon.kaf.kfx.KafRegistry;

import java.util.Objects;

/**
 * Opens books through the native layer and manages namespaced properties.
 */
public class BookFactory implements DocumentSession {

    BookFactory() {

    }

    @Override
    public DocumentModel getDocument(String path) throws KafException {
        // A null or empty path returns null before native code is called; a zero native handle
        // also returns null.
        if (path == null || path.isEmpty()) {
            return null;
        }

        long nativeBookHandle = nativeGetBook(path);

        if (nativeBookHandle != 0) {
            return new DigitalBook(nativeBookHandle);
        }

        return null;
    }

    @Override
    public DocumentModel openDocument(DataBlock blocks) throws KafException {
        if (blocks == null) {
            return null;
        }

        // The data block must be a JNIHandle subclass, or the cast throws ClassCastException. Its
        // handle selects the native overload that reads from blocks.
        long nativeBookHandle = nativeGetBook(((JNIHandle) blocks).getHandle());
        if (nativeBookHandle != 0) {
            return new DigitalBook(nativeBookHandle);
        }
        return null;
    }

    @Override
    public void setDirty(boolean dirty) {
        // The dirty flag is passed to native code as the on/off state of the Ion reader pool.
        nativeToggleIonReaderPool(dirty);
    }

    @Override
    public int getVersion() {
        // Reports the native Ion reader pool size as the version value.
        return nativeGetIonReaderPoolSize();
    }

    @Override
    public void flush() {
        // flush runs native initialization, and close runs native termination.
        nativeInit();
    }

    @Override
    public void close() {
        nativeTerminate();
    }

    @Override
    public KafRegistry findNode(String namespace, String symbol) throws KafException {
        // Both arguments are checked for null with a NullPointerException before registering. A
        // zero handle from registration returns null.
        Objects.requireNonNull(namespace, "Namespace cannot be null");
        Objects.requireNonNull(symbol, "Namespaced property name cannot be null");
        long nativeHandle = registerNamespacedPropertyNative(namespace, symbol);
        if (nativeHandle != 0) {
            PropertyNameExt prop = new PropertyNameExt(nativeHandle);
            return prop.toPropertyName();
        } else {
            return null;
        }
    }

    @Override
    public KafRegistry createNode(String namespace, String symbol) throws KafException {
        // Looks up an existing namespaced property through native code without null checks on the
        // arguments. A zero handle gives null.
        long nativeHandle = getNamespacedPropertyNative(namespace, symbol);
        if (nativeHandle != 0) {
            PropertyNameExt prop = new PropertyNameExt(nativeHandle);
            return prop.toPropertyName();
        } else {
            return null;
        }
    }

    private native long nativeGetBook(String path);

    private native long nativeGetBook(long nativeDataBlocksHandle);

    private native void nativeToggleIonReaderPool(boolean state);

    private native int nativeGetIonReaderPoolSize();

    private native void nativeInit();

    private native void nativeTerminate();

    private native long registerNamespacedPropertyNative(String namespace, String keyString);

    private native long getNamespacedPropertyNative(String namespace, String keyString);
}
