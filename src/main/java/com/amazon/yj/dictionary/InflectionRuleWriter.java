package com.amazon.yj.dictionary;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.value.BooleanValue;
import com.amazon.document.model.value.CompositeValue;
import com.amazon.document.model.value.ListPropertyValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.value.StringPropertyValue;
import com.amazon.error.CheckedLoggingException;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.runtime.IonRuntime;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.yj.normalizer.NativeNormalizer;
import com.amazon.yj.normalizer.NativeNormalizerHandle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for annotating the inflection information into the DocumentModel
 */

public class InflectionRuleWriter {

	/**
	 * Not read by any code in this class. addInflectionRules takes its limit from the caller.
	 */
	private final static int DEFAULT_LIMIT = 2;

	/**
	 * Adds the inflection rules and the first head word to the document model
	 * 
	 * @param documentModel (input) The input document model
	 * @param limit         (input) The threshold for normalization of inflection
	 *                      rules
	 * @throws CheckedLoggingException
	 */
	public static void addInflectionRules(DocumentModel documentModel, int limit) throws CheckedLoggingException {

		Map<String, Integer> rules = new HashMap<String, Integer>();

		NativeNormalizerHandle nativeNormalizerHandle = null;
		if (documentModel.getMetadata().hasProperty(PropertyKey.LANGUAGE)) {
			nativeNormalizerHandle = NativeNormalizer.create(documentModel.getMetadata().getProperty(PropertyKey.LANGUAGE).getString());
		}

		StringBuilder firstHeadWord = new StringBuilder();
		List<ReadingOrder> readingOrders = documentModel.getReadingOrders();
		// Only the first reading order is scanned. The first term that carries inflected words
		// becomes the first head word.
		processEntries(readingOrders.get(0).getSections(), rules, nativeNormalizerHandle, firstHeadWord);

		// Do the normalization of the dictionary
		DictionaryNormalizer.normalizeDictionary(documentModel, rules, limit, nativeNormalizerHandle);

		// Store cached rule count data into document model
		RuleCountCache ruleCountCache = RuleCountCache.getInstance();
		IonSystem system = IonRuntime.getInstance().getIonSystem();
		// The cache is a shared instance. What it serializes is independent of the local rules map
		// filled above.
		IonValue jsonObject = ruleCountCache.serialize(system);
		// Stored as a UTF-8 blob of the Ion text form, not as a structured value.
		com.amazon.document.model.value.PropertyValue2 propertyValue = documentModel.getValueFactory().createBinaryValue(jsonObject.toString()
				.getBytes(StandardCharsets.UTF_8));
		documentModel.getSettings(DocumentModel.Mode.DICTIONARY).putMetadata(PropertyKey.YJ_DICT_INFLECTION_RULES.getName(), propertyValue);

		// Store first headword in the dictionary
		propertyValue = documentModel.getValueFactory().createStringValue(firstHeadWord.toString());
		// If no entry had inflected words, this stores an empty string.
		documentModel.getSettings(DocumentModel.Mode.DICTIONARY).putMetadata(PropertyKey.YJ_DICT_FIRST_HEAD_WORD.getName(), propertyValue);

	};

	/**
	 * Traverse the content list sections to search for dictionary nodes. Derive
	 * inflection rules for the dictionary entries.
	 * 
	 * @param sections
	 * @param cachedRules
	 * @param nativeNormalizerHandle
	 * @throws CheckedLoggingException
	 */
	private static void processEntries(List<Section> sections, Map<String, Integer> cachedRules,
			NativeNormalizerHandle nativeNormalizerHandle, StringBuilder firstHeadWord) throws CheckedLoggingException {

		for (int i = 0; i < sections.size(); i++) {
			List<Container2> containers = StorylineUtils.getPageStoryline(sections.get(i)).getStoryLine().getChildren2();
			processEntryList(containers, cachedRules, nativeNormalizerHandle, firstHeadWord);
		}
	}

	/**
	 * Traverse the list of containers recursively to find dictionary nodes. Collect
	 * inflections data to construct the inflection rules.
	 * 
	 * @param containers
	 * @param cachedRules
	 * @param nativeNormalizerHandle
	 * @throws CheckedLoggingException
	 */
	private static void processEntryList(List<Container2> containers, Map<String, Integer> cachedRules,
			NativeNormalizerHandle nativeNormalizerHandle, StringBuilder firstHeadWord) throws CheckedLoggingException {

		// A container without children yields null here, which ends the branch.
		if (containers == null) {
			return;
		}

		for (int i = 0; i < containers.size(); i++) {
			Container2 container = containers.get(i);
			// Runs on every container, including CONTENT_LIST ones, before descending into its
			// children.
			normalizeTerm(container, cachedRules, nativeNormalizerHandle, firstHeadWord);

			if (container.getContainerId() == ContentKind.CONTENT_LIST) {
				// Traverse child containers of chapter/section
				processEntryList(container.getChildren2(), cachedRules, nativeNormalizerHandle, firstHeadWord);
			}
		}
	}

	/**
	 * Normalize the dictionary entry and construct the inflection rules based on
	 * inflected words
	 * 
	 * @param container
	 * @param cachedRules
	 * @param nativeNormalizerHandle
	 * @throws CheckedLoggingException
	 */
	private static void normalizeTerm(Container2 container, Map<String, Integer> cachedRules,
			NativeNormalizerHandle nativeNormalizerHandle, StringBuilder firstHeadWord) throws CheckedLoggingException {

		if (container.getDebugInfo().hasProperty(PropertyKey.YJ_DICT_TERM)) {
			BooleanValue bValue = new BooleanValue(false);
			container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_IS_NORMALIZED, bValue);

			// Normalize the dictionary term.
			ValueType valueType = container.getDebugInfo().getProperty(PropertyKey.YJ_DICT_TERM).getType();

			if (ValueType.VALUE_TYPE_STRING.equals(valueType)) {
				// Dictionary Term is a String property
				String term = container.getDebugInfo().getProperty(PropertyKey.YJ_DICT_TERM).getString();
				// The original term is kept so it can be stored as YJ_DICT_UNNORMALIZED_TERM next
				// to the normalized one.
				String origTerm = term;
				StringPropertyValue spv = new StringPropertyValue(origTerm);
				if (nativeNormalizerHandle != null) {
					term = nativeNormalizerHandle.normalize(term);

					if (!origTerm.equals(term)) {
						BooleanValue newValue = new BooleanValue(true);
						container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_IS_NORMALIZED);
						container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_IS_NORMALIZED, newValue);
					}
				}
				StringPropertyValue spv1 = new StringPropertyValue(term);
				container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_TERM);
				container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_TERM, spv1);
				container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_UNNORMALIZED_TERM, spv);
				// Process the inflection words
				if (container.getDebugInfo().hasProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS)) {
					List<PropertyValue2> inflectedWords = new ArrayList<PropertyValue2>();
					// Inflected words that normalize to the term itself are dropped from both the
					// stored list and the rules, so the two lists stay index-aligned.
					List<PropertyValue2> inflections = buildInflectionRules(term,
							container.getDebugInfo().getProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS).getList(),
							cachedRules, inflectedWords, nativeNormalizerHandle);
					container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS);
					container.getDebugInfo()
							.setProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS, new ListPropertyValue(inflectedWords));
					container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_RULES, new ListPropertyValue(inflections));
					// Set only from an entry that has inflected words. Entries without them never
					// supply the first head word.
					if (firstHeadWord.length() == 0) {
						firstHeadWord.append(term);
					}
				}
			} else if (ValueType.VALUE_TYPE_LIST.equals(valueType)) {
				// YJ_DICT_TERM is a list of strings

				List<PropertyValue2> terms = container.getDebugInfo().getProperty(PropertyKey.YJ_DICT_TERM).getList();
				List<PropertyValue2> normalizedTerms = new ArrayList<PropertyValue2>();
				List<PropertyValue2> origTerms = new ArrayList<PropertyValue2>();
				for (int i = 0; i < terms.size(); i++) {
					String term = terms.get(i).getString();
					String origTerm = term;
					origTerms.add(new StringPropertyValue(origTerm));
					if (nativeNormalizerHandle != null) {
						term = nativeNormalizerHandle.normalize(term);
						// One changed term out of the list is enough to mark the whole container
						// as normalized.
						if (!origTerm.equals(term)) {
							BooleanValue newValue = new BooleanValue(true);
							container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_IS_NORMALIZED);
							container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_IS_NORMALIZED, newValue);
						}
					}
					normalizedTerms.add(new StringPropertyValue(term));
				}
				ListPropertyValue origList = new ListPropertyValue(origTerms);
				ListPropertyValue newList = new ListPropertyValue(normalizedTerms);
				container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_TERM);
				container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_UNNORMALIZED_TERM);
				container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_TERM, newList);
				container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_UNNORMALIZED_TERM, origList);

				// Process the inflection words for each term
				if (container.getDebugInfo().hasProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS)) {
					List<PropertyValue2> terminflectedWords = container.getDebugInfo()
							.getProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS).getList();
					List<PropertyValue2> rules = new ArrayList<PropertyValue2>();
					for (int i = 0; i < terminflectedWords.size(); i++) {
						// Elements without nested inflected words are copied into the rules list
						// unchanged, with their word left unnormalized.
						PropertyMap inflections = terminflectedWords.get(i).getComposite();
						if (inflections.hasProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS)) {
							// The word is read before its presence is checked below, so a missing
							// YJ_DICT_WORD can fail here before the explicit exception is reached.
							String term = inflections.getProperty(PropertyKey.YJ_DICT_WORD).getString();
							if (nativeNormalizerHandle != null) {
								term = nativeNormalizerHandle.normalize(term);
							}
							List<PropertyValue2> inflectedWords = new ArrayList<PropertyValue2>();
							List<PropertyValue2> inflectionRule = buildInflectionRules(term,
									inflections.getProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS).getList(),
									cachedRules, inflectedWords, nativeNormalizerHandle);
							inflections.removeProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS);
							inflections.setProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS,
									new ListPropertyValue(inflectedWords));
							inflections.setProperty(PropertyKey.YJ_DICT_RULES, new ListPropertyValue(inflectionRule));
							if (inflections.hasProperty(PropertyKey.YJ_DICT_WORD)) {
								inflections.removeProperty(PropertyKey.YJ_DICT_WORD);
								inflections.setProperty(PropertyKey.YJ_DICT_WORD, new StringPropertyValue(term));
							} else {
								throw new CheckedLoggingException(MessageCode.YJ_DICTIONARY_RULES_INVALID_INFLECTION_STRUCTURE, "yj.dictionary.word is missing");
							}
							if (firstHeadWord.length() == 0) {
								firstHeadWord.append(term);
							}
						}
						rules.add(new CompositeValue(inflections));
					}
					// In list form the per-word maps end up under YJ_DICT_RULES and the
					// container-level YJ_DICT_INFLECTED_WORDS is removed.
					container.getDebugInfo().removeProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS);
					container.getDebugInfo().setProperty(PropertyKey.YJ_DICT_RULES, new ListPropertyValue(rules));
				}
			}
		}
	}

	/**
	 * Builds the normalized inflected words and corresponding inflection rules
	 * 
	 * @param term                   - Dictionary term
	 * @param words                  - List of dictionary inflected words
	 * @param cachedRules            - Cached rules
	 * @param inflectedWords         - Updated list of normalized inflection words
	 * @param nativeNormalizerHandle - Normalizer for the given language
	 * @return List rules.
	 * @throws CheckedLoggingException
	 */
	private static List<PropertyValue2> buildInflectionRules(String term, List<PropertyValue2> words,
			Map<String, Integer> cachedRules, List<PropertyValue2> inflectedWords,
			NativeNormalizerHandle nativeNormalizerHandle) throws CheckedLoggingException {

		List<PropertyValue2> inflectionRules = new ArrayList<PropertyValue2>();
		for (int j = 0; j < words.size(); j++) {
			String norm_word = words.get(j).getString();
			String orig_word = norm_word;

			if (nativeNormalizerHandle != null) {
				// Normalize the inflection word
				norm_word = nativeNormalizerHandle.normalize(norm_word);
			}
			if (!term.equals(norm_word) && !term.equals(norm_word)) {
				inflectedWords.add(new StringPropertyValue(orig_word));
				inflectionRules.add(buildRule(term, norm_word, cachedRules));
			}
		}
		return inflectionRules;
	}

	/**
	 * Creates the inflection rule for the given term and inflected word
	 * 
	 * @param term                   - Dictionary term
	 * @param word                   - Normalized inflected word.
	 * @param cachedRules            - Cached rules
	 */
	private static PropertyValue2 buildRule(String term, String word, Map<String, Integer> cachedRules)
			throws CheckedLoggingException {

		StringBuilder forwardRuleSB = new StringBuilder();
		StringBuilder backwardRuleSB = new StringBuilder();
		// The inflected word is the source and the term is the target, so the rule rewrites an
		// inflected form into the lemma.
		InflectionRuleGenerator.generateRule(word, term, forwardRuleSB, backwardRuleSB);

		String rule = mergeRules(forwardRuleSB.toString(), backwardRuleSB.toString());
		int cnt = 0;
		if (cachedRules.containsKey(rule)) {
			cnt = cachedRules.get(rule);
		}
		cnt++;
		cachedRules.put(rule, cnt);

		return new StringPropertyValue(rule);
	}

	/**
	 * Merge the two forms of rules into one rule
	 * 
	 * @param forwardRule  - Forward rule
	 * @param backwardRule - Backward rule
	 * @return Merged rule
	 * @throws CheckedLoggingException
	 */
	public static String mergeRules(String forwardRule, String backwardRule) throws CheckedLoggingException {

		// Merge the forward and backward rule
		String fruleTokens[] = forwardRule.split(";");
		String bruleTokens[] = backwardRule.split(";");
		// The forward and backward scripts must describe the same edits, so their token counts
		// must match.
		if (fruleTokens.length != bruleTokens.length) {
			throw new CheckedLoggingException(MessageCode.YJ_DICTIONARY_RULES_INVALID_RULE_STRUCTURE, "Non-matching prefix and suffix count");
		}
		StringBuilder rule = new StringBuilder();

		List<String> frules = new ArrayList<String>();
		List<String> brules = new ArrayList<String>();

		String store_prefix = null;
		String store_suffix = null;

		// Forward token i is paired with backward token count-1-i, since the backward script lists
		// the same edits in reverse order.
		for (int i = 0, j = bruleTokens.length - 1; i < fruleTokens.length && j >= 0; i++, j--) {

			String fformToks[] = fruleTokens[i].split("(\\+)|(-)|(\\*)|(/)");
			String bformToks[] = bruleTokens[j].split("(\\+)|(-)|(\\*)|(/)");

			// A token that does not split into exactly a position and a value is skipped. An empty
			// chunk after the final ';' is already dropped by split.
			if (fformToks.length != 2 || bformToks.length != 2) {
				continue;
			}

			int fpos = Integer.parseInt(fformToks[0]);
			int bpos = Integer.parseInt(bformToks[0]);
			String fvalue = fformToks[1];
			String bvalue = bformToks[1];

			// A delete pair ('/' with '-') or an insert pair ('*' with '+') describes the same
			// edit from both ends. The smaller position decides which side's form is kept.
			if ((fruleTokens[i].indexOf('/') >= 0 && bruleTokens[j].indexOf('-') >= 0)
					|| (fruleTokens[i].indexOf('*') >= 0 && bruleTokens[j].indexOf('+') >= 0)) {

				// we found prefix and suffix, merge with the complete string
				if (fvalue.equals(bvalue) || fvalue.equals(new StringBuilder(bvalue).reverse().toString())) {

					// Example: "4/ed" against "0-ed" keeps the backward form, because 0 is nearer
					// its end than 4 is to the start.
					if (fpos < bpos) {
						frules.add(fruleTokens[i]);
					} else {
						brules.add(bruleTokens[j]);
					}
				} else {

					throw new CheckedLoggingException(MessageCode.YJ_DICTIONARY_RULES_INVALID_RULE_STRUCTURE, "Non-matching prefix and suffix pattern");
				}
			} else {

				// if only half prefix, half suffix, we need to store the string
				if (store_prefix == null && store_suffix == null) {
					store_prefix = fvalue;
					store_suffix = bvalue;
				} else {
					// found the other half, merge the two strings with the values from the
					// previously stored strings
					if (fvalue.equals(store_suffix) || fvalue.equals(new StringBuilder(store_suffix).reverse().toString())) {
						if (bvalue.equals(store_prefix)
								|| bvalue.equals(new StringBuilder(store_prefix).reverse().toString())) {
							if (fpos < bpos) {
								// Both halves come from adjacent tokens, so i-1 and j+1 refer to
								// the stored half.
								frules.add(fruleTokens[i - 1]);
								frules.add(fruleTokens[i]);
							} else {
								brules.add(bruleTokens[j + 1]);
								brules.add(bruleTokens[j]);
							}
							store_prefix = null;
							store_suffix = null;
						} else {
							throw new CheckedLoggingException(MessageCode.YJ_DICTIONARY_RULES_INVALID_RULE_STRUCTURE, "Non-matching prefix and suffix pattern");
						}
					} else {
						throw new CheckedLoggingException(MessageCode.YJ_DICTIONARY_RULES_INVALID_RULE_STRUCTURE, "Non-matching prefix and suffix pattern");
					}
				}
			}

		}
		for (int i = 0; i < frules.size(); i++) {
			rule.append(frules.get(i));
			rule.append(";");
		}
		// Backward tokens are appended in reverse so that, like the forward ones, they read in
		// their original script order.
		for (int i = brules.size() - 1; i >= 0; i--) {
			rule.append(brules.get(i));
			rule.append(";");
		}

		return rule.toString();

	}

}
