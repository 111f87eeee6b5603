/*
 * Label that can be read as a string or as a number, with kind codes 0 and 1.
 */
package com.amazon.p.toc.api;

import com.amazon.mobi.jni.ErrorException;

public interface Label extends ExternalResourceSerializer {

  static final int TEXT_KIND = 0;
  static final int NUMBER_KIND = 1;

  /**
   * Text Label
   */
  String getString() throws ErrorException;


  /**
   * Number Label
   */
  long getNumber() throws ErrorException;
}
