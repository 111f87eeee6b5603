/*
 * Gives each metadata entry a fixed identity made of a namespace and an entry name, such as
 * "dcmes" with "Title" or "rendition" with "layout". The constants fall into four namespaces:
 * "dcmes", "rendition", "html-meta" and "x-metadata". Each constant builds its own RoleImpl from
 * its two strings once, when the enum is initialized, and getMetadataProperty hands out that same
 * object.
 */
package com.amazon.q.a.model;

import com.amazon.q.b.model.impl.RoleImpl;

public enum MetadataKey {
   METADATA_PUBLISHER("dcmes", "Publisher"),
   METADATA_CREATION_DATE("dcmes", "Date"),
   METADATA_LANGUAGE("dcmes", "Language"),
   METADATA_AUTHORS("dcmes", "Creator"),
   METADATA_IDENTIFIER("dcmes", "Identifier"),
   METADATA_TITLE("dcmes", "Title"),
   METADATA_SUBJECT("dcmes", "Subject"),
   METADATA_CONTRIBUTOR("dcmes", "Contributor"),
   METADATA_RIGHTS("dcmes", "Rights"),
   METADATA_TYPE("dcmes", "Type"),
   METADATA_SOURCE("dcmes", "Source"),
   METADATA_DESCRIPTION("dcmes", "Description"),
   METADATA_FIXED_LAYOUT("rendition", "layout"),
   METADATA_BOOK_TYPE("html-meta", "Book-Type"),
   METADATA_ORIENTATION_LOCK("rendition", "orientation"),
   METADATA_FLOW("rendition", "flow"),
   METADATA_ORIGINAL_RESOLUTION("html-meta", "Original-Resolution"),
   METADATA_ZERO_GUTTER("html-meta", "Zero-Gutter"),
   METADATA_ZERO_MARGIN("html-meta", "Zero-Margin"),
   METADATA_REGION_MAGNIFICATION("html-meta", "RegionMagnification"),
   /**
    * A separate key from METADATA_REGION_MAGNIFICATION with the shorter "Region-Mag" name, so the
    * two spellings stay distinct constants.
    */
   METADATA_REGION_MAGNIFICATION2("html-meta", "Region-Mag"),
   METADATA_OVERRIDE_KINDLEFONTS("html-meta", "Override-Kindle-Fonts"),
   METADATA_DECOMPILED_SOURCE("html-meta", "decompiled-source"),
   METADATA_MIN_ASPECT_RATIO("html-meta", "amzn:min-aspect-ratio"),
   METADATA_MAX_ASPECT_RATIO("html-meta", "amzn:max-aspect-ratio"),
   METADATA_KINDLE_ILLUSTRATED("html-meta", "amzn:kindle-illustrated"),
   METADATA_GUIDED_VIEW_NATIVE("html-meta", "amzn:guided-view-native"),
   METADATA_TEXT_COLOR_CONTRAST("html-meta", "text-color-contrast"),
   METADATA_CREATE_RENDERABLE_YJ("html-meta", "amzn:create-renderable-file"),
   METADATA_CREATE_GRACEFUL_YJ("html-meta", "amzn:create-graceful-file"),
   METADATA_EMBEDDED_COVER("x-metadata", "EmbeddedCover"),
   METADATA_ADULT("x-metadata", "Adult"),
   METADATA_DISABLE_PUBLISHER_NOTES("html-meta", "amzn-publisher-note-disable"),
   METADATA_RETAIL_PRICE("x-metadata", "SRP"),
   METADATA_HAS_REPLICA_VIEW("x-metadata", "HasReplicaView"),
   METADATA_REVIEW("x-metadata", "Review"),
   METADATA_IMPRINT("x-metadata", "Imprint"),
   METADATA_DICTIONARY_VERY_SHORT_NAME("x-metadata", "DictionaryVeryShortName"),
   METADATA_DICTIONARY_IN_LANGUAGE("x-metadata", "DictionaryInLanguage"),
   METADATA_DICTIONARY_OUT_LANGUAGE("x-metadata", "DictionaryOutLanguage"),
   METADATA_PRIMARY_WRITTING_MODE("html-meta", "primary-writing-mode"),
   METADATA_GENERATOR("html-meta", "generator");

   /**
    * One instance per constant, created during enum initialization and kept for as long as the
    * enum class stays loaded.
    */
   private final RoleImpl m_metadataProperty = new RoleImpl();

   private MetadataKey(String namespace, String name) {
      this.m_metadataProperty.setName(namespace);
      this.m_metadataProperty.setScheme(name);
   }

   /**
    * Returns the shared instance, not a copy; since RoleImpl has setters, a change made through it
    * is seen by every later user of the same constant.
    */
   public RoleImpl getMetadataProperty() {
      return this.m_metadataProperty;
   }
}
