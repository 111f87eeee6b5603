/*
 * Rewrites dictionary entry metadata in the first reading order of a document model, walking each
 * section's page storyline and descending into content lists. normalizeEntry reshapes one
 * container's debug info and calls normalizeRules, which moves inflected words whose rule count is
 * at most maxCount into term lists, optionally passing them through the native normalizer.
 * normalizeRules also decrements the shared rules map as it takes words. Remaining rule strings
 * are then replaced by integer sequence ids through mapRules, which reads and fills the
 * RuleCountCache singleton. That map and that cache carry state from one entry to the next across
 * the whole document.
 */
package com.amazon.yj.dictionary;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.value.CompositeValue;
import com.amazon.document.model.value.IntValue;
import com.amazon.document.model.value.ListPropertyValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyMapImpl;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.value.StringPropertyValue;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.yj.normalizer.NativeNormalizerHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DictionaryNormalizer {

  public static void normalizeDictionary(DocumentModel documentModel, Map<String, Integer> rules, int maxCount,
      NativeNormalizerHandle normalizer) throws CheckedLoggingException {
    normalizeContents(documentModel, rules, maxCount, normalizer);
  }

  private static void normalizeContents(final DocumentModel documentModel, Map<String, Integer> rules, int maxCount,
      NativeNormalizerHandle normalizer) throws CheckedLoggingException {
    // Only the first reading order is processed; sections of any other reading order are left
    // untouched.
    final List<Section> sections = documentModel.getReadingOrders().get(0).getSections();
    for (int i = 0; i < sections.size(); i++) {
      normalizeList(StorylineUtils.getPageStoryline(sections.get(i)).getStoryLine().getChildren2(), rules,
          maxCount, normalizer);
    }
  }

  private static void normalizeList(List<Container2> list, Map<String, Integer> rules, int maxCount,
      NativeNormalizerHandle normalizer) throws CheckedLoggingException {
    // A null child list is treated as empty.
    if (list == null) {
      return;
    }

    for (int i = 0; i < list.size(); i++) {
      Container2 container = list.get(i);
      normalizeEntry(container, rules, maxCount, normalizer);
      // Each container is handled before its children, and only content-list containers are
      // descended into, so entries nested under other kinds are not visited.
      if (container.getContainerId() == ContentKind.CONTENT_LIST) {
        normalizeList(container.getChildren2(), rules, maxCount, normalizer);
      }
    }
  }

  private static void normalizeEntry(Container2 container, Map<String, Integer> rules, int maxCount,
      NativeNormalizerHandle normalizer) throws CheckedLoggingException {
    boolean hasNormalized = false;
    List<PropertyValue2> unnormalizedTerms = new ArrayList<PropertyValue2>();

    // An is_normalized flag set earlier carries over, so finishEntry keeps the unnormalized terms
    // even if nothing changes in this pass; finishEntry then removes the flag.
    if (container.getDebugInfo().hasProperty(PropertyKey.YJ_DICT_IS_NORMALIZED)) {
      hasNormalized = container.getDebugInfo().getProperty(PropertyKey.YJ_DICT_IS_NORMALIZED).getBoolean();
    }

    // Only entries with both a term and rules are normalized.
    if (container.getDebugInfo().hasProperty(PropertyKey.YJ_DICT_TERM)
        && container.getDebugInfo().hasProperty(PropertyKey.YJ_DICT_RULES)) {

      final ValueType termType = container.getDebugInfo().getProperty(PropertyKey.YJ_DICT_TERM).getType();

      // A string term is the first-pass shape: the taken inflected words go into a new terms list
      // and the original term is appended last, turning the term into a list.
      if (ValueType.VALUE_TYPE_STRING.equals(termType)) {
        List<PropertyValue2> terms = new ArrayList<PropertyValue2>();

        PropertyMap dictionaryDebugInfo = container.getDebugInfo();
        hasNormalized = (normalizeRules(dictionaryDebugInfo, terms, unnormalizedTerms, rules, maxCount, normalizer) || hasNormalized);
        // Fetched after normalizeRules, so it reflects the rules that call left in place.
        final List<PropertyValue2> originalRules = dictionaryDebugInfo.getProperty(PropertyKey.YJ_DICT_RULES).getList();

        boolean hadSimpleRules = false;

        // The term becomes a list only when at least one word was taken; with two taken words,
        // terms ends as [w1, w2, term] and unnormalizedTerms as [u1, u2, unnormalized term].
        if (terms.size() > 0) {

          final String term = dictionaryDebugInfo.getProperty(PropertyKey.YJ_DICT_TERM).getString();
          final String unnormalizedTerm = dictionaryDebugInfo.getProperty(PropertyKey.YJ_DICT_UNNORMALIZED_TERM).getString();

          terms.add(new StringPropertyValue(term));
          unnormalizedTerms.add(new StringPropertyValue(unnormalizedTerm));

          container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_TERM);
          container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_TERM, new ListPropertyValue(terms));
          container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS);

          // Leftover rules are wrapped in a single composite holding the original term as its
          // word, the same per-word shape the list branch below iterates over.
          if (originalRules.size() > 0) {
            PropertyMap wordProp = new PropertyMapImpl();
            wordProp.setProperty(PropertyKey.YJ_DICT_WORD, new StringPropertyValue(term));
            wordProp.setProperty(PropertyKey.YJ_DICT_RULES, new ListPropertyValue(mapRules(originalRules, rules)));
            CompositeValue cv = new CompositeValue(wordProp);
            List<PropertyValue2> values = new ArrayList<PropertyValue2>();
            values.add(cv);
            container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_RULES, new ListPropertyValue(values));
            hadSimpleRules = true;
          }
        }

        // When no word was taken or no rule is left, rules stays a flat list, now of integer ids
        // instead of strings.
        if (!hadSimpleRules) {
          container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_RULES);
          container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_RULES,
              new ListPropertyValue(mapRules(originalRules, rules)));
        }

      } else if (ValueType.VALUE_TYPE_LIST.equals(termType)) {
        // A list term means the entry was already reshaped: each rule composite is normalized
        // again and its taken words are appended to this shared term list.
        List<PropertyValue2> normalized = container.getDebugInfo().getProperty(PropertyKey.YJ_DICT_TERM).getList();
        // The existing unnormalized list replaces the empty local one, so newly recorded words are
        // appended after the earlier ones.
        unnormalizedTerms = container.getDebugInfo().getProperty(PropertyKey.YJ_DICT_UNNORMALIZED_TERM).getList();
        if (container.getDebugInfo().hasProperty(PropertyKey.YJ_DICT_RULES)) {

          final List<PropertyValue2> oldRules = container.getDebugInfo().getProperty(PropertyKey.YJ_DICT_RULES).getList();
          List<PropertyValue2> newRules = new ArrayList<PropertyValue2>();

          for (int i = 0; i < oldRules.size(); i++) {
            PropertyValue2 pv = oldRules.get(i);
            PropertyMap dictionaryDebugInfo= pv.getComposite();
            hasNormalized = normalizeRules(dictionaryDebugInfo, normalized, unnormalizedTerms, rules, maxCount, normalizer)
                || hasNormalized;
            dictionaryDebugInfo.removeProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS);

            List<PropertyValue2> originalRules = dictionaryDebugInfo.getProperty(PropertyKey.YJ_DICT_RULES).getList();

            // A composite with no rules left is skipped, so it does not reach newRules and drops
            // out of the entry.
            if (originalRules.size() == 0) {
              continue;
            }

            dictionaryDebugInfo.removeProperty(PropertyKey.YJ_DICT_RULES);
            dictionaryDebugInfo.setProperty(PropertyKey.YJ_DICT_RULES, new ListPropertyValue(mapRules(originalRules, rules)));

            newRules.add(new CompositeValue(dictionaryDebugInfo));
          }

          // Term and rules are replaced only after the loop, because normalizeRules appends to
          // normalized during it.
          container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_TERM);
          container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_TERM, new ListPropertyValue(normalized));

          container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_RULES);
          container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_RULES, new ListPropertyValue(newRules));
        }
      }
    }

    // Runs for every visited container, including ones without dictionary properties, so
    // is_normalized is removed everywhere.
    finishEntry(container, hasNormalized, unnormalizedTerms);
  }

  /**
   * Keeps the unnormalized-term list only when some word changed in this pass or an earlier one;
   * otherwise the unnormalized term property is dropped.
   */
  private static void finishEntry(Container2 container, boolean hasNormalized, List<PropertyValue2> unnormalizedTerms) {
    if (hasNormalized) {
      // An empty list leaves any existing unnormalized term in place rather than replacing it.
      if (unnormalizedTerms.size() > 0) {
        container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_UNNORMALIZED_TERM);
        container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_UNNORMALIZED_TERM,
            new ListPropertyValue(unnormalizedTerms));
      }
    } else {
      container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_UNNORMALIZED_TERM);
    }

    container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_IS_NORMALIZED);
  }

  // Mutates propertyMap and value lists
  private static boolean normalizeRules(PropertyMap propertyMap, List<PropertyValue2> normalized,
      List<PropertyValue2> unnormalized, Map<String, Integer> rules, int maxCount,
      NativeNormalizerHandle normalizer) throws CheckedLoggingException {
    // True only if the normalizer changed at least one word; words taken unchanged still return
    // false.
    boolean normalizationSucceeded = false;

    // Without rules nothing is taken and the inflected words stay on the map.
    if (!propertyMap.hasProperty(PropertyKey.YJ_DICT_RULES)) {
      return normalizationSucceeded;
    }

    // Normalized rules are removed from this list; the remaining ones are
    // used to rebuild the rules property.
    final List<PropertyValue2> propertyRules = propertyMap.getProperty(PropertyKey.YJ_DICT_RULES).getList();

    List<PropertyValue2> propertyInflectedWords = new ArrayList<PropertyValue2>();
    if (propertyMap.hasProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS)) {
      propertyInflectedWords = propertyMap.getProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS).getList();
    }

    int i = 0;

    // Rules and inflected words are parallel lists: index i of one pairs with index i of the
    // other.
    if (propertyRules.size() != propertyInflectedWords.size()) {
      throw new CheckedLoggingException(MessageCode.YJ_DICTIONARY_RULES_INVALID_INFLECTION_STRUCTURE,
          "Non-matching rules and inflected words");
    }

    // Taken pairs are removed at i without advancing i, so the next pair slides into place; i
    // advances only past rules above maxCount. Example: rules [a, b] with a=5, b=1 and maxCount 3
    // keeps a at index 0, then takes b's word, leaving [a].
    while (propertyInflectedWords.size() > 0 && i < propertyRules.size()) {
      String rule = propertyRules.get(i).getString();
      // Counts live in the shared rules map, so a decrement here affects every later entry.
      int ruleCount = rules.get(rule);
      if (ruleCount == 0) {
        throw new CheckedLoggingException(MessageCode.YJ_DICTIONARY_RULES_INVALID_INFLECTION_STRUCTURE,
            "Unexpected rule count");
      }

      if (ruleCount > maxCount) {
        // This rule isn't common, don't normalize it
        i++;
        continue;
      }

      String word = propertyInflectedWords.get(i).getString();
      final String wordBeforeNormalization = word;
      // The original word is recorded even without a normalizer, keeping unnormalized aligned one
      // to one with normalized.
      unnormalized.add(new StringPropertyValue(word));

      // With a null normalizer words are kept as they are and this method returns false.
      if (normalizer != null) {
        word = normalizer.normalize(word);
        normalizationSucceeded = normalizationSucceeded || !wordBeforeNormalization.equals(word);
      }

      normalized.add(new StringPropertyValue(word));
      propertyRules.remove(i);
      propertyInflectedWords.remove(i);
      ruleCount--;

      // Example: a rule at count 2 drops to 1 and stays in the map; at count 1 it reaches 0 and is
      // removed.
      if (ruleCount > 0) {
        rules.put(rule, ruleCount);
      } else {
        // Drop rules whose count is used up.
        rules.remove(rule);
      }
    }

    // Inflected words are removed even when some were kept for rules above maxCount, so those
    // words are no longer stored on the entry.
    propertyMap.removeProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS);
    return normalizationSucceeded;
  }

  /**
   * Converts each rule string, in order, to its integer id through toRuleReference; the result has
   * the same length as the input.
   */
  private static List<PropertyValue2> mapRules(List<PropertyValue2> rules, Map<String, Integer> tabool) {
    List<PropertyValue2> result = new ArrayList<PropertyValue2>();
    for (int i = 0; i < rules.size(); ++i) {
      result.add(toRuleReference(rules.get(i).getString(), tabool));
    }
    return result;
  }

  /**
   * Returns the cached sequence for a known rule; an unseen rule is wrapped in a new SequencedWord
   * with its count from tabool and cached, so later occurrences of the same rule string get the
   * same id.
   */
  private static PropertyValue2 toRuleReference(String rule, Map<String, Integer> tabool) {
    if (RuleCountCache.getInstance().containsRule(rule)) {
      SequencedWord word = RuleCountCache.getInstance().getEntry(rule);
      return new IntValue(word.getSequence());
    } else {
      SequencedWord word = new SequencedWord(rule, tabool.get(rule));
      RuleCountCache.getInstance().addEntry(word);
      return new IntValue(word.getSequence());
    }
  }
}
