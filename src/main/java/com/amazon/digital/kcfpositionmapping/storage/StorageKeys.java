package com.amazon.digital.kcfpositionmapping.storage;

import com.amazon.digital.kcfpositionmapping.PositionMapException;

public class StorageKeys {

    private static final String S3_PREFIX = "s3://";
    private static final String SEPARATOR = "/";

    private static final String PART_SUFFIX = "_part";

    /**
     * concat parts of the key with a special separator
     * @return concats and returns combined key
     */
    public static String combineKeys(final String keyPart1, final String keyPart2) {
        // For example, combineKeys("a", "b") gives "a_b".
        return keyPart1 + "_" + keyPart2;
    }

    /***
     * @return secondaryStorageUrl without the scheme
     */
    public static String stripScheme(final String secondaryStorageUrl) {
        int idx = secondaryStorageUrl.indexOf("://");
        if (idx == -1) {
            throw new PositionMapException(
                String.format("The secondaryStorageURL:%spassed is invalid", secondaryStorageUrl));
        }

        return secondaryStorageUrl.substring(idx + 3);
    }

    public static String buildS3Url(final String bucketName, final String key) {
        return S3_PREFIX + bucketName + SEPARATOR + key;
    }

    public static String buildPartKey(final String prefix, final String acr, final int partNumber) {
        // For example, buildPartKey("map", "acr1", 2) gives "map_acr1_part2"; part numbers are not
        // padded.
        return prefix + "_" + acr + PART_SUFFIX + partNumber;
    }
}
