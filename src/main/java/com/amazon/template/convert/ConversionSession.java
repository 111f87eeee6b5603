/*
 * Wraps one Word converter, built from the template path and work directory, and passes it the
 * semantic style names loaded by Semantics to check and fill placeholders. Each query delegates to
 * that converter.
 */
package com.amazon.template.convert;

import com.amazon.document.spi.DocumentConverter;
import com.amazon.document.spi.word.WordDocumentConverter;

import java.util.Map;

/** Represents a word document in conversion */
public class ConversionSession {

  private DocumentConverter converter;

  public ConversionSession(String dotxPath, String dirPath) throws Exception {
    this.converter = new WordDocumentConverter(dotxPath, dirPath);
    // Reloads every template into FontTemplateManager's shared static map, replacing any set
    // loaded by an earlier session.
    FontTemplateManager.loadTemplates(dirPath); // once per session
  }

  public boolean isSemanticsValid() throws Exception {
    return converter.hasPlaceholders(Semantics.getSemanticNames());
  }

  public boolean isComplete() throws Exception {
    return converter.isValidTemplate();
  }

  public String getName() throws Exception {
    return converter.getBaseName();
  }

  public String getSemanticsName() throws Exception {
    return converter.fillPlaceholders(Semantics.getSemanticNames());
  }

  public Map<String, int[]> getCounts() {
    return converter.getReplacementCounts();
  }
}
