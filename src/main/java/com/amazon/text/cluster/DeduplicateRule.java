/*
 * Removes repeated characters from one category buffer of the CC or PC cluster, keeping the first
 * occurrence of each char in order. render resolves the cluster with ClusterUtils.selectCluster
 * and then accepts only the footer, suffix, prefix and content codes. Other categories and unknown
 * clusters are logged and raised as corrupted-rule errors.
 */
package com.amazon.text.cluster;

import com.amazon.output.render.Buffers;
import com.amazon.output.render.Renderable;
import com.amazon.text.cleanup.ComplexScriptCleanup;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;

public class DeduplicateRule implements Renderable {
    private String cluster;
    private String category;

    public String getCluster() {
        return cluster;
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public void render(StringBuilder ccData, StringBuilder pcData,
            Buffers ccBuffers, Buffers pcBuffers,
            ComplexScriptCleanup complexScriptCleanup)
            throws CheckedLoggingException {
        // selectCluster matches CC or PC ignoring case and returns null otherwise; the check below
        // turns that null into an error.
        Buffers buffer = ClusterUtils
                .selectCluster(this.getCluster(), ccBuffers, pcBuffers);

        if (buffer == null) {
            LOGGER.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, new String[]{"cluster not accepted : " + this.getCluster()});
            throw new CheckedLoggingException(
                    MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,
                    "cluster not accepted : " + this.getCluster());
        }

        // Codes are matched exactly, with no trimming or case folding, so " H" or "h" reaches the
        // default error; C, V and O are rejected as well.
        switch (this.getCategory()) {
        case "m":
            removeDuplicates(buffer.footer);
            break;

        case "N":
            removeDuplicates(buffer.suffix);
            break;

        case "M":
            removeDuplicates(buffer.prefix);
            break;

        case "H":
            removeDuplicates(buffer.content);
            break;

        default:
            LOGGER.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,
                    new String[]{"Character Category " + this.getCategory()
                            + " not supported in delete repeated"});
            throw new CheckedLoggingException(
                    MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,
                    "Character Category " + this.getCategory()
                            + " not supported in delete repeated");
        }
    }

    /**
     * Copies into buf each char not already present, one UTF-16 unit at a time, so "abcab" becomes
     * "abc".
     */
    private static void removeDuplicates(StringBuilder str) {
        final StringBuilder buf = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (buf.indexOf(str.substring(i, i + 1)) == -1)
                buf.append(str.substring(i, i + 1));
        }
        // Clearing and refilling in place keeps the same StringBuilder that Buffers holds, so
        // every other holder of that buffer sees the result.
        str.delete(0, str.length());
        str.append(buf);
    }

}
