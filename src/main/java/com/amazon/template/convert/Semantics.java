/*
 * Loads the semantics configuration once, at class initialization, and answers static lookups on
 * it. For each semantic name it gives the EPUB type, ncx text and level, and for each EPUB type
 * whether it is an ncx type or an all-caps type. The three collections come from SemanticsLoader
 * and are never reassigned, and a load failure aborts class initialization.
 */
package com.amazon.template.convert;

import com.amazon.template.semantics.SemanticEntry;
import com.amazon.ion.IonException;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/** Semantics maps semantic tags and paragraph styles to EPUB types and ncx names and levels. */
public class Semantics {

  private static final Set<String> ncxTypes;
  private static final Map<String, SemanticEntry> semantics;
  private static final Set<String> allCapsTypes;

  /** Loads the semantics configuration file */
  static {
    try {
      // The environment variable takes precedence over a system property of the same name. When
      // either is set, the file path is prefixed with it.
      String envRoot = System.getenv("YJCONVERSION_ENV_ROOT");
      if (envRoot == null) {
        envRoot = System.getProperty("YJCONVERSION_ENV_ROOT");
      }
      boolean envPathSpecified = false;
      String semanticsPath = "data/semantics.ion";

      if (envRoot != null) {
        envPathSpecified = true;
        semanticsPath = FilenameUtils.concat(envRoot, semanticsPath);
      }

      final SemanticsLoader.SemanticsData semanticsData = SemanticsLoader.load(semanticsPath, envPathSpecified);
      semantics = semanticsData.getEntries();
      ncxTypes = semanticsData.getNcxTypes();
      allCapsTypes = semanticsData.getAllCapsTypes();
    } catch (final IOException | IonException e) {
      throw new RuntimeException(e);
    }
  }

  private Semantics() {}

  public static boolean isNcxType(final String name) {
    return ncxTypes.contains(name);
  }

  public static boolean isAllCapsType(final String name) {
    return allCapsTypes.contains(name);
  }

  public static int getLevel(final String name, final Set<String> ncxCounterSet) {
    final String epubType = getEpubType(name);
    // Non-zero only when the name is known and its EPUB type is in the ncx set. An unknown name
    // returns 0 without consulting ncxCounterSet.
    return containsSemantic(name) && isNcxType(epubType)
        ? semantics.get(name).getLevel(ncxCounterSet)
        : 0;
  }

  public static boolean containsSemantic(final String name) {
    return semantics.containsKey(name);
  }

  public static String getEpubType(final String name) {
    if (!semantics.containsKey(name)) {
      return null;
    }
    return semantics.get(name).getEpubType();
  }

  public static Collection<String> getSemanticNames() {
    // Returns the map's key set view, not a copy.
    return semantics.keySet();
  }

  public static String getNcxText(final String name) {
    if (!semantics.containsKey(name)) {
      return null;
    }
    return semantics.get(name).getNcxText();
  }

  /** Given an epub type, find a matching semantic entry, or null */
  public static String findSemanticByEpubType(final String type) {
    for (final Map.Entry<String, SemanticEntry> e : semantics.entrySet()) {
      // Linear scan over a HashMap. When several entries share a type, which name is returned
      // depends on iteration order.
      if (e.getValue().getEpubType().equals(type)) {
        return e.getKey();
      }
    }
    return null;
  }

  public static boolean isFirstParagraph(final String semantic) {
    return "KChapterFirstParagraph".equals(semantic) || "KFirstParagraph".equals(semantic);
  }
}
