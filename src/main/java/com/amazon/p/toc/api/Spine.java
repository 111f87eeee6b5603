/*
 * A counted sequence of spine items fetched by a long index.
 */
package com.amazon.p.toc.api;

import com.amazon.mobi.jni.ErrorException;

public interface Spine extends ExternalResourceSerializer {

  long getCount() throws ErrorException;

  SpineItem getItemAt(long index) throws ErrorException;
}
