package com.amazon.sdk.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.FeatureVersion;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.model.NamespacedFeature;
import com.amazon.book.model.VersionInfo;

/**
 * Utility class to convert content Features to SDK Content features
 */
public class ContentFeatureDeserializer {

    private final DeserializationContext context;
    private final BookFactory bookFactory;

    /**
     * Constructor
     *
     * @param context The DeserializationContext
     * @throws CheckedLoggingException CheckedLoggingException
     */
    public ContentFeatureDeserializer(DeserializationContext context) throws CheckedLoggingException {
        this.context = context;
        this.bookFactory = context.getDocumentDataFactory();
    }

    /**
     * Deserialize to create an SDK Content Feature
     *
     * @param key       key
     * @param namespace namespace
     * @return SDK ContentFeature
     * @throws CheckedLoggingException CheckedLoggingException
     */
    public NamespacedFeature deserialize(String namespace, String key) throws CheckedLoggingException {
        try {
            // The version pair is read as major and minor, then used as the lower and upper bound
            // of the range; a missing pair fails inside the try and surfaces as the
            // content-features failure code.
            FeatureVersion version = context.getYjBook().findPair(namespace, key);
            int minVersion = (int) version.getMajor();
            int maxVersion = (int) version.getMinor();

            VersionInfo versionInfo = bookFactory.createRange(minVersion, maxVersion);
            return bookFactory.createFeature(key, namespace, versionInfo);
        } catch (Exception ex) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_CONTENTFEATURES_FAILURE, ex);
        }
    }
}
