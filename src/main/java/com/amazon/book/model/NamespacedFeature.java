/*
 * A content item that identifies a feature by namespace and key, with its version info.
 */
package com.amazon.book.model;

public interface NamespacedFeature extends ContentItem {

    String getNamespace();

    String getKey();

    VersionInfo getVersionInfo();

}
