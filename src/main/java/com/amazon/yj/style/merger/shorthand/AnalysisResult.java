/*
 * Holds what InlineContentAnalyzer.analyze finds in one run of inline nodes. The fields are final,
 * but the container list is stored as passed in, without a copy.
 */
package com.amazon.yj.style.merger.shorthand;

import com.amazon.B.d.e.elements.Container2;

import java.util.List;

public class AnalysisResult
{

  /**
   * The analyzer sets this to null unless the run held exactly one acceptable inline container and
   * no disallowed text.
   */
  private final Container2 firstContainer;
  private final boolean spaced;
  /**
   * Every inline container met during the scan, in node order, including ones that made the run
   * invalid.
   */
  private final List<Container2> inlineContainers;

  public AnalysisResult(Container2 firstContainer, boolean spaced, List<Container2> inlineContainers)
  {
    this.firstContainer = firstContainer;
    this.spaced = spaced;
    this.inlineContainers = inlineContainers;
  }

  public Container2 getFirstContainer()
  {
    return firstContainer;
  }

  public boolean getSpaced()
  {
    return spaced;
  }

  public List<Container2> getInlineContainers()
  {
    return inlineContainers;
  }

}
