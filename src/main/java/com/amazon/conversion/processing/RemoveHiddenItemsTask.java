/*
 * Removes every element, with its descendants, whose style attribute contains the substring
 * display:none; a spelling with a space after the colon is not that substring.
 */
package com.amazon.conversion.processing;

import org.jsoup.nodes.Document;

public class RemoveHiddenItemsTask extends PostProcessTask{

    public RemoveHiddenItemsTask(Document document, String writingMode,
                                String language2, String label, String filePath) {
        super(document, writingMode, language2, label, filePath);
    }

    @Override
    public void getWidth() {
        /*
        	This function removes elements that have 'display:none'
        */
        document.select("*[style*=display:none]").remove();
    }
}
