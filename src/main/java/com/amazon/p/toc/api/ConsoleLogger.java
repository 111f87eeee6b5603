/*
 * Logger2 that prints each message whose level is at or above the current threshold to standard
 * output, prefixed with the level name, with println plus "\n" leaving a blank line after it.
 */
package com.amazon.p.toc.api;

public class ConsoleLogger implements Logger2 {

  /**
   * Starts at ERROR (3), so until setLevel lowers it only levels of 3 and above print.
   */
  private int minLevel = ERROR;
  
  @Override
  public void setLevel(int level) {
    minLevel = level;
  }

  @Override
  public void log(String message, int level) {
    if (level >= minLevel) {
      switch(level) {
        case DEBUG: 
          System.out.println("[DEBUG] " + message + "\n");
          break;
        case INFO: 
          System.out.println("[INFO] " + message + "\n");
          break;
        case WARNING: 
          System.out.println("[WARNING] " + message + "\n");
          break;
        case ERROR: 
          System.out.println("[ERROR] " + message + "\n");
          break;
        // A level outside 0 to 3 that passes the threshold, e.g. 5 with threshold 3, prints under
        // [DEFAULT].
        default: 
          System.out.println("[DEFAULT] " + message + "\n");
          break;
      }
    }
  }
  
}
