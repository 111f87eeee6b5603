/*
 * A content item carrying a major and a minor version number.
 */
package com.amazon.book.model;

public interface VersionInfo extends ContentItem {

    int getMajor();

    int getMinor();
}
