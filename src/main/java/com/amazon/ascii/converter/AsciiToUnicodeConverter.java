/*
 * Converts text written in a legacy font encoding into Unicode, using a rule table read from an
 * XML mapping file. The constructor turns each Map element into a Rule keyed by the upper-cased
 * hex codes of its ASCII text, with a pre modifier (source), a main target and a post modifier
 * (comment). convert first splits the input greedily, longest key first, into a list of rules,
 * then walks that list writing each target into the output field. While doing so it moves pre
 * modifiers in front of the consonant cluster and post modifiers after it, and sends leading
 * combining marks and final post modifiers to the ShiftBuffer. The input and output fields are
 * reset by every call and edited by the private helpers, so calls on one instance share that
 * state.
 */
package com.amazon.ascii.converter;

import static com.amazon.font.config2.CharacterSetLoader.parseHexString;
import static com.amazon.font.config2.CharacterSetLoader.toHexCodes;

import com.amazon.unicode.charmap.CharClass;
import com.amazon.unicode.charmap.CharClassifier;
import com.amazon.unicode.charmap.RuleTable;
import com.amazon.unicode.charmap.Rule;
import com.amazon.unicode.charmap.ShiftBuffer;
import com.amazon.font.config.FontConverterConfig;
import com.amazon.error.LogShortcuts;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;

import lombok.NonNull;

import com.ibm.icu.lang.UCharacter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Represents the conversion Utility used to convert an ASCII to unicode. <br>
 * {@link #convert(String, ShiftBuffer)} public method is used to convert the data. <br>
 * Internally each characters are appended to an result Array depending on the Character type in the Character set. <br>
 * The ICU library is used to check whether an unmapped character is printable.
 */
public class AsciiToUnicodeConverter {
  /**
   * Classes of a leading syllable that have nothing to attach to in the converted text, so convert
   * shifts such syllables out instead of writing them.
   */
  private final static List<CharClass> combiningTypes = Arrays.asList(CharClass.DependentVowel, CharClass.Modifier, CharClass.Halant, CharClass.Nukta);
  /**
   * Filled once by the constructor; keys and values are hex strings with four digits per
   * character.
   */
  private final RuleTable map = new RuleTable();
  private final CharClassifier characterSet;
  private String input = "";
  /**
   * Rebuilt by each convert call and edited in place by placeCombiningMark and insertIntoOutput,
   * which rely on its current end.
   */
  private String output = "";
  /**
   * Kept only so missing-mapping messages can name the file.
   */
  private String mapFileLocation = "";

  /**
   * Creates the converter by loading the mapping of ASCII to unicode.
   * 
   * @param mapFileLocation location of the mapping file that maps ASCII to unicode
   * @param characterSet classifier for the unicode characters of the script
   */
  public AsciiToUnicodeConverter(@NonNull String mapFileLocation, @NonNull CharClassifier characterSet) {
    if (mapFileLocation == null) {
      throw new IllegalArgumentException("mapFileLocation is marked non-null but is null");
    }
    if (characterSet == null) {
      throw new IllegalArgumentException("characterSet is marked non-null but is null");
    }
    this.characterSet = characterSet;
    this.mapFileLocation = mapFileLocation;
    // Parse and I/O failures are logged rather than thrown, so the converter may be built with an
    // empty or partial table.
    loadMapping(this.mapFileLocation, map);
  }

  /**
   * Reads every Map element, takes its first Unicode element's children preConsonantUnicode,
   * unicode and postNextConsonantUnicode as source, target and comment, and stores the rule under
   * the upper-cased text of the first ASCII element. A Map without a Unicode or ASCII child makes
   * item(0) return null and throws NullPointerException, which is not among the caught exceptions.
   */
  private void loadMapping(@NonNull String mapFileLocation, @NonNull RuleTable mapObject) {
    if (mapFileLocation == null) {
      throw new IllegalArgumentException("mapFileLocation is marked non-null but is null");
    }
    if (mapObject == null) {
      throw new IllegalArgumentException("mapObject is marked non-null but is null");
    }
    File spreadsheet = new File(mapFileLocation);
    DocumentBuilderFactory documentFactory = null;
    DocumentBuilder documentBuilder = null;
    Document document = null;
    documentFactory = DocumentBuilderFactory.newInstance();
    try {
      // external entities and DTDs are never loaded from the mapping file
      documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      documentFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      documentBuilder = documentFactory.newDocumentBuilder();
      document = documentBuilder.parse(spreadsheet);

      // Merges adjacent text nodes so each child's text is read as a single value.
      document.getDocumentElement().normalize();

      NodeList nList = document.getElementsByTagName("Map");

      for (int temp = 0; temp < nList.getLength(); temp++) {

        Node nNode = nList.item(temp);

        if (nNode.getNodeType() == Node.ELEMENT_NODE) {

          Element eElement = (Element) nNode;

          Node unicodeNodeList = eElement.getElementsByTagName("Unicode").item(0);
          Rule rule = new Rule();
          // Whitespace text nodes between the child elements match none of the three names and are
          // skipped; fields with no element keep the Rule defaults.
          for (int i = 0; i < unicodeNodeList.getChildNodes().getLength(); i++) {
            Node unicodeNode = unicodeNodeList.getChildNodes().item(i);
            String nodeName = unicodeNode.getNodeName();
            String unicodeElement = unicodeNode.getTextContent();
            // Upper-casing keeps the stored values in the same case as the upper-cased keys.
            if (!unicodeElement.isEmpty())
              unicodeElement = unicodeElement.toUpperCase();
            else {
              unicodeElement = "";
            }
            if (nodeName.equals("preConsonantUnicode")) {
              rule.setSource(unicodeElement);
            } else if (nodeName.equals("unicode")) {
              rule.setTarget(unicodeElement);
            } else if (nodeName.equals("postNextConsonantUnicode")) {
              rule.setComment(unicodeElement);
            }
          }
          mapObject.addRule(eElement.getElementsByTagName("ASCII").item(0).getTextContent().toUpperCase(), rule);

        }
      }
      // Must run after all rules are added; convert divides the result by 4 to get the longest
      // match in input characters.
      mapObject.computeMaxKeyLength();
    } catch (ParserConfigurationException | SAXException | IOException e) {
      // Rules added before the failure stay in the table.
      LogShortcuts.log(MessageCode.YJ_ASCII_CONVERTER_CONFIGURATION_ERROR, new String[0]);
    }
  }
  
  /**
   * Copies the first four hex digits of nextToken and prevToken to the front of gclass and
   * preClass and classifies that first target code. Callers read the builders' lengths as flags:
   * non-empty gclass means there is a target code, non-empty preClass means there is a pre
   * modifier. A token shorter than four digits leaves its builder unchanged, and a short target
   * gives Undefined.
   */
  CharClass extractCharacterType(String nextToken, String prevToken, StringBuilder gclass, StringBuilder preClass) {
    CharClass token;
    if (nextToken.length() >= 4) {
      gclass.insert(0, nextToken.substring(0, 4));
      token = characterSet.classify(gclass.toString());
    } else {
      gclass.insert(0, "");
      token = CharClass.Undefined;
    }
    
    if (prevToken.length() >= 4) {
      preClass.insert(0, prevToken.substring(0, 4));
    } else {
      preClass.insert(0, "");
    }
    return token;
  }

  /**
   *
   * @param data data in ASCII format that needs to be converted to unicode
   * @param shiftBuffer receives the modifiers that are shifted out of the converted text
   * @return unicode converted text
   * @throws UncheckedLoggingException when a printable character has no mapping
   */
  public String convert(@NonNull String data, ShiftBuffer shiftBuffer) throws UncheckedLoggingException {
    if (data == null) {
      throw new IllegalArgumentException("data is marked non-null but is null");
    }
    this.input = data;
    this.output = "";

    if (input.isEmpty()) {
      return "";
    }
    // Four hex digits per character, so a longest key of 12 digits allows matches of up to three
    // input characters.
    int maxAsciiKeyLen = (map.getMaxKeyLength() / 4);

    ArrayList<Rule> syllables = new ArrayList<Rule>();

    int index = 0;
    while (index < input.length()) {
      // Last index of the match window, clipped to the input. Example: index 5, window 3, input
      // length 6 gives end 7, clipped to 5, so only one character is tried.
      int end = index + maxAsciiKeyLen - 1;
      if (end >= input.length())
        end = input.length() - 1;

      boolean found = false;
      String tmp = "";

      // longest match first
      for (int i = end; i >= index; --i) {
        tmp = toHexCodes(input.substring(index, i + 1));

        if (map.hasRule(tmp)) {
          Rule saved = map.getRule(tmp);
          // The end-of-line flag is true when the match reaches the last input character.
          syllables.add(reorderSyllable(syllables, saved, ((i + 1) < input.length()) ? false : true));

          // Remembered so the next search starts right after the matched text.
          end = i;
          found = true;
          break;
        }

      }
      // After a failed search tmp holds the hex of the single character at index, because the
      // shortest candidate is tried last.
      if (!found) {
        if (isPrintableHex(tmp)) {
          // Missing mapping
          String word = getWordAt(input, index);
          FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MISSING_MAPPING, word, tmp, mapFileLocation);
          throw new UncheckedLoggingException(MessageCode.YJ_ASCII_TO_UNICODE_ERROR_MISSING_MAPPING, word, tmp, mapFileLocation);
        }

        // An unmapped non-printable character is passed through as its own code, and one character
        // is consumed.
        Rule rule = new Rule();
        rule.setTarget(tmp);
        syllables.add(rule);
        index += 1;
      } else {
        index = end + 1;
      }

    }

    // Second pass: writes the syllables into output, placing pre and post modifiers relative to
    // their neighbours.
    int length = syllables.size();
    String extraCombiners = "";
    for (int i = 0; i < length; i++) {

      if (i == 0) {
        // leading pre modifiers and combining marks go to the shift buffer
        Rule newRule = syllables.get(i);
        String unicode = newRule.getTarget(), modifiers = newRule.getSource();
        StringBuilder gclass = new StringBuilder();
        StringBuilder preClass = new StringBuilder();
        CharClass token = CharClass.Undefined;

        token = extractCharacterType(unicode, modifiers, gclass, preClass);
        // Consumes leading syllables that have a pre modifier or start with a combining class,
        // sending them to the shift buffer; it stops at the first syllable with neither.
        while ((preClass.length() > 0) || ((gclass.length() > 0) && combiningTypes.contains(token))) {
          if (preClass.length() > 0)
            shiftBuffer.append(ShiftBuffer.ShiftType.PREUNICODE, parseHexString(modifiers));
          if ((gclass.length() > 0) && combiningTypes.contains(token)) {
            shiftBuffer.append(ShiftBuffer.ShiftType.INPLACEUNICODE, parseHexString(unicode));
          }
          // When every syllable was shifted out, i moves past the end so nothing is written, and
          // the check further down leaves the loop.
          if (!(i + 1 < length)) {
            ++i;
            break;
          }
          // Cleared because extractCharacterType inserts at the front rather than replacing the
          // contents.
          gclass = gclass.delete(0, gclass.length());
          preClass = preClass.delete(0, preClass.length());
          ++i;
          newRule = syllables.get(i);
          unicode = newRule.getTarget();
          modifiers = newRule.getSource();
          token = extractCharacterType(unicode, modifiers, gclass, preClass);
        }
      }

      // A final post modifier goes to the shift buffer. When the syllable has a target, its
      // comment is cleared before that target is written; otherwise nothing of the syllable is
      // written.
      if (i == length - 1) {
        Rule newRule = syllables.get(i);
        String unicode = newRule.getComment(), modifiers = newRule.getTarget();
        if ((unicode != null) && (unicode.length() > 0)) { // append post unicode modifier to previous unicode
          shiftBuffer.append(ShiftBuffer.ShiftType.POSTUNICODE, parseHexString(unicode));
          if ((modifiers != null) && (modifiers.length() > 0)) { // single syllable with pre and post modifications, reset
                                                                 // comment
            newRule.setComment(null);
          } else {
            break; // pre modifier for next character has already been appended while writing out previous
                   // character
          }
        }
      }

      if (i >= length)
        break;

      Rule presentWord = syllables.get(i);
      Rule prevWord = null, nextWord = null;
      if (i > 0)
        prevWord = syllables.get(i - 1);
      if (i < (length - 1))
        nextWord = syllables.get(i + 1);

      // The target is written first; the modifiers are then placed around it.
      output = new StringBuilder(output).append(parseHexString(presentWord.getTarget())).toString();

      // Post modifiers that placeCombiningMark deferred are retried after this target, wrapped in
      // a temporary rule, and anything still deferred is kept for the next round.
      if (!extraCombiners.isEmpty()) // place pending extra modifiers
      {
        Rule newRule = new Rule();
        newRule.setComment(extraCombiners);

        if (nextWord == null)
          extraCombiners = placeCombiningMark("", newRule, new Rule());
        else
          extraCombiners = placeCombiningMark("", newRule, nextWord);
      }

      if (nextWord != null) { // next syllable has pre modifiers
        // The next syllable's pre modifier is inserted now, in front of the cluster that ends the
        // output.
        if (!nextWord.getSource().isEmpty()) {
          if (prevWord != null) {
            insertIntoOutput(parseHexString(nextWord.getSource()));
          } else {
            // For the first syllable both pre modifiers go to position 0. Example: output K, own
            // source P, next source N gives PK and then NPK.
            StringBuilder sb = new StringBuilder(output);
            output = sb.insert(0, parseHexString(presentWord.getSource())).toString();
            output = sb.insert(0, parseHexString(nextWord.getSource())).toString();
          }
        }
      } else if (prevWord == null) // only syllable
      {
        // Single syllable: its pre modifier goes first and its post modifier last.
        StringBuilder sb = new StringBuilder(output);
        output = sb.insert(0, parseHexString(presentWord.getSource())).toString();
        output = sb.append(parseHexString(presentWord.getComment())).toString();
      }

      if (prevWord != null) // previous syllable had post modifiers, otherwise post modifier already placed at end for
                            // single syllable character
      {
        // The previous syllable's post modifier is placed once the current target is in the
        // output; without a next syllable it and the current one are appended directly.
        if (!prevWord.getComment().isEmpty()) {
          if (nextWord != null) {
            extraCombiners = placeCombiningMark(extraCombiners, prevWord, nextWord);
          } else {
            StringBuilder sb = new StringBuilder(output);
            output = sb.append(parseHexString(prevWord.getComment())).toString();
            output = sb.append(parseHexString(presentWord.getComment())).toString();
          }
        }
      }
    }

    return output;
  }

  /**
   * Does work only when characterSet.isIgnored accepts the configured script name, otherwise it
   * returns the matched rule unchanged. It rewrites a copy of the last syllable and puts it back
   * into the list only when a rewrite applies. At end of line it also returns a rewritten copy of
   * the matched rule, so the rule from the table is not changed through this method.
   */
  private Rule reorderSyllable(ArrayList<Rule> syllables, Rule saved, boolean isEOL) {
    if (characterSet.isIgnored(FontConverterConfig.TAMIL_SCRIPT_NAME)) {
      // works on a copy of the previous syllable, or of the matched rule when there is none
      int lookBack = 2;
      Rule current;
      if (syllables.size() > 0) {
        Rule lastRule = syllables.get(syllables.size() - 1);
        current = new Rule();
        current.setComment(lastRule.getComment());
        current.setSource(lastRule.getSource());
        current.setTarget(lastRule.getTarget());
      } else {
        current = new Rule();
        current.setComment(saved.getComment());
        current.setSource(saved.getSource());
        current.setTarget(saved.getTarget());
      }

      String targetText = current.getTarget();
      // A target shorter than one code is left as matched.
      if ((targetText == null) || (targetText.length() < 4)) {
        return saved;
      }

      // index is the target length in hex digits, so the last code spans index - 4 to index.
      int index = targetText.length();
      if ((targetText.substring(index - 4, index).equalsIgnoreCase(""))) {
        if (saved.getTarget().equalsIgnoreCase("") ||
         saved.getTarget().equalsIgnoreCase("") ||
         saved.getTarget().equalsIgnoreCase("")) {
          targetText = targetText.substring(0, index - 4).concat("");

          current.setTarget(targetText);
          syllables.set(syllables.size() - 1, current); // replace top stack word with cleaned version
        }
      }

      int eIndex = targetText.indexOf("");
      CharClass target = CharClass.Undefined;
      if (saved.getTarget().length() >= 4) {
        target = characterSet.classify(saved.getTarget().substring(0, 4));
      }

      // A rewrite is tried when the searched text is found before the last code, or when earlier
      // syllables exist and the matched rule does not start with a dependent vowel, halant or
      // modifier.
      if (eIndex >= 0 &&  ((eIndex + 4 < index) || (syllables.size() > 0 && target != CharClass.DependentVowel &&
       target != CharClass.Halant && target != CharClass.Modifier))) {

        fixInPlaceMapping(targetText, index, eIndex, current, lookBack, syllables);

        // if there are no previous matra's to attach to return right away
        if (syllables.size() <= 0)
          return current;

        syllables.set(syllables.size() - 1, current); // replace top stack word with fixed version

      }

      if (isEOL) { // special case: end of line
        Rule endRule = new Rule();
        endRule.setComment(saved.getComment());
        endRule.setSource(saved.getSource());
        endRule.setTarget(saved.getTarget());
        // The matched rule is not in the list yet, so a look-back of 1 makes the last syllable its
        // predecessor.
        int endLookBack = 1;

        targetText = endRule.getTarget();
        if ((targetText != null) && (targetText.length() >= 4)) {

          index = targetText.length();
          eIndex = targetText.indexOf("");
          if (eIndex >= 0) {
            fixInPlaceMapping(targetText, index, eIndex, endRule, endLookBack, syllables);
          }
          return endRule;
        } else {
          return saved;
        }
      }
    }
    
    return saved;
  }

  /**
   * Rewrites the target of the given rule when its marker can be attached in place.
   *
   * @param targetText target text of the rule
   * @param index length of the target text
   * @param eIndex position of the marker in the target text
   * @param saved rule whose target is rewritten
   * @param i how many syllables back the previous syllable is looked up
   * @param syllables syllables converted so far
   */
  public void fixInPlaceMapping(String targetText, int index, int eIndex, Rule saved, int i, ArrayList<Rule> syllables) {
    // Tries three cases in order, each replacing text in saved's target: the searched text lies
    // inside a target longer than two codes, preceded by the compared code and allowed by
    // canAttachAt; or the target starts with it and the syllable i back ends with the compared
    // code; or the syllable i + 1 back has a matching post modifier.
    if (targetText.contains("") && index > 8 && canAttachAt(targetText, eIndex, index) &&
        (targetText.substring(eIndex - 4, eIndex).equalsIgnoreCase(""))) {

      targetText = targetText.replace("", "");
      saved.setTarget(targetText);
    } else if (syllables.size() >= i) {
      // check the ending of the previous syllable
      String prevToken = syllables.get(syllables.size() - i).getTarget();
      int prevLen = 0;
      if (prevToken != null)
        prevLen = prevToken.length();

      if ((targetText.substring(0, 4).equalsIgnoreCase("")) && (prevLen >= 4) &&
       (prevToken.substring(prevLen - 4, prevLen).equalsIgnoreCase("")) && canAttachAt(targetText, 0, index)) {

        targetText = targetText.replace("", "");
        saved.setTarget(targetText);

      } else if (syllables.size() >= (i + 1)) {
        // check the post modifier of the syllable before that
        Rule prevCharacter = syllables.get(syllables.size() - (i + 1));
        if ((prevCharacter.getComment() != null) && (prevCharacter.getComment().equalsIgnoreCase("")) &&
            canAttachAt(targetText, eIndex, index)) {
          targetText = targetText.replace("", "");
          saved.setTarget(targetText);
        }
      }
    }
  }

  /**
   * Classifies the code that follows the one at start, digits start + 4 to start + 8. It returns
   * false when that code is a dependent vowel, halant or modifier, and true when it is anything
   * else or absent. Example: start 0 with index 8 tests the second code.
   */
  private boolean canAttachAt(String targetText, int start, int index) {
    CharClass matra = CharClass.Undefined;

    if (index > start + 4) {
      String matraValue = targetText.substring(start + 4, start + 8);
      matra = characterSet.classify(matraValue);
    }

    if (matra != CharClass.Undefined &&
      (matra == CharClass.DependentVowel || matra == CharClass.Halant || matra == CharClass.Modifier))
      return false;
    else
      return true;
  }

  /**
   * Return if hex value is a printable string or not
   *
   * @param tmp hex value
   * @return if hex value is a printable string or not
   */
  public boolean isPrintableHex(String tmp) {

    // Treats the hex as a single code point. ICU general categories 12 to 16, the separators,
    // controls and format characters, count as not printable, as does anything ICU's isPrintable
    // rejects.
    int value = Integer.parseInt(tmp, 16);
    int charType = UCharacter.getType(value);

    if ((charType <= UNICODE_TYPE_MAX && charType >= UNICODE_TYPE_MIN) || !UCharacter.isPrintable(value)) {
      return false;
    }
    return true;
  }

  /**
   * Places prevWord's post modifier by the classes of the last two output characters and of the
   * next syllable's first code. It returns the modifiers to defer: after a halant or a halant plus
   * nukta when the mark is not a consonant, or after a consonant when the next syllable starts
   * with a halant. After a modifier, a dependent vowel or nukta goes in front of that modifier;
   * otherwise it is appended.
   */
  private String placeCombiningMark(String extras, Rule prevWord, Rule nextWord) {
    String comment = prevWord.getComment();
    // Only the first code of the modifier decides its class.
    CharClass extraType = characterSet.classify(comment.substring(0, 4));
    boolean hasNext = false;
    if (nextWord != null) {
      if (!nextWord.getTarget().isEmpty())
        hasNext = true;
    }
    CharClass prevType = CharClass.Undefined;
    if (!output.isEmpty()) {
      // Classifies the last UTF-16 char of the output through its hex code.
      String lastUnicode = output.charAt(output.length() - 1) + "";
      prevType = characterSet.classify(toHexCodes(lastUnicode));
    }
    CharClass prev2Type = CharClass.Undefined;
    if (output.length() > 1) {
      String lastUnicode = output.charAt(output.length() - 2) + "";
      prev2Type = characterSet.classify(toHexCodes(lastUnicode).trim());
    }
    CharClass nextType = null;
    if (hasNext)
      nextType = characterSet.classify(nextWord.getTarget().substring(0, 4));
    if (output.isEmpty()) // only character
    {
      output = new StringBuilder(output).append(parseHexString(prevWord.getComment())).toString();
    } else if ((prevType == CharClass.Halant) && (extraType != CharClass.Consonant)) {
      // Deferred modifiers are kept as hex, not Unicode, because they are passed back later as a
      // rule comment and parsed then.
      extras = new StringBuilder(extras).append(prevWord.getComment()).toString();
    } else if (prevType == CharClass.Consonant) {
      if (hasNext && (nextType == CharClass.Halant)) {
        extras = new StringBuilder(extras).append(prevWord.getComment()).toString();
        return extras;
      }

      output = new StringBuilder(output).append(parseHexString(prevWord.getComment())).toString();

    } else if ((prevType == CharClass.Nukta) && (prev2Type == CharClass.Halant) && (extraType != CharClass.Consonant)) {
      extras = new StringBuilder(extras).append(prevWord.getComment()).toString();
    } else if ((prevType == CharClass.Modifier) &&
     ((extraType == CharClass.DependentVowel) || (extraType == CharClass.Nukta))) {
      output = new StringBuilder(output).insert(output.length() - 1, parseHexString(prevWord.getComment())).toString();
    } else {
      output = new StringBuilder(output).append(parseHexString(prevWord.getComment())).toString();
    }

    return extras;
  }

  /*
   * Inserts the given unicode in front of the last consonant cluster of the output, stepping back over
   * combining marks, halants and nuktas.
   */

  private void insertIntoOutput(String unicode) {

    // Walks back from the last character over dependent vowels, nuktas, modifiers, non-printing
    // characters and halant-joined consonants, then inserts at the start of that cluster. Example:
    // K, halant, S, vowel sign: prev 3 is the vowel sign, so prev becomes 2; S is a consonant
    // after a halant after K, so prev becomes 0; the text goes at 0.
    int prev = output.length() - 1; // prev is the index of the last character of the output
    // Empty output: the text is inserted at position 0.
    if (output.isEmpty())
      prev = 0;

    while (prev > 0) {
      String presentWord = toHexCodes(output.charAt(prev) + "");

      CharClass presentType;
      CharClass prevType = CharClass.Undefined;
      CharClass prev2Type = CharClass.Undefined;
      CharClass prev3Type = CharClass.Undefined;

      presentType = characterSet.classify(presentWord);

      if (prev - 1 >= 0) {
        String prevWord = toHexCodes(output.charAt(prev - 1) + "");
        prevType = characterSet.classify(prevWord);
      }

      if (prev - 2 >= 0) {
        String prev2Word = toHexCodes(output.charAt(prev - 2) + "");
        prev2Type = characterSet.classify(prev2Word);
      }

      // Requires prev of at least 3 so that prev - 3 is a valid index.
      if (prev - 2 > 0) {
        String prev3Word = toHexCodes(output.charAt(prev - 3) + "");
        prev3Type = characterSet.classify(prev3Word);
      }

      if ((presentType == CharClass.DependentVowel) || (presentType == CharClass.Nukta) ||
        (presentType == CharClass.Modifier) || (presentType == CharClass.NonPrintingCharacter)) {
        --prev;
        continue;
      } else if ((presentType == CharClass.Consonant) && (prev > 1)) {
        if (prevType == CharClass.Halant) {
          if (prev2Type == CharClass.Consonant) {
            prev -= 2;
            continue;
          } else if ((prev2Type == CharClass.Nukta) && (prev3Type == CharClass.Consonant)) {
            prev -= 3;
            continue;
          }
        }

        if ((prevType == CharClass.Nukta) &&
         (prev2Type == CharClass.Halant) && (prev3Type == CharClass.Consonant)) {

          prev -= 3;
          continue;
        }
      } else if ((presentType == CharClass.Halant)) {
        if (prevType == CharClass.Consonant) {
          --prev;
          continue;
        } else if ((prevType == CharClass.Nukta) && (prev2Type == CharClass.Consonant)) {
          prev -= 2;
          continue;
        }
      }

      // Any other pattern ends the walk; the text goes in front of the character at prev.
      break;
    }

    output = new StringBuilder(output).insert(prev, unicode).toString();
  }

  /**
   * Extends from start to the nearest spaces on both sides. A space found on the left is kept, so
   * "ab cd" from index 4 gives " cd", and a start on a space gives an empty string.
   */
  private String getWordAt(String sentence, int start) {
    if ((sentence == null) || (sentence.isEmpty()))
      return "";

    int from = start, to = start;
    int count = sentence.length();

    while ((from > 0) && sentence.charAt(from) != ' ') {
      --from;
    }

    while ((to < count) && sentence.charAt(to) != ' ') {
      ++to;
    }

    return sentence.substring(from, to);
  }
  private static final int SCRIPT_PREFIX_LENGTH = 3;
  /**
   * Bounds of the ICU general category values that isPrintableHex treats as not printable.
   */
  private static final int UNICODE_TYPE_MIN = 12;
  private static final int UNICODE_TYPE_MAX = 16;
}
