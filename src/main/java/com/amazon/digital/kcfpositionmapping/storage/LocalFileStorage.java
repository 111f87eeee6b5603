/*
 * Implements BlobStorage on the local file system, using each storage key directly as a file path.
 * store writes the whole array, fetch reads the whole file back, and I/O failures become
 * TypedException naming the key.
 */
package com.amazon.digital.kcfpositionmapping.storage;

import com.amazon.digital.kcfpositionmapping.exception.TypedException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class LocalFileStorage implements BlobStorage {

    @Override
    public void store(final String storageKey, final byte[] content) throws IllegalArgumentException {
        // The key is used unchanged as a path, so a relative key resolves against the working
        // directory.
        File posMapStoreFile = new File(storageKey);
        try {
            // A null payload throws IllegalArgumentException; the IOException handler does not
            // catch it, so it reaches the caller unchanged.
            if (content == null) {
                throw new IllegalArgumentException("input payload in Null!");
            }
            // Commons IO creates missing parent directories and replaces any existing file at the
            // path.
            FileUtils.writeByteArrayToFile(posMapStoreFile, content);
        } catch (IOException e) {
            throw new TypedException("PositionMap couldn't be stored on Local storage for storageKey: " +  storageKey, this.getClass());
        }
    }

    @Override
    public byte[] fetch(final String storageKey) {
        File posMapStoreFile = new File(storageKey);
        try {
            // A missing or unreadable file raises IOException, which is reported as
            // TypedException.
            return FileUtils.readFileToByteArray(posMapStoreFile);
        } catch (IOException e) {
            throw new TypedException("PositionMap couldn't get storage for storageKey: " + storageKey, this.getClass());
        }
    }

    @Override
    public void clear() throws UnsupportedOperationException{
        // Always throws, so clear cannot be used on this storage.
        throw new UnsupportedOperationException("Unsupported on prod storages !!!");
    }

}
