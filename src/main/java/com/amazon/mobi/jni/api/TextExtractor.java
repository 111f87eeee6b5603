package com.amazon.mobi.jni.api;

import com.amazon.p.toc.api.ExternalResourceSerializer;

/**
 * Native text that must be released.
 */
public interface TextExtractor extends ExternalResourceSerializer {
}
