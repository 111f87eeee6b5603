package com.amazon.yj.i.dump;

import com.amazon.reflow.layout.DocumentModel;

/**
 * Used for encapsulating options while dumping the yj specific objects.
 *
 */
public class DumpOptions {

    private boolean keepStyleValues;
    private boolean dumpStyles;
    private boolean dumpText;
    private boolean dumpIds;
	private DocumentModel document;
    private boolean removeDuplicateSiblings;
    private boolean keepEmpty;

    public DumpOptions() {
        this.dumpStyles = false;
        this.dumpText = false;
        this.keepStyleValues = true;
        this.removeDuplicateSiblings = false;
        this.dumpIds = false;
        this.keepEmpty = false;
    }

    public DumpOptions(final boolean dumpStyles, final boolean dumpText, final boolean keepStyleValues, final boolean removeDuplicateSiblings) {
        this.dumpStyles = dumpStyles;
        this.dumpText = dumpText;
        this.keepStyleValues = keepStyleValues;
        this.removeDuplicateSiblings = removeDuplicateSiblings;
        this.keepEmpty = false;
    }

    /**
     * @return the dumpStyles
     */
    public boolean getDumpStyles() {
        return dumpStyles;
    }

    /**
     * @param dumpStyles the dumpStyles to set
     */
    public void setDumpStyles(final boolean dumpStyles) {
        this.dumpStyles = dumpStyles;
    }

    public boolean getKeepStyleValues() {
        return keepStyleValues;
    }

    /**
     * @param keepStyleValues the keepStyleValues to set
     */
    public void setKeepStyleValues(final boolean keepStyleValues) {
        this.keepStyleValues = keepStyleValues;
    }

    /**
     * @return the dumpText
     */
    public boolean isDumpText() {
        return dumpText;
    }

    /**
     * @param dumpText the dumpText to set
     */
    public void setDumpText(final boolean dumpText) {
        this.dumpText = dumpText;
    }

    public boolean getDumpIds() {
        return dumpIds;
    }
    public void setDumpIds(final boolean dumpIds) {
        this.dumpIds = dumpIds;
    }

    /**
     * Some interesting facts and relations lie in the document model.
     *
     * @param document
     */
    public void setDocument(final DocumentModel document) {
        this.document = document;
    }

    /**
     * Some facts and relation lie in the document model.
     * @return
     */
    public DocumentModel getDocument() {
    	return this.document;
    }

    public void setRemoveDuplicateSiblings(final boolean removeDuplicateSiblings) {
         this.removeDuplicateSiblings = removeDuplicateSiblings;
     }

    public boolean getRemoveDuplicateSiblings() {
        return removeDuplicateSiblings;
    }

    public void setKeepEmpty(final boolean keepEmpty){
        this.keepEmpty = keepEmpty;
    }

    public boolean getKeepEmpty(){
        return keepEmpty;
    }
}
