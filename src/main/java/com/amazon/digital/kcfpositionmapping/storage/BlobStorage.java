package com.amazon.digital.kcfpositionmapping.storage;

/**
 * Keys are opaque to this interface; LocalFileStorage treats them as file paths.
 */
public interface BlobStorage {

    /**
     * This method stores the content on passed in storage key.
     *
     * @param storageKey - String
     * @param content - byte []
     */
    void store(String storageKey, byte[] content);

    /**
     * Fetch is used to retrieve previously stored content for the storage key.
     *
     * @param storageKey - String
     * @return byte array payload
     */
    byte[] fetch(String storageKey);

    /**
     * Delete the stored content.
     * NOTE: this should only be used in testing scenarios !
     *
     * @throws UnsupportedOperationException if the storage doesn't support it
     */
    void clear() throws UnsupportedOperationException;

}
