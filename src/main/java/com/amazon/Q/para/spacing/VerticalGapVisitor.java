package com.amazon.Q.para.spacing;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.constants.BorderPropertySets;
import com.amazon.yj.l.process.DocumentProcessor;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class VerticalGapVisitor extends DocumentProcessor {

  /**
   * The gap accumulated so far that has not yet been flushed.
   */
  private double currentGap = 0;

  /**
   * The style context to use for style calculation from the book
   */
  private final ValueFactory styleContext;

  private double blockGap = 0d;
  private double spaceBefore = 0d;
  private double spaceAfter = 0d;

  /**
   * a converter for style caching
   */
  protected final StyleCacheManager converter;

  private final Map<Container2, List<PropertyKey>> pendingGaps = new LinkedHashMap<>();

  protected VerticalGapVisitor(DocumentModel div, ActivityContext ctx) {
    super(div);
    styleContext = document.getValueFactory();
    converter = ctx.getStyleCacheManager();
  }

  @Override protected void onTextSectionStart(ContentNode div) {
    //this is to mark the starting of a text section
    blockGap = 0d;
    currentGap = 0d;
    pendingGaps.clear();
  }

  @Override protected void onTextSectionEnd() {
    //this is to mark the end of a text section
    flushGaps(currentGap, pendingGaps);
    pendingGaps.clear();
  }

  @Override protected int processChildren(Container2 e) throws IOException {
    // If we're in a table, skip the children. We don't handle them here.
    if (e.getContainerType() == ElementType2.TABLE) {
      return -1;
    }
    return super.processChildren(e);
  }

  @Override protected void onElementStart(Container2 element) {
    //mark the beginning of an element with the section
    spaceBefore = ParaSpaceCalculator.computeParaSpacing(element.getStyleSheet(),
        BorderPropertySets.TOP_VERTICAL_SPACING_LIST, styleContext);
    spaceAfter = ParaSpaceCalculator.computeParaSpacing(element.getStyleSheet(),
        BorderPropertySets.BOTTOM_VERTICAL_SPACING_LIST, styleContext);
  }

  @Override protected void onContentListStart(Container2 element, boolean isEmpty) {
    if (isEmpty) {
      // Add the element's top spacing to the block gap.
      blockGap += spaceBefore;
      pendingGaps.put(element, BorderPropertySets.TOP_VERTICAL_SPACING_LIST);
    } else {
      // Start the block gap from the element's top spacing plus the gap accumulated so far.
      blockGap = spaceBefore + currentGap;
      pendingGaps.put(element, BorderPropertySets.TOP_VERTICAL_SPACING_LIST);
    }
  }

  @Override protected void onContentListEnd(Container2 element, int depth) {
    // At the top level, flush the block gap and reset the current gap.
    if (depth == 0) {
      flushGaps(blockGap, pendingGaps);
      pendingGaps.clear();
      currentGap = 0d;
    }

    // Accumulate the element's bottom spacing.
    spaceAfter = ParaSpaceCalculator.computeParaSpacing(element.getStyleSheet(),
        BorderPropertySets.BOTTOM_VERTICAL_SPACING_LIST, styleContext);
    currentGap += spaceAfter;
    pendingGaps.put(element, BorderPropertySets.BOTTOM_VERTICAL_SPACING_LIST);
  }

  @Override protected void onElementEnd(Container2 element) {
    // No-op for this visitor
  }

  @Override protected void onTextElement(Container2 elt, boolean isTextContainer) {
    // Flush the gap before this element, then start a new gap with its bottom spacing.
    if (isTextContainer) {
      currentGap = blockGap + spaceBefore;
    } else {
      currentGap = currentGap + spaceBefore;
    }
    pendingGaps.put(elt, BorderPropertySets.TOP_VERTICAL_SPACING_LIST);
    processGap();
    pendingGaps.clear();
    currentGap = spaceAfter;
    pendingGaps.put(elt, BorderPropertySets.BOTTOM_VERTICAL_SPACING_LIST);
  }

  /**
   * Flushes the gap before the current text element; subclasses may skip gaps by not calling this.
   */
  protected void processGap() {
    flushGaps(currentGap, pendingGaps);
  }

  public abstract void flushGaps(double gap, Map<Container2, List<PropertyKey>> gapKeys);

  protected double getCurrentGap() {
    return currentGap;
  }
}
