package com.amazon.text.validation;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.text.validation.GarbageInfo.GarbageType;
import com.ibm.icu.lang.UScript;
import com.ibm.icu.text.BreakIterator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * TextCleaner is a helper class to perform garbage cleanup on text content. It
 * also supports garbage checking based on a language or a list of scripts.
 *
 *
 */
public final class TextCleaner {
    public static final Logger2 logger = MessageLoaderFactory.getInstance();

    // utility class should be not instantiated
    private TextCleaner() {
    }

    /**
     * Cleans up the unwanted control characters from the text. <br>
     * When a particular language is specified, text is checked for any other
     * script violations and returned exception if found any.
     *
     * @param text
     *            - text content
     * @param language
     *            - language code
     * @param skippableGarbageList - skippable garbage list that wont throw error
     * @param skipCleanUp - whether normalization is skipped
     * @return cleaned text
     * @throws CheckedLoggingException
     */
    public static String cleanByLocale(String text, String language, ArrayList<GarbageType> skippableGarbageList, boolean skipCleanUp)
            throws CheckedLoggingException {
        // Script codes come from ICU for the locale; an unknown code yields no scripts and the
        // text is returned unchanged after a warning.
        Locale locale = new Locale(language);
        int[] userArray = UScript.getCode(locale);
        if (userArray != null && userArray.length > 0) {
            ArrayList<String> scripts = new ArrayList<String>();
            for (int i = 0; i < userArray.length; i++) {
                // Short names are stored so that CleanerFactory can map the first one onto a
                // ScriptLanguage constant.
                scripts.add(UScript.getShortName(userArray[i]));
            }
            text = cleanScripts(text, scripts, skippableGarbageList, skipCleanUp);
        } else {
            logger.warn(MessageCode.YJ_GARBAGE_DETECTOR_WARNING_MSG, "language passed is not a valid language code.");
        }
        return text;
    }

    /**
     * Cleans up a given string for unwanted garbage and normalizes
     * its clusters. <br>
     * When a list of scripts is passed it checks for any other script
     * violations and returns exception.
     *
     * @param text
     *            - text content
     * @param listOfScripts
     *            - supported scripts list
     * @param skippableGarbageList - skippable garbage types
     * @param skipCleanUp - whether normalization is skipped
     * @return cleaned text
     * @throws CheckedLoggingException
     */
    public static String cleanScripts(String text, ArrayList<String> listOfScripts, ArrayList<GarbageType> skippableGarbageList, boolean skipCleanUp)
            throws CheckedLoggingException {
        /* Initialize and setup all the required tools */
        boolean syntaxGarbageFound = false;
        GarbageList garbageList = new GarbageList();
        Cleaner cleaner = null;
        StringBuilder retString = new StringBuilder();
        // The cleaner is picked only from the first script in the list; an empty list throws
        // IndexOutOfBoundsException and an unmatched name gets the default cleaner.
        cleaner = CleanerFactory.createCleaner(listOfScripts);
        BreakIterator _wordBreaker = BreakIterator.getWordInstance();
        _wordBreaker.setText(text);
        // Word boundaries cover the whole text, so appending each segment rebuilds it in full,
        // including spaces and punctuation.
        int off = _wordBreaker.first(), next = _wordBreaker.next();
        // An empty text has no second boundary, so the loop never runs and an empty string is
        // returned.
        while (next != BreakIterator.DONE && off != BreakIterator.DONE) {
            retString.append(cleanWords(text.substring(off, next), listOfScripts, garbageList, cleaner, skipCleanUp));
            off = next;
            next = _wordBreaker.next();
        }

        /* Analyze all the garbage gathered and take actions accordingly */
        if (garbageList.getItems().size() > 0) {
            // Only ERROR-level entries matter here; WARNING entries are kept and only logged.
            int garbIndex = 0;
            for (garbIndex = 0; garbIndex < garbageList.getItems().size(); garbIndex++) {
                if (!(garbageList.getItems().get(garbIndex).getType().isWarning())) {
                    if (skippableGarbageList != null && skippableGarbageList.contains(garbageList.getItems().get(garbIndex).getType())) {
                        logger.info(MessageCode.YJ_GARBAGE_DETECTOR_INFO_MSG, "\n TextContent:\n" + retString.toString() + "\n Skippable Garabage Collected:\n"
                                + garbageList.getItems().toString());
                        // Skippable garabge, we skip and do further processing
                        garbageList.getItems().remove(garbIndex);
                        // Removing the entry shifts the later items down one place, so the index
                        // steps back to avoid skipping the next one.
                        garbIndex = garbIndex - 1;
                    } else {
                        // Any error type not listed as skippable causes the whole text to be
                        // rejected.
                        syntaxGarbageFound = true;
                    }
                }
            }
            if (syntaxGarbageFound) {
                // The log and the exception carry the processed text, with all remaining garbage
                // entries, for diagnosis.
                logger.error(MessageCode.YJ_GARBAGE_DETECTED, new String[] {"\n TextContent:\n" + retString.toString() + "\n Garabage Collected:\n"
                        + garbageList.getItems().toString()});
                throw new CheckedLoggingException(MessageCode.YJ_GARBAGE_DETECTED, "\n TextContent:\n" + retString.toString() + "\n Garabage Collected:\n"
                        + garbageList.getItems().toString());
            } else {
                // Reached when only warnings or skipped errors remain; the cleaned text is still
                // returned.
                logger.warn(MessageCode.YJ_GARBAGE_DETECTOR_WARNING_MSG, "\n TextContent:\n" + retString.toString() + "\n Garabage Collected:\n"
                        + garbageList.getItems().toString());
            }
        }

        return retString.toString();

    }

    private static String cleanWords(String word, ArrayList<String> listOfScripts, GarbageList garbageList, Cleaner cleaner, boolean skipCleanUp)
            throws CheckedLoggingException {
        // isSkipped always returns false at present, so every word is processed.
        if (isSkipped(word)) {
            return word;
        }
        int cOffset = 0, cnext = 0;
        BreakIterator _charBreaker = BreakIterator.getCharacterInstance();
        StringBuilder previousComponent = new StringBuilder();
        StringBuilder processedWord = new StringBuilder();
        StringBuilder currentComponent;

        /* Normalization of the clusters */

        if (!skipCleanUp) {
            // Regex cleanup runs before grapheme splitting so the clusters match the rewritten
            // text.
            word = cleaner.cleanText(word);
            _charBreaker.setText(word);
            cOffset = _charBreaker.first();
            cnext = _charBreaker.next();
            while (cnext != BreakIterator.DONE && cOffset != BreakIterator.DONE) {
                currentComponent = new StringBuilder(word.substring(cOffset, cnext));
                // normalize may rewrite both the current and the previous cluster; the previous
                // one is appended only after that, and only when it is non-empty.
                cleaner.normalize(currentComponent, previousComponent);
                if (!(previousComponent.length() <= 0)) {
                    processedWord.append(previousComponent);
                }
                cOffset = cnext;
                cnext = _charBreaker.next();
                previousComponent = currentComponent;
            }

            // The final cluster is never a "previous" inside the loop, so it is appended here.
            processedWord.append(previousComponent);
            word = processedWord.toString();
        } else {
            cnext = 0;
            cOffset = 0;
        }

        /* Garbage cleanup */
        _charBreaker.setText(word);
        cOffset = _charBreaker.first();
        cnext = _charBreaker.next();
        previousComponent = new StringBuilder();

        while (cnext != BreakIterator.DONE && cOffset != BreakIterator.DONE) {
            currentComponent = new StringBuilder(word.substring(cOffset, cnext));
            // Offsets are relative to the word, not to the full text.
            cleaner.processCluster(currentComponent, previousComponent, listOfScripts, garbageList, cOffset, word);
            cOffset = cnext;
            cnext = _charBreaker.next();
            previousComponent = currentComponent;
        }
        return word;

    }



	private static boolean isSkipped(String word) {
		return false;
	}
}
