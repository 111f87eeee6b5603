/*
 * Reads the semantics Ion file and hands the parsed datagram to
 * TemplateConfigReader.readSemantics. That call returns the entries, ncx types and all-caps types
 * bundled in one SemanticsData.
 */
package com.amazon.template.convert;

import com.amazon.template.semantics.SemanticEntry;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonException;
import com.amazon.yj.ion.tool.IonFileReader;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/** SemanticsLoader loads the semantics configuration file */
public class SemanticsLoader {

  /**
   * Holds the entries by semantic name, the EPUB types flagged ncx and those flagged all-caps. It
   * stores the given references as they are.
   */
  static class SemanticsData {

    private Map<String, SemanticEntry> entries;
    private Set<String> ncxTypes;
    private Set<String> allCapsTypes;

    SemanticsData(
        final Map<String, SemanticEntry> entries,
        final Set<String> ncxTypes,
        final Set<String> allCapsTypes) {
      this.entries = entries;
      this.ncxTypes = ncxTypes;
      this.allCapsTypes = allCapsTypes;
    }

    public Map<String, SemanticEntry> getEntries() {
      return this.entries;
    }

    public Set<String> getNcxTypes() {
      return this.ncxTypes;
    }

    public Set<String> getAllCapsTypes() {
      return this.allCapsTypes;
    }
  }

  public static SemanticsData load(final String path, final boolean ionFileDirSpecifiedPath)
      throws IonException, IOException {
    // ionFileDirSpecifiedPath goes straight to IonFileReader; Semantics sets it true only when an
    // env root prefixed the path.
    final IonDatagram datagram = IonFileReader.readIonFile(path, ionFileDirSpecifiedPath);
    return TemplateConfigReader.readSemantics(datagram);
  }
}
