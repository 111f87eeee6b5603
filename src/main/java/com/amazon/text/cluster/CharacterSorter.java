/*
 * Sorts one cluster's text into its category buffers. render picks the CC or PC text and buffers
 * by the cluster setting, then classifies each char using an ICU word BreakIterator run on that
 * char alone, together with the predicates of ComplexScriptCleanup. Chars are only appended to
 * buffers and never removed from the source text, so the buffers keep whatever they held before.
 */
package com.amazon.text.cluster;

import com.ibm.icu.lang.UScript;
import com.ibm.icu.text.BreakIterator;
import com.amazon.output.render.Buffers;
import com.amazon.output.render.Renderable;
import com.amazon.text.cleanup.ComplexScriptCleanup;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;

/**
 * Expects StringBuilders with CC and PC data.
 *
 */
public class CharacterSorter implements Renderable {

    private String cluster;

    public String getCluster() {
        return cluster;
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
    }

    @Override
    public void render(StringBuilder ccData, StringBuilder pcData,
            Buffers ccBuffers, Buffers pcBuffers,
            ComplexScriptCleanup complexScriptCleanup)
            throws CheckedLoggingException {
        StringBuilder contentBuffer = null;
        Buffers buffer = null;
        if (this.getCluster().equalsIgnoreCase("CC")) {
            contentBuffer = ccData;
            buffer = ccBuffers;
        } else if (this.getCluster().equalsIgnoreCase("PC")) {
            contentBuffer = pcData;
            buffer = pcBuffers;

        } else {
            LOGGER.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, new String[]{"cluster not accepted : " + this.getCluster()});
            throw new CheckedLoggingException(
                    MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,
                    "cluster not accepted : " + this.getCluster());
        }

        // Returns without sorting when the caller passes null text for the chosen cluster.
        if (contentBuffer == null) {
            return;
        }

        /*
         * Sort every character into a category buffer, using its word break rule status
         * and its character class. Unmatched characters go to the "notes" part.
         */
        final BreakIterator vocabularyBoundary = BreakIterator.getWordInstance();
        // The length is read once, which is sound because the loop only reads contentBuffer and
        // never changes it.
        final int sourceBufferLen = contentBuffer.length();
        for (int i = 0; i < sourceBufferLen; i++) {
            // The iterator sees a single char with no neighbours, so getRuleStatus classes that
            // char alone; a surrogate pair is handled as two separate chars.
            vocabularyBoundary.setText(contentBuffer.substring(i, i + 1));
            vocabularyBoundary.next();
            char srcCh = contentBuffer.charAt(i);

            // Status 0 is ICU's WORD_NONE, used for spaces and most punctuation. Branch order sets
            // precedence: a char goes to the first buffer whose test matches, and in this branch a
            // char that matches none is dropped. Script 0 is COMMON and script 1 is INHERITED.
            if (vocabularyBoundary.getRuleStatus() == 0) {
                if (complexScriptCleanup.isOtherCharacter(srcCh)
                        || UScript.getScript(srcCh) == 0
                        || UScript.getScript(srcCh) == 1)
                    buffer.notes.append(Character.toString(srcCh));
                else if (complexScriptCleanup.isPrefixCharacter(srcCh))
                    buffer.prefix.append(Character.toString(srcCh));
                else if (complexScriptCleanup.isSuffixCharacter(srcCh))
                    buffer.suffix.append(Character.toString(srcCh));
                else if (complexScriptCleanup.isContentCharacter(srcCh))
                    buffer.content.append(Character.toString(srcCh));
                else if (complexScriptCleanup.isConnectorCharacter(srcCh)) {
                    // A connector is kept as content only when the char before or after it is
                    // content, for example between two content chars. The bounds checks keep the
                    // first and last index in range; otherwise the connector is dropped.
                    if ((i > 0 && complexScriptCleanup.isContentCharacter(contentBuffer.charAt(i - 1)))
                            || (i < sourceBufferLen - 1 && complexScriptCleanup.isContentCharacter(contentBuffer.charAt(i + 1))))
                        buffer.content.append(Character.toString(srcCh));
                } else if (complexScriptCleanup.isFooterCharacter(srcCh))
                    buffer.footer.append(Character.toString(srcCh));
            } else {
                // Word chars go to indent, then to title, and otherwise to notes, so none of them
                // is lost.
                if (complexScriptCleanup.isIndentCharacter(srcCh))
                    buffer.indent.append(Character.toString(srcCh));
                else if (complexScriptCleanup.isTitleCharacter(srcCh))
                    buffer.title.append(Character.toString(srcCh));
                else
                    buffer.notes.append(Character.toString(srcCh));
            }

        }
    }

}
