package com.amazon.p.toc.api;

/**
 * Resource that must be released; close() delegates to release().
 */
public interface ExternalResourceSerializer extends AutoCloseable {

  /**
   * Also called by close(), so try-with-resources frees the resource.
   */
  void release();

  @Override
  default void close() {
    release();
  }
}
