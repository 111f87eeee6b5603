package com.amazon.yj.style.merger.shorthand;

import com.amazon.B.d.e.elements.Container2;

import java.util.List;

public class AnalysisResult
{

  /**
   * Null when the analysis found no usable single container.
   */
  private final Container firstContainer;
  private final boolean spaced;
  private final List<Container> inlineContainers;

  public AnalysisResult(Container firstContainer, boolean spaced, List<Container> inlineContainers)
  {
    this.firstContainer = firstContainer;
    this.spaced = spaced;
    // The list is held as given, not copied.
    this.inlineContainers = inlineContainers;
  }

  public Container getFirstContainer()
  {
    return firstContainer;
  }

  public boolean getSpaced()
  {
    return spaced;
  }

  public List<Container> getInlineContainers()
  {
    return inlineContainers;
  }

}
