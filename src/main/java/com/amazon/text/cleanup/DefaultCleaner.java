/*
 * Detects characters whose Unicode script is outside an allowed list, and parses garbage-cleanup
 * rule files into render elements. scanScripts walks a cluster one char at a time and skips
 * digits. It keeps two instance counters, one for common or inherited characters and one for
 * characters of any unlisted script, and adds warning or error entries to the caller's
 * GarbageList. checkCluster wraps scanScripts with a per-text memo, so scanning stops once that
 * text has reported a mismatch, and processCluster zeroes the counters. loadRules is static and
 * gives subclasses their rule lists.
 */
package com.amazon.text.cleanup;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.output.render.ElementList;
import com.amazon.text.cluster.ActionRule;
import com.amazon.text.cluster.CategoryReplaceRule;
import com.amazon.text.cluster.CharacterSorter;
import com.amazon.text.cluster.ConditionRule;
import com.amazon.text.cluster.DeduplicateRule;
import com.amazon.text.cluster.RuleSet;
import com.amazon.text.validation.Cleaner;
import com.amazon.text.validation.GarbageInfo;
import com.amazon.text.validation.GarbageInfo.GarbageType;
import com.amazon.text.validation.GarbageList;
import com.ibm.icu.lang.UScript;
import com.ibm.icu.text.BreakIterator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Basic default cleanup implementation.
 *
 *
 */
public class DefaultCleaner implements Cleaner {
    /**
     * The cleaner's own word iterator: setText changes an iterator, so cleaners, which are made
     * for each text, share none.
     */
    protected final BreakIterator wordBreaker = BreakIterator.getWordInstance();
    /**
     * Name of the environment variable whose value, when set, is put with a separator before a
     * subclass's relative rules path; DevaCleaner reads it in its static initializer.
     */
    protected static final String ENV_ROOT_KEY = "YJCONVERSION_ENV_ROOT";
    public static final Logger2 logger = MessageLoaderFactory.getInstance();
    /**
     * Running totals from scanScripts, kept across its calls and reset only by processCluster, so
     * the checks at the end of scanScripts compare totals since the last reset.
     */
    private int mismatchCount = 0;
    private int commonCount = 0;
    /**
     * Memo for checkCluster: the last text seen, compared ignoring case, and whether scanning it
     * has already returned a mismatch (1) or not yet (0).
     */
    private String lastText;
    private int lastResult = 0;
    /**
     * The common-script warning needs more than three counted characters: a total of 3 adds
     * nothing, a total of 4 adds one entry.
     */
    private static final int COMMON_THRESHOLD = 3;

    @Override
    public void processCluster(StringBuilder word, StringBuilder language, ArrayList<String> scripts, GarbageList garbageList, int offset, String originalString)
            throws CheckedLoggingException {
        // This class's cluster step does no scanning; it only zeroes both counters so the next
        // scanScripts call starts from zero.
        commonCount = 0;
        mismatchCount = 0;
    }

    @Override
    public void normalize(StringBuilder input, StringBuilder output) throws CheckedLoggingException {
        // none
    }

    public int getMismatchCount() {
        return mismatchCount;
    }

    public int getCommonCount() {
        return commonCount;
    }

    public void checkCluster(String originalString, StringBuilder word, ArrayList<String> scripts, GarbageList garbageList, int offset) {
        // A null or empty memo, or a different text, restarts the memo with a zero result, so the
        // first cluster of each new text is scanned; "AB" after "ab" counts as the same text.
        if (lastText == null || lastText.length() <= 0 || !lastText.equalsIgnoreCase(originalString)) {
            lastText = originalString;
            lastResult = 0;
        }
        if (lastText.equalsIgnoreCase(originalString)) {
            // Once a scan of this text returns 1, later clusters of the same text are not scanned,
            // so consecutive calls with one text add at most one MISMATCH_SCRIPT entry.
            if (lastResult == 0) {
                lastResult = scanScripts(word, scripts, garbageList, offset, originalString);
            }
        }
    }

    /*
     * 1.MISMATCH_SCRIPT (ERROR Level Garbage) 2.COMMON_SCRIPT_THRESHOLD_COUNT
     * (WARNING Level Garbage)
     */
    public int scanScripts(StringBuilder word, ArrayList<String> scripts, GarbageList garbageList, int offset, String originalString) {
        // Indexes by char, so each UTF-16 unit is tested on its own; the one-char substring is
        // given to the word breaker so its rule status shows whether that char alone is a number.
        int len = word.length(), i = 0;
        boolean match = false;
        for (i = 0; i < len; i++) {
            wordBreaker.setText(word.substring(i, i + 1));
            wordBreaker.next();
            // Numbers (rule status 100) are not checked.
            if (wordBreaker.getRuleStatus() != BreakIterator.WORD_NUMBER) {
                int currentCharacterScriptType = UScript.getScript(word.charAt(i));
                match = false;
                // Common and inherited characters are counted apart and never count as a mismatch;
                // any other script must equal one of the listed names.
                if (currentCharacterScriptType == UScript.COMMON || currentCharacterScriptType == UScript.INHERITED) {
                    commonCount++;
                } else {
                    // Each name is turned into a code with UScript.getCodeFromName for every
                    // character, so names must be in a form ICU accepts, such as the short names
                    // cleanByLocale builds.
                    for (String script : scripts) {
                        if (currentCharacterScriptType == UScript.getCodeFromName(script)) {
                            match = true;
                        }
                    }
                    if (!match) {
                        mismatchCount++;
                    }
                }
            }
        }
        // This warning is added on every call while the running total stays above three, and it
        // does not change the return value.
        if (commonCount > DefaultCleaner.COMMON_THRESHOLD) {
            garbageList.add(new GarbageInfo(GarbageType.COMMON_SCRIPT_THRESHOLD_COUNT_CROSSED, offset, word, originalString));
        }
        // Example: word "a1" with scripts ["Deva"]: "1" is a number and is skipped, "a" is Latin
        // and matches no listed script, so mismatchCount becomes 1, MISMATCH_SCRIPT is added and 1
        // is returned.
        if (mismatchCount > 0) {
            garbageList.add(new GarbageInfo(GarbageType.MISMATCH_SCRIPT, offset, word, originalString));
            // checkCluster stores this 1 to stop further scans of the same text.
            return 1;
        }

        return 0;
    }

    @Override
    public ElementList getRules() {
        // This cleaner has no rules; callers receive null, not an empty list.
        return null;
    }

    @Override
    public String cleanText(String input) {
        // No text-level cleanup: the input is returned unchanged.
        return input;
    }

    /**
     * This method reads the rules file and loads the rules into elements.
     */
    public static ElementList loadRules(String rulesPath) {
        // read rules file and load
        ElementList elements = new ElementList();
        // Declared outside the try so the finally block can close it however the loop ends.
        Scanner scanner = null;
        try {
            // The file is read as UTF-8; a missing file or an unsupported encoding is caught
            // below, and the method then returns an empty list.
            scanner = new Scanner(new InputStreamReader(new FileInputStream(rulesPath), "UTF8"));
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();

                // Lines starting with ";" are skipped, and lines that match none of the branches
                // below are ignored without error.
                if (line.startsWith(";")) {
                    continue;
                }

                // The branches are tried in this order and the first three use contains, so a line
                // holding both "Categorize" and ">" is read as a Categorize rule.
                if (line.contains("Categorize")) {
                    CharacterSorter categorizeRule = new CharacterSorter();
                    // Splits on single spaces, so exactly two tokens are needed: "Categorize X"
                    // gives cluster X, while a doubled space makes an empty token and fails the
                    // count.
                    String words[] = line.split(" ");
                    if (words.length != 2) {
                        logger.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, new String[] {"wrong rule for Categorize"});
                        // This method's own catch takes the exception, so a corrupted line stops
                        // the reading and the rules added before it are still returned.
                        throw new CheckedLoggingException(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, "wrong rule for Categorize");
                    }
                    categorizeRule.setCluster(words[1].trim());
                    elements.add(categorizeRule);
                    continue;
                } else if (line.contains("delt-repeated")) {
                    // Needs exactly three tokens: keyword, cluster and category.
                    String words[] = line.split(" ");
                    if (words.length != 3) {
                        logger.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, new String[] {"wrong rule for delt-repeated"});
                        throw new CheckedLoggingException(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, "wrong rule for delt-repeated");
                    }
                    String cluster = words[1];
                    String category = words[2];
                    DeduplicateRule deduplicateRule = new DeduplicateRule();
                    deduplicateRule.setCluster(cluster.trim());
                    deduplicateRule.setCategory(category.trim());
                    elements.add(deduplicateRule);
                    continue;

                } else if (line.contains(">")) {
                    // One ">" splits the line into a condition half and an action half; a second
                    // ">" gives more than two parts and fails.
                    String words[] = line.split(">");
                    if (words.length != 2) {
                        logger.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, new String[] {"wrong rule for condition action"});
                        throw new CheckedLoggingException(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, "wrong rule for condition action");
                    }
                    // Empty tokens from leading or doubled spaces are skipped in the loops below.
                    // Example: "x-y-z > p-q-r-s" gives conditions ["x-y-z"] and actions ["",
                    // "p-q-r-s"].
                    String condition[] = words[0].split(" ");
                    String action[] = words[1].split(" ");

                    int conditionLen = condition.length;
                    int actionLen = action.length, i = 0;
                    // All conditions and actions of one line go into one RuleSet, added as a
                    // single element.
                    RuleSet rule = new RuleSet();
                    for (i = 0; i < conditionLen; i++) {
                        if (condition[i].length() < 1) {
                            continue;
                        }
                        ConditionRule conditionRule = new ConditionRule();
                        // Dash-separated parts map to cluster, category and codepoints; extra
                        // parts are ignored, and fewer than three is an error.
                        String conditions[] = condition[i].split("-");
                        if (conditions.length < 3) {
                            logger.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, new String[] {"Condition is not complete"});
                            throw new CheckedLoggingException(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, "Condition is not complete");
                        }
                        conditionRule.setCluster(conditions[0].trim());
                        conditionRule.setCategory(conditions[1].trim());
                        conditionRule.setCodepoints(conditions[2].trim());
                        rule.addCondition(conditionRule);
                    }

                    for (i = 0; i < actionLen; i++) {
                        if (action[i].length() < 1) {
                            continue;
                        }
                        ActionRule actionRule = new ActionRule();
                        // Needs at least four parts: cluster, category, codepoints and action. A
                        // fifth part sets the action cluster only when there are exactly five, so
                        // six or more parts leave it unset.
                        String actions[] = action[i].split("-");
                        if (actions.length < 4) {
                            logger.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, new String[] {"action is not complete"});
                            throw new CheckedLoggingException(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, "action is not complete");
                        }
                        actionRule.setCluster(actions[0].trim());
                        actionRule.setCategory(actions[1].trim());
                        actionRule.setCodepoints(actions[2].trim());
                        actionRule.setAction(actions[3].trim());
                        if (actions.length == 5) {
                            actionRule.setActionCluster(actions[4].trim());
                        }
                        rule.addAction(actionRule);
                    }
                    elements.add(rule);
                    continue;
                } else if (line.startsWith("reor")) {
                    String words[] = line.split(" ");
                    if (words.length != 3) {
                        logger.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, new String[] {"wrong rule for reor"});
                        throw new CheckedLoggingException(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, "wrong rule for reor");
                    }
                    String category = words[2];
                    String cluster = words[1];
                    CategoryReplaceRule catRule = new CategoryReplaceRule();
                    catRule.setCluster(cluster);
                    catRule.setCategory(category.trim());
                    elements.add(catRule);
                }
            }

            scanner.close();
        } catch (CheckedLoggingException | UnsupportedEncodingException | FileNotFoundException e) {
            // These errors are printed, not rethrown, so callers such as static initializers still
            // get a list, which may be empty or partial.
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return elements;
    }

}
