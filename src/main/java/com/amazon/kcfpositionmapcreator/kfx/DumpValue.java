/*
 * Pairs a key with an untyped value; the class is package-private and mutable.
 */
package com.amazon.kcfpositionmapcreator.kfx;

class DumpValue {
  Object value;
  String key;
}
