/*
 * Lays out a document in three ordered steps. It registers an empty range in the position map for
 * each anchor whose position is INTERNAL_POSITION. It then runs a PageTemplateOptimiser over each
 * section of the first reading order. Finally it writes the collected positions back into the
 * document with LayoutApplier.applyPositions. Running the optimisers before the final step lets
 * whatever they record in the position map reach the document.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.document.model.enums.LinkType;
import com.amazon.error.CheckedLoggingException;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.yj.optimiser.LayoutApplier;
import com.amazon.yj.optimiser.LayoutContext;

import java.util.ArrayList;
import java.util.List;

public class DocumentLayoutPass {
  private final DocumentModel document;
  private final LayoutContext environment;

  public DocumentLayoutPass(final DocumentModel document, final LayoutContext environment) {
    this.document = document;
    this.environment = environment;
  }

  public void layoutDocument() throws CheckedLoggingException {
    // Register the targets of internal position anchors
    final List<Anchor> anchors = document.getAnchors();
    for (final Anchor anchor : anchors) {
      // Only INTERNAL_POSITION anchors are cast, so those anchors must be ContainerAnchor
      // instances, or a ClassCastException ends the pass.
      if (anchor.getPosition() == LinkType.INTERNAL_POSITION) {
        environment.getPositionMap()
            .addEmptyRange(((ContainerAnchor) anchor).getContainer(),
                ((ContainerAnchor) anchor).getOffset());
      }
    }

    // Layout only the first ReadingOrder of the document
    layoutChildren(
        new ArrayList<Section>(document.getReadingOrders().get(0).getSections()));
    LayoutApplier.applyPositions(document, environment.getPositionMap());
  }

  /**
   * The caller passes a copy of the section list, so an optimiser that changes the reading order's
   * sections does not disturb this loop.
   */
  private void layoutChildren(final List<Section> children) throws CheckedLoggingException {
    for (final Section child : children) {
      new PageTemplateOptimiser(child, environment).optimise();
    }
  }
}
