/*
 * Loads the native library once and hands out one shared holder for the book and storage
 * factories. getInstance loads the library before building the holder; if loading throws, no
 * instance is stored and a later call tries again.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.StorageFactoryApi;
import com.amazon.kaf.kfx.DocumentSession;

public class NativeLibrary {
    /**
     * A system property under this key names the library to load; when it is unset,
     * DEFAULT_LIB_NAME is used.
     */
    private static final String LIB_NAME_PROPERTY = "klibname";
    private static final String DEFAULT_LIB_NAME = "KAFJNI-shared";

    private DocumentSession bookFactory = null;
    private StorageFactoryApi storageFactory = null;

    private NativeLibrary() {
        bookFactory = new BookFactory();
        storageFactory = new StorageFactory();
    }

    // Falls back to the default library when the property is blank.
    private static void loadLibrary() throws KafException {

        final String libName = System.getProperty(LIB_NAME_PROPERTY, DEFAULT_LIB_NAME);

        if (libName == null || libName.trim().isEmpty()) {
            System.loadLibrary(DEFAULT_LIB_NAME);
        }
        else {
            System.loadLibrary(libName);
        }
    }

    /**
     * Volatile so a thread reading it outside the lock sees a fully built instance; the second
     * null check inside the lock stops two threads from both loading and constructing.
     */
    private static volatile NativeLibrary instance;

    public static NativeLibrary getInstance() throws KafException, UnsatisfiedLinkError {
        if (instance == null) {
            synchronized (NativeLibrary.class) {
                if (instance == null) {
                    loadLibrary();
                    instance = new NativeLibrary();
                }
            }
        }

        return instance;
    }

    public DocumentSession getBookFactory() {
        return bookFactory;
    }

    /**
     * getBookFactory, getSession and getVersion all return the same object.
     */
    public DocumentSession getSession() {
        return bookFactory;
    }

    public DocumentSession getVersion() {
        return bookFactory;
    }

    public StorageFactoryApi getStorageFactory() {
        return storageFactory;
    }
}
