/*
 * Mutable pair of a label and a key, both null until their setters run.
 */
package com.amazon.q.a.publication;

public class LabeledKey {
   private String label;
   private String key;

   public String getKey() {
      return this.key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public String getLabel() {
      return this.label;
   }

   public void setLabel(String label) {
      this.label = label;
   }
}
