/*
 * Holds a book's publication-wide settings and descriptive metadata in mutable fields that callers
 * fill through setters and read back through getters. Direction, orientation lock, fixed width and
 * fixed height are write-once and are checked with Validate, which throws IllegalArgumentException
 * on a conflicting value. The subjects set and the extra-value and reference lists are handed out
 * live. getDimensions and getSubjectsText derive text from stored fields, and the nested
 * PageProgressionDirection enum turns "ltr" and "rtl" into constants.
 */
package com.amazon.q.a.publication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class PublicationMetadata {
   /**
    * Most string fields start as "", so getters return empty text, not null, until a setter stores
    * null.
    */
   private String direction = "";
   private String fixedHeight = "";
   private String fixedWidth = "";
   private String layoutType = "";
   private String orientationLock = "";
   private boolean fixedLayout = false;
   private String language = "";
   private String identifier = "";
   private String title = "";
   private String creator = "";
   /**
    * Unlike the string fields, this set can become null through setSubjects, which getSubjectsText
    * handles.
    */
   private Set<String> subjects = new HashSet();
   private String publisher = "";
   private String pageStyle = "";
   private String renditionClass = "";
   private String guide = "";
   private boolean prepared = false;
   private String scheme = "";
   private String isbn = "";
   private String url = "";
   private String heading = "";
   private String href = "";
   private String contentType = "";
   private String metaName = "";
   private String property = "";
   private String content = "";
   private String primaryColor = "";
   /**
    * These lists are final and only grow; their getters return the live lists, so callers can
    * modify them directly.
    */
   private final List<String> extraValues = new ArrayList();
   private final List<LabeledKey> references = new ArrayList();
   private String bodyDirection = "";
   private String fontFamily = "";
   private boolean completed = false;
   /**
    * Null until setAccessibility is called; there is no empty default here.
    */
   private AccessibilityMetadata accessibility;

   public Set<String> getSubjects() {
      // Returns the stored set itself, the same object a caller passed to setSubjects.
      return this.subjects;
   }

   // Subjects as comma-separated text: Set.toString() without the surrounding brackets.
   public String getSubjectsText() {
      String subjectsText = null;
      if (this.subjects != null) {
         // HashSet.toString gives "[a, b]" in iteration order, which HashSet does not fix. For
         // {"Fiction", "History"} the result is "Fiction, History" or "History, Fiction"; an empty
         // set gives "" and a null set gives null.
         String tmp = this.subjects.toString();
         subjectsText = tmp.substring(1, tmp.length() - 1);
      }

      return subjectsText;
   }

   public void setSubjects(Set<String> subjects) {
      this.subjects = subjects;
   }

   public String getCreator() {
      return this.creator;
   }

   public void setCreator(String creator) {
      this.creator = creator;
   }

   public String getLanguage() {
      return this.language;
   }

   public void setLanguage(String language) {
      this.language = language;
   }

   public String getTitle() {
      return this.title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getIdentifier() {
      return this.identifier;
   }

   public void setIdentifier(String identifier) {
      this.identifier = identifier;
   }

   public String getPublisher() {
      return this.publisher;
   }

   public void setPublisher(String publisher) {
      this.publisher = publisher;
   }

   public String getOrientationLock() {
      return this.orientationLock;
   }

   // Once set, only an equal value (ignoring case) is accepted.
   public void setOrientationLock(String orientationLock) {
      if (StringUtils.isNotBlank(this.orientationLock)) {
         Validate.isTrue(this.orientationLock.equalsIgnoreCase(orientationLock), "Orientation lock cannot be reset.");
      } else {
         this.orientationLock = orientationLock;
      }

   }

   public String getDirection() {
      return this.direction;
   }

   /**
    * A blank current value counts as unset. With "rtl" stored, setDirection("RTL") passes and
    * keeps "rtl", while setDirection("ltr") throws IllegalArgumentException with "Direction cannot
    * be reset from rtl to ltr". setDirection(null) also throws, because equalsIgnoreCase(null) is
    * false.
    */
   public void setDirection(String direction) {
      if (StringUtils.isNotBlank(this.direction)) {
         Validate.isTrue(this.direction.equalsIgnoreCase(direction), "Direction cannot be reset from " + this.direction + " to " + direction);
      } else {
         this.direction = direction;
      }

   }

   public String getFixedHeight() {
      return this.fixedHeight;
   }

   /**
    * Same write-once rule as setDirection; a first call with null or blank text leaves the height
    * open for a later value.
    */
   public void setFixedHeight(String fixedHeight) {
      if (StringUtils.isNotBlank(this.fixedHeight)) {
         Validate.isTrue(this.fixedHeight.equalsIgnoreCase(fixedHeight), "Fixed Height cannot be reset.");
      } else {
         this.fixedHeight = fixedHeight;
      }

   }

   public String getFixedWidth() {
      return this.fixedWidth;
   }

   public void setFixedWidth(String fixedWidth) {
      if (StringUtils.isNotBlank(this.fixedWidth)) {
         Validate.isTrue(this.fixedWidth.equalsIgnoreCase(fixedWidth), "Fixed Width cannot be reset.");
      } else {
         this.fixedWidth = fixedWidth;
      }

   }

   public String getDimensions() {
      // Width comes first: width "1024" and height "768" give "1024x768"; if either is null or
      // blank the result is "", never a partial value.
      return !StringUtils.isBlank(this.fixedWidth) && !StringUtils.isBlank(this.fixedHeight) ? this.fixedWidth + "x" + this.fixedHeight : "";
   }

   public String getLayoutType() {
      return this.layoutType;
   }

   /**
    * Stored as given, with no check against fixedLayout; the two fields are set independently.
    */
   public void setLayoutType(String layoutType) {
      this.layoutType = layoutType;
   }

   public boolean isFixedLayout() {
      return this.fixedLayout;
   }

   public void setFixedLayout(boolean fixedLayout) {
      this.fixedLayout = fixedLayout;
   }

   public String getPageStyle() {
      return this.pageStyle;
   }

   public void setPageStyle(String pageStyle) {
      this.pageStyle = pageStyle;
   }

   public void setRenditionClass(String renditionClass) {
      this.renditionClass = renditionClass;
   }

   public String getRenditionClass() {
      return this.renditionClass;
   }

   public String getGuide() {
      return this.guide;
   }

   public boolean isPrepared() {
      return this.prepared;
   }

   public void setPrepared(boolean prepared) {
      this.prepared = prepared;
   }

   public void setGuide(String guide) {
      this.guide = guide;
   }

   public void setScheme(String scheme) {
      this.scheme = scheme;
   }

   public String getScheme() {
      return this.scheme;
   }

   public void setIsbn(String isbn) {
      this.isbn = isbn;
   }

   public String getIsbn() {
      return this.isbn;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getUrl() {
      return this.url;
   }

   public void setHeading(String heading) {
      this.heading = heading;
   }

   public String getHeading() {
      return this.heading;
   }

   public void setHref(String href) {
      this.href = href;
   }

   public String getHref() {
      return this.href;
   }

   public void setContentType(String contentType) {
      this.contentType = contentType;
   }

   public String getContentType() {
      return this.contentType;
   }

   public void setMetaName(String metaName) {
      this.metaName = metaName;
   }

   public String getMetaName() {
      return this.metaName;
   }

   public void setProperty(String property) {
      this.property = property;
   }

   public String getProperty() {
      return this.property;
   }

   public void setContent(String content) {
      this.content = content;
   }

   public String getContent() {
      return this.content;
   }

   public void setPrimaryColor(String primaryColor) {
      this.primaryColor = primaryColor;
   }

   public String getPrimaryColor() {
      return this.primaryColor;
   }

   public void addExtraValues(List<String> extraValues) {
      // A null or empty list is ignored; otherwise every element is appended, duplicates included,
      // and later changes to the argument list do not reach this list.
      if (extraValues != null && extraValues.size() != 0) {
         this.extraValues.addAll(extraValues);
      }

   }

   public List<String> getExtraValues() {
      return this.extraValues;
   }

   public void addReferences(List<LabeledKey> references) {
      // Same append rule as addExtraValues; the LabeledKey objects themselves are shared, so later
      // setter calls on them show here.
      if (references != null && references.size() != 0) {
         this.references.addAll(references);
      }

   }

   public List<LabeledKey> getReferences() {
      return this.references;
   }

   public void setBodyDirection(String direction) {
      this.bodyDirection = direction;
   }

   public String getBodyDirection() {
      return this.bodyDirection;
   }

   public void setFontFamily(String fontFamily) {
      this.fontFamily = fontFamily;
   }

   public String getFontFamily() {
      return this.fontFamily;
   }

   public void setCompleted(boolean completed) {
      this.completed = completed;
   }

   /**
    * Final, so subclasses cannot change how completion is reported.
    */
   public final boolean isCompleted() {
      return this.completed;
   }

   public void setAccessibility(AccessibilityMetadata accessibility) {
      this.accessibility = accessibility;
   }

   public AccessibilityMetadata getAccessibility() {
      return this.accessibility;
   }

   /**
    * Each constant carries its direction string, "rtl" or "ltr".
    */
   public static enum PageProgressionDirection {
      RIGHT_TO_LEFT("rtl"),
      LEFT_TO_RIGHT("ltr");

      String pageProgDir;

      private PageProgressionDirection(String pageProgDir) {
         this.pageProgDir = pageProgDir;
      }

      public String getPageProgressionDirectionString() {
         return this.pageProgDir;
      }

      /**
       * Exact, case-sensitive match: "ltr" gives LEFT_TO_RIGHT and "rtl" gives RIGHT_TO_LEFT,
       * while "LTR", "" or null give null, since equals runs on the constant's own string.
       */
      public static PageProgressionDirection getPageProgressionDirection(String ppdString) {
         if (LEFT_TO_RIGHT.pageProgDir.equals(ppdString)) {
            return LEFT_TO_RIGHT;
         } else {
            return RIGHT_TO_LEFT.pageProgDir.equals(ppdString) ? RIGHT_TO_LEFT : null;
         }
      }
   }
}
