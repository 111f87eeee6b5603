/*
 * Holds one element's string attributes together with an owning PriorityHandlerMap and an enabled
 * flag. The attribute map is fixed at construction and handed out only as an unmodifiable view, or
 * null when none was given, while the document and the flag can be changed through setters.
 */
package com.amazon.svg.attribute;

import com.amazon.kfx.serdes.PriorityHandlerMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a set of attributes that are applicable to an individual element.
 */
public class ElementAttributes {
   private final java.util.Map<String, String> attributes;
   private PriorityHandlerMap document;
   private boolean enabled;

   public ElementAttributes(PriorityHandlerMap aDocument) {
      this(aDocument, null);
   }

   public ElementAttributes(PriorityHandlerMap aDocument, java.util.Map<String, String> aAttributes) {
      this.document = aDocument;
      // Copies the caller's map, so later changes to it do not show here; a null map stays null
      // rather than becoming empty.
      this.attributes = aAttributes != null ? new HashMap<>(aAttributes) : null;
      this.enabled = true;
   }

   /**
    * Document and attributes stay null, and enabled keeps the boolean default of false.
    */
   public ElementAttributes() {
      this.document = null;
      this.attributes = null;
   }

   public PriorityHandlerMap getDocument() {
      return this.document;
   }

   public void setEnabled(boolean aEnabled) {
      this.enabled = aEnabled;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setDocument(PriorityHandlerMap aDocument) {
      this.document = aDocument;
   }

   public java.util.Map<String, String> getAttributes() {
      return this.attributes != null ? Collections.unmodifiableMap(this.attributes) : null;
   }
}
