package com.amazon.text.validation;

import com.amazon.error.CheckedLoggingException;
import com.amazon.output.render.ElementList;

import java.util.ArrayList;

/**
 * Defines a contract for any specific cleaner implementation
 *
 *
 *
 */

public interface Cleaner {

    /**
     * Detect/cleanup garbage from the specified c-string and update the garbage
     * list. Also sets various internal counters.
     *
     * @param word
     *            - cluster being processed
     * @param language
     *            - previous cluster
     * @param scripts
     *            - supported scripts list
     * @param garbageList
     *            - record the garbage detected
     * @param offset
     *            - offset in text where garbage found in the word
     * @param originalString - Actual string received for cleanup
     * @throws CheckedLoggingException
     */
    void processCluster(StringBuilder word, StringBuilder language, ArrayList<String> scripts, GarbageList garbageList, int offset, String originalString)
            throws CheckedLoggingException;

    /**
     * Normalize the unicode characters for a particular script.
     *
     * @param input component
     * @param output
     * @throws CheckedLoggingException
     */
    void normalize(StringBuilder input, StringBuilder output) throws CheckedLoggingException;

    /**
     * It returns list of configured rules for a particular script which is
     * later consumed by renderer to clean the garbage.
     *
     * @return
     */
    ElementList getRules();

    /**
     * Cleans up text string for removing unnecessary consecutive normalization
     * errors.
     *
     * @param input
     * @return
     */
    public String cleanText(String input);
}
