/*
 * Drives one document walk and forwards each section, element, content-list and text callback to
 * every VerticalGapVisitor in the list, in list order, so several gap visitors share a single
 * traversal. Table elements are not descended into, which matches the rule in VerticalGapVisitor,
 * so no visitor receives events for a table's contents.
 */
package com.amazon.Q.para.spacing;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.l.process.DocumentProcessor;

import java.io.IOException;
import java.util.List;

public class CompositeVisitor extends DocumentProcessor {

  /**
   * The context this visitor belongs to
   */
  private final DocumentModel context;

  /**
   * a converter for style caching
   */
  private final StyleCacheManager converter;



  /**
   * These objects do all the work. This class just chains them together.
   */
  private final List<VerticalGapVisitor> visitors;

  /**
   * The list is kept as given, so its order is the order in which the visitors receive every
   * event.
   */
  public CompositeVisitor(DocumentModel div, List<VerticalGapVisitor> visitors, ActivityContext ctx) {
    super(div);
    context = div;
    converter = ctx.getStyleCacheManager();
    this.visitors = visitors;
  }

  @Override protected void onTextSectionStart(ContentNode div) {
    // Section boundaries reset and flush each visitor's own gap state, so both the start and the
    // end must be forwarded.
    for (VerticalGapVisitor visit : visitors) {
      visit.onTextSectionStart(div);
    }
  }

  @Override protected void onTextSectionEnd() {
    for (VerticalGapVisitor visit : visitors) {
      visit.onTextSectionEnd();
    }
  }

  @Override protected void onElementStart(Container2 e) {
    for (VerticalGapVisitor visit : visitors) {
      visit.onElementStart(e);
    }
  }

  @Override
  protected int processChildren(Container2 e) throws IOException {

    // If we're in a table, then skip children processing
    if (e.getContainerType() == ElementType2.TABLE) {
      // Returning without calling super means no callbacks are raised for a table's descendants,
      // matching VerticalGapVisitor.processChildren.
      return -1;
    }

    return super.processChildren(e);
  }

  @Override protected void onElementEnd(Container2 e) {
    for (VerticalGapVisitor visit : visitors) {
      visit.onElementEnd(e);
    }
  }

  @Override protected void onContentListStart(Container2 e, boolean isEmpty) {
    for (VerticalGapVisitor visit : visitors) {
      visit.onContentListStart(e, isEmpty);
    }
  }

  @Override protected void onContentListEnd(Container2 e, int depth) {
    for (VerticalGapVisitor visit : visitors) {
      visit.onContentListEnd(e, depth);
    }
  }

  @Override protected void onTextElement(Container2 elt, boolean isTextContainer) {
    for (VerticalGapVisitor visit : visitors) {
      // Each visitor flushes the gap accumulated before this text element through its own
      // processGap and flushGaps.
      visit.onTextElement(elt, isTextContainer);
    }
  }
}
