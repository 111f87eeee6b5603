/*
 * Rebuilds one cluster's text from its category buffers. render picks the CC or PC text and
 * buffers by the cluster setting, then replaces that text with the named category buffers joined
 * in the listed order. Category codes resolve through ClusterUtils.getCategoryBuffer, which maps
 * N, M, m, C, H, V and O to suffix, prefix, footer, title, content, indent and notes.
 */
package com.amazon.text.cluster;

import com.amazon.output.render.Buffers;
import com.amazon.output.render.Renderable;
import com.amazon.text.cleanup.ComplexScriptCleanup;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;

public class CategoryReplaceRule implements Renderable {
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
        StringBuilder contentBuffer = null;
        Buffers buffer = null;
        // The cluster match ignores case, so "cc" or "Pc" is accepted; any other value is logged
        // and raised as a corrupted-rule error before any buffer is touched.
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
        // Codes are trimmed later, so "H, N" yields content followed by suffix; codes are case
        // sensitive, so "m" is footer and "M" is prefix.
        String charCategoryStr[] = this.getCategory().split(",");
        /*Replace the cluster data with the listed categories, in the given order. */
        contentBuffer.delete(0, contentBuffer.length());
		// The text is emptied before collectCategory runs, so an unknown code that throws there
		// leaves the cluster text empty.
		contentBuffer.append(collectCategory(buffer,charCategoryStr));
    }
    
    /**
     * Joins the buffers in array order without clearing them, so a code listed twice appears twice
     * in the result.
     */
    private static String collectCategory(Buffers buffer, String categoryStrArr[]) throws CheckedLoggingException {
        StringBuilder collectedCategoryBuff = new StringBuilder();

        for(String tmpStr : categoryStrArr){
            collectedCategoryBuff.append(ClusterUtils.getCategoryBuffer(buffer, tmpStr.trim()));
        }
        return collectedCategoryBuff.toString();
    }    
}
