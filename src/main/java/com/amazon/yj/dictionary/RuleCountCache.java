/*
 * Keeps a process-wide map from rule string to SequencedWord, which the dictionary normalizer uses
 * to give each rule an integer id, and persists it as an Ion list of structs with rule, id and
 * count fields. loadFromFile fills the map from such a file and passes the largest loaded id to
 * SequencedWord.updateSequenceCounter; serialize writes the map back out.
 */
package com.amazon.yj.dictionary;

import com.amazon.ion.IonList;
import com.amazon.ion.IonReader;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.system.IonSystemBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class RuleCountCache {
  /**
   * Lazily created by getInstance; resetInstance drops it so the next getInstance starts with an
   * empty map.
   */
  private static RuleCountCache instance = null;

  /**
   * Keyed by each entry's word, the rule string.
   */
  private Map<String, SequencedWord> entries;

  private RuleCountCache() {
    entries = new HashMap<String, SequencedWord>();
  }

  public static synchronized RuleCountCache getInstance() {
    if (instance == null) {
      instance = new RuleCountCache();
    }

    return instance;
  }

  public static void resetInstance() {
    instance = null;
  }

  /**
   * A second entry for the same word replaces the first.
   */
  public void addEntry(SequencedWord sequenceWord) {
    entries.put(sequenceWord.getWord(), sequenceWord);
  }

  public boolean containsRule(String rule) {
    return entries.containsKey(rule);
  }

  public SequencedWord getEntry(String rule) {
    return entries.get(rule);
  }

  private static final String ID_KEY = "id";
  private static final String COUNT_KEY = "count";
  private static final String RULE_KEY = "rule";

  public void loadFromFile(String path, String file) {
    // A missing file leaves the cache unchanged; an IOException is printed and keeps any entries
    // already loaded.
    if (!new File(FilenameUtils.concat(path, file)).exists()) {
      return;
    }

    final IonSystem ionSystem = IonSystemBuilder.standard().build();

    try {
      final byte[] bytes = Files.readAllBytes(Paths.get(FilenameUtils.concat(path, file)));
      IonReader ionReader = ionSystem.newReader(new String(bytes, StandardCharsets.UTF_8));

      // Expects a top-level list: the first next and stepIn enter it, and each following value is
      // a struct stepped into in turn.
      ionReader.next();
      ionReader.stepIn();

      while (ionReader.next() != null) {
        ionReader.stepIn();
        String currentRule = null;
        long currentId = -1;
        // These defaults mark fields as absent: an entry is added only with a rule, a positive
        // count and a non-negative id.
        int currentCount = 0;
        while (ionReader.next() != null) {
          if (RULE_KEY.equals(ionReader.getFieldName())) {
            currentRule = ionReader.stringValue();
          }
          if (ID_KEY.equals(ionReader.getFieldName())) {
            currentId = ionReader.longValue();
          }
          if (COUNT_KEY.equals(ionReader.getFieldName())) {
            currentCount = ionReader.intValue();
          }
        }

        // The counter is raised even for records that are then rejected, whenever their id exceeds
        // the current sequence.
        if (currentId > SequencedWord.currentSequence()) {
          SequencedWord.updateSequenceCounter(currentId);
        }

        if (currentRule != null && currentCount > 0 && currentId > -1) {
          addEntry(new SequencedWord(currentRule, currentId, currentCount));
        }
        ionReader.stepOut();
      }

    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public IonValue serialize(IonSystem ionSystem) {
    IonList rules = ionSystem.newEmptyList();

    for (Map.Entry<String, SequencedWord> entry : entries.entrySet()) {
      // Entries with an empty word are not written.
      if (entry.getValue().getWord().isEmpty()) {
        continue;
      }

      IonStruct str = ionSystem.newEmptyStruct();

      // The word, sequence and priority are passed to b under the rule, id and count keys that
      // loadFromFile reads.
      str.b(RULE_KEY, ionSystem.newString(entry.getValue().getWord()));
      str.b(ID_KEY, ionSystem.newInt(entry.getValue().getSequence()));
      str.b(COUNT_KEY, ionSystem.newInt(entry.getValue().getPriority()));

      rules.add(str);
    }

    return rules;
  }

}
