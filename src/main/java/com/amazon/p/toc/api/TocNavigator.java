/*
 * Gives the root TOC entry, or the entry at an int reference.
 */
package com.amazon.p.toc.api;

import com.amazon.mobi.jni.ErrorException;

public interface TocNavigator extends ExternalResourceSerializer {

  TocEntry getRootEntry() throws ErrorException;

  TocEntry getEntryAt(int reference) throws ErrorException;
}
