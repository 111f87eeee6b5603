package com.amazon.template.semantics;

import java.util.Set;

/**
 * A semantic paragraph style of a template: the EPUB type it maps to and, for table of contents
 * entries, the entry it nests under and its default text.
 */
public class SemanticEntry {
  private final String name;
  private final boolean ncx;
  /**
   * Null for an entry at the top of the table of contents. The chain must not loop, or getLevel
   * never returns.
   */
  private final SemanticEntry predecessor;
  private final String epubType;
  private final String ncxText;
  private final boolean allCaps;

  public SemanticEntry(String name, boolean ncx, SemanticEntry predecessor, String epubType,
      String ncxText, boolean allCaps) {
    this.name = name;
    this.ncx = ncx;
    this.predecessor = predecessor;
    this.epubType = epubType;
    this.ncxText = ncxText;
    this.allCaps = allCaps;
  }

  public String getName() {
    return name;
  }

  public boolean isNcx() {
    return ncx;
  }

  public String getEpubType() {
    return epubType;
  }

  public String getNcxText() {
    return ncxText;
  }

  public boolean isAllCaps() {
    return allCaps;
  }

  /**
   * The table of contents level: one, plus one for each entry up the predecessor chain that the
   * book uses, so a chapter sits at level 1 in a book without parts and at level 2 in one with.
   */
  public int getLevel(Set<String> usedSemantics) {
    int level = 1;
    // Predecessors the book doesn't use add no level, so the chain may skip levels the book lacks.
    for (SemanticEntry entry = predecessor; entry != null; entry = entry.predecessor) {
      if (usedSemantics.contains(entry.name)) {
        level++;
      }
    }
    return level;
  }
}
