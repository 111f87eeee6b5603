/*
 * Runs clean-up over an Aspose document through an anonymous callback object passed to document.a:
 * shapes given to the first callback go to ShapeSizeFilter, and paragraphs given to the second go
 * to EmptyParagraphRemover and then TabNormalizer.
 */
package com.amazon.docx.postprocess;

import com.aspose.words.ca;
import com.aspose.words.co;
import com.aspose.words.jJ;
import com.aspose.words.lx;

public class PostProcessRunner {

  /**
   * Run the Aspose post-processing filters.
   * 
   * @param document
   *          Aspose Document to process
   */
  public static void runPostProcessing(ca document) throws Exception {
    document.a(new co() {
      @Override
      public int a(lx shape) throws Exception {
        ShapeSizeFilter.removeTinyShapes(shape);
        return 0;
      }

      @Override
      public int a(jJ paragraph) throws Exception {
        EmptyParagraphRemover.removeIfEmpty(paragraph);
        TabNormalizer.normalizeTabs(paragraph);
        return 0;
      }
    });
  }

}
