package com.amazon.p.toc.api;

/**
 * May return a shared logger or one logger per name.
 */
public interface LoggerFactory2 {

  /**
   * it can share logger or keyed by name
   * @param name name of the logger
   * @return instance of Logger
   */
  public Logger2 getLogger(String name);
  
}
