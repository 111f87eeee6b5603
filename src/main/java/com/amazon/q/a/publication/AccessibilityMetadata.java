/*
 * Gathers accessibility metadata as four lists of terms plus a summary text. The add methods drop
 * blank or already present values and keep first-insertion order. The getters return read-only
 * views of the live lists, and toMap collects the non-empty parts into an insertion-ordered map.
 */
package com.amazon.q.a.publication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AccessibilityMetadata {
   /**
    * toMap writes its keys as literals equal to these constants joined to the SCHEMA_PREFIX text,
    * so renaming a constant here alone leaves toMap's keys unchanged.
    */
   public static final String SCHEMA_PREFIX = "schema:";
   public static final String ACCESS_MODE_KEY = "accessMode";
   public static final String ACCESS_MODE_SUFFICIENT_KEY = "accessModeSufficient";
   public static final String ACCESSIBILITY_FEATURE_KEY = "accessibilityFeature";
   public static final String ACCESSIBILITY_HAZARD_KEY = "accessibilityHazard";
   public static final String ACCESSIBILITY_SUMMARY_KEY = "accessibilitySummary";
   private final List<String> accessModes = new ArrayList();
   private final List<String> accessModeSufficients = new ArrayList();
   private final List<String> accessibilityFeatures = new ArrayList();
   private final List<String> accessibilityHazards = new ArrayList();
   /**
    * Starts empty, and setSummary maps null to empty, so getSummary never returns null.
    */
   private String summary = "";

   public void addAccessMode(String accessMode) {
      addIfAbsent(this.accessModes, accessMode);
   }

   public void addAccessModeSufficient(String accessModeSufficient) {
      addIfAbsent(this.accessModeSufficients, accessModeSufficient);
   }

   public void addAccessibilityFeature(String accessibilityFeature) {
      addIfAbsent(this.accessibilityFeatures, accessibilityFeature);
   }

   public void addAccessibilityHazard(String accessibilityHazard) {
      addIfAbsent(this.accessibilityHazards, accessibilityHazard);
   }

   public void setSummary(String value) {
      this.summary = value == null ? "" : value;
   }

   /**
    * Views, not copies: values added after the call show up in the returned list, while any
    * attempt to modify it throws UnsupportedOperationException.
    */
   public List<String> getAccessModes() {
      return Collections.unmodifiableList(this.accessModes);
   }

   public List<String> getAccessModeSufficients() {
      return Collections.unmodifiableList(this.accessModeSufficients);
   }

   public List<String> getAccessibilityFeatures() {
      return Collections.unmodifiableList(this.accessibilityFeatures);
   }

   public List<String> getAccessibilityHazards() {
      return Collections.unmodifiableList(this.accessibilityHazards);
   }

   public String getSummary() {
      return this.summary;
   }

   // Keys are prefixed with "schema:"; empty lists and a blank summary are left out.
   public Map<String, List<String>> toMap() {
      // LinkedHashMap keeps the order of the puts below: access modes, sufficient modes, features,
      // hazards, then summary.
      Map accessibilityDetails = new LinkedHashMap();
      putIfNotEmpty(accessibilityDetails, "accessMode", this.accessModes);
      putIfNotEmpty(accessibilityDetails, "accessModeSufficient", this.accessModeSufficients);
      putIfNotEmpty(accessibilityDetails, "accessibilityFeature", this.accessibilityFeatures);
      putIfNotEmpty(accessibilityDetails, "accessibilityHazard", this.accessibilityHazards);
      if (StringUtils.isNotBlank(this.summary)) {
         // The summary is wrapped as a one-element list to fit the value type; with summary "Text
         // only", the entry is "schema:accessibilitySummary" mapped to ["Text only"].
         putIfNotEmpty(accessibilityDetails, "accessibilitySummary", Collections.singletonList(this.summary));
      }

      return accessibilityDetails;
   }

   private static void putIfNotEmpty(Map<String, List<String>> accessibilityDetails, String key, List<String> values) {
      if (!values.isEmpty()) {
         // Stores a read-only view of the live list, so adds made after toMap returns also appear
         // in the map.
         accessibilityDetails.put("schema:" + key, Collections.unmodifiableList(values));
      }

   }

   private static void addIfAbsent(List<String> values, String value) {
      // Null, empty and whitespace-only values are skipped; contains compares case-sensitively, so
      // adding "textual" twice keeps one entry while "Textual" becomes a second.
      if (StringUtils.isNotBlank(value) && !values.contains(value)) {
         values.add(value);
      }

   }
}
