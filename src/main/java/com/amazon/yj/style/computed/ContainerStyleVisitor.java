/*
 * Adjusts the inherited style-computing visit so that each of thirteen container kinds is first
 * handled by the superclass's matching canVisit method and then passed to removeContainerStyle.
 * Every override takes the same two steps in the same order and then returns true. Whatever the
 * superclass returned is discarded, so this visitor always allows the visit into any of these
 * containers.
 */
package com.amazon.yj.style.computed;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextSpanContainer;

public class ContainerStyleVisitor extends StyleComputingVisitor {

    /**
     * Initialize the {@link ContainerStyleVisitor}.
     * 
     * @param documentModel the document model to visit
     */
    public ContainerStyleVisitor(DocumentModel documentModel) {
        // Keeps no state of its own; the document model is handed to the superclass unchanged.
        super(documentModel);
    }

    @Override
    public boolean canVisitElement(LayoutContainer container) {
        // The superclass result is not used, but the call still runs first, so
        // removeContainerStyle acts on the container after the superclass has handled it.
        super.canVisitElement(container);
        // The cast relies on the runtime object being a Container2; a LayoutContainer that is not
        // one throws ClassCastException here, before true is returned.
        removeContainerStyle((Container2) container);
        // Returning true regardless means a false from the superclass cannot stop the visit from
        // continuing into this container.
        return true;
    }

    @Override
    public boolean canVisitLink(ScrollableContainer container) {
        super.canVisitLink(container);
        removeContainerStyle((Container2) container);
        return true;
    }

    @Override
    public boolean canVisitText(ButtonContainer container) {
        super.canVisitText(container);
        removeContainerStyle((Container2) container);
        return true;
    }

    @Override
    public boolean canVisitLabel(TextGroupContainer container) {
        super.canVisitLabel(container);
        removeContainerStyle((Container2) container);
        return true;
    }

    @Override
    public boolean canVisitGroup(ItemHolder container) {
        super.canVisitGroup(container);
        removeContainerStyle((Container2) container);
        return true;
    }

    @Override
    public boolean canVisitTable(TextSpanContainer container) {
        super.canVisitTable(container);
        removeContainerStyle((Container2) container);
        return true;
    }

    @Override
    public boolean canVisitCell(GridContainer container) {
        super.canVisitCell(container);
        removeContainerStyle((Container2) container);
        return true;
    }

    @Override
    public boolean canVisitShape(LayoutAwareContainer container) {
        super.canVisitShape(container);
        removeContainerStyle((Container2) container);
        return true;
    }

    @Override
    public boolean canVisitGrid(FrameContainer container) {
        super.canVisitGrid(container);
        removeContainerStyle((Container2) container);
        return true;
    }

    @Override
    public boolean canVisitBox(ListContainer container) {
        super.canVisitBox(container);
        removeContainerStyle((Container2) container);
        return true;
    }

    @Override
    public boolean canVisitRow(SlotContainer container) {
        super.canVisitRow(container);
        removeContainerStyle((Container2) container);
        return true;
    }

    @Override
    public boolean canVisitFooter(ResourceGroupContainer container) {
        super.canVisitFooter(container);
        removeContainerStyle((Container2) container);
        return true;
    }

    @Override
    public boolean canVisitHeader(ChoiceContainer container) {
        super.canVisitHeader(container);
        // Like every override here, a ChoiceContainer that is not a Container2 fails this cast
        // with ClassCastException.
        removeContainerStyle((Container2) container);
        return true;
    }

}
