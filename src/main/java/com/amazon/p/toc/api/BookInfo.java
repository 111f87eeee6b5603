/*
 * Read-only book metadata, grouped as text fields such as title, author, language and identifier,
 * as numbers such as version, page count and dimensions, and as flags such as encryption,
 * right-to-left and fixed layout. Only supportsFeature declares ErrorException. getSubjects
 * returns a raw ArrayList with no element type, so callers must cast its elements.
 */
package com.amazon.p.toc.api;

import com.amazon.mobi.jni.ErrorException;
import java.util.ArrayList;

public interface BookInfo extends ExternalResourceSerializer {

    String getTitle();

    int getVersion();

    ArrayList getSubjects();

    String getAuthor();

    String getPublisher();

    String getIsbn();

    String getLanguage();

    String getRights();

    String getDescription();

    String getContributor();

    String getDate();

    String getIdentifier();

    int getPageCount();

    int getWidth();

    int getHeight();

    int getFlags();

    int getCharset();

    boolean isEditable();

    boolean isLocked();

    boolean hasCover();

    boolean hasToc();

    boolean isEncrypted();

    boolean isRightToLeft();

    boolean isFixedLayout();

    int getOrientation();

    boolean supportsFeature(int feature) throws ErrorException;
}
