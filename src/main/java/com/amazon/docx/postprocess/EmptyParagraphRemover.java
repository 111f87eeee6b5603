/*
 * Calls y().c() on the paragraph and then a() on its x() result, only when that result is
 * non-null, H() is true, and both af_() and A().m() are blank.
 */
package com.amazon.docx.postprocess;

import com.aspose.words.jJ;
import com.aspose.words.jM;

import org.apache.commons.lang.StringUtils;

public class EmptyParagraphRemover {
    public static void removeIfEmpty(jJ paragraph) throws Exception {
        jM paragraphFormat = paragraph.x();
        if (paragraphFormat != null) {
            if (paragraphFormat.H()) {
                String styleName = paragraph.A().m();
                if (StringUtils.isBlank(paragraph.af_()) &&
                        StringUtils.isBlank(styleName)) {
                    paragraph.y().c();
                    paragraphFormat.a();
                }
            }
        }
    }
}
