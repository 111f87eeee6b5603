package com.amazon.docx.postprocess;

import com.aspose.words.bw;
import com.aspose.words.lx;

public class ShapeSizeFilter {

  /**
   * Removes shapes whose converted width and height are both at most 1.0.
   * 
   * @param shape
   *          Shape to evaluate
   */
  public static void removeTinyShapes(lx shape) throws Exception {
    double rawWidth = shape.ed();
    double rawHeight = shape.ec();
    // The raw size is converted before the check; the 1.0 threshold applies to the converted
    // value.
    double widthPoints = bw.a(rawWidth);
    double heightPoints = bw.a(rawHeight);

    // Both dimensions must be tiny; a thin but long line is kept.
    if (widthPoints <= 1.0 && heightPoints <= 1.0) {
      shape.bq();
    }
  }

}
