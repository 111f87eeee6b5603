/*
 * Factory that returns the same ConsoleLogger for every name, set once to the level given.
 */
package com.amazon.p.toc.api;

public class DefaultLoggerFactory implements LoggerFactory2 {

  private Logger2 logger = new ConsoleLogger();

  public DefaultLoggerFactory(int level) {
    logger.setLevel(level);
  }

  @Override
  public Logger2 getLogger(String name) {
    return logger;
  }
}
