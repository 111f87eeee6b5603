/*
 * Builds a box holding one text, each with a 50 percent width and an em font size. It runs a style
 * computing visitor over a node tree made from the book and reads the computed style the visitor
 * keeps for each container. The expected numbers show that em sizes and percent widths both
 * multiply down the parent chain.
 */
package com.amazon.yj.style.computed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.reflow.layout.BookDocument;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.ReadingOrder;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class StyleComputingVisitorTest {

    @Test
    void resolvesNestedSizesAgainstTheParentChain() {
        BookDocument book = new BookDocument();
        BookFactory factory = book.getModelFactory();
        ValueFactory values = book.getValueFactory();
        ReadingOrder order = factory.createManifest("order");
        book.addReadingOrder(order);
        order.addSection(factory.createSection("section"));
        ContentNode story = BookBuilder.createStoryline(book);

        // The box has a width of 50% and a font size of 2 em; the text inside it has a width of
        // 50% and a font size of 1.5 em.
        LayoutContainer box = factory.createLayoutContainer();
        ViewSource boxStyle = factory.createStyle("box");
        boxStyle.getDescriptor().setProperty(PropertyKey.WIDTH, values.createDoubleValueWithUnit(50, UnitType.UNIT_PERCENT));
        boxStyle.getDescriptor().setProperty(PropertyKey.FONT_SIZE, values.createDoubleValueWithUnit(2, UnitType.UNIT_EM));
        box.setStyleSheet(boxStyle);
        story.addChild(box);
        ScrollableContainer text = factory.createScrollableContainer();
        text.setText("Hello");
        ViewSource textStyle = factory.createStyle("text");
        textStyle.getDescriptor().setProperty(PropertyKey.WIDTH, values.createDoubleValueWithUnit(50, UnitType.UNIT_PERCENT));
        textStyle.getDescriptor().setProperty(PropertyKey.FONT_SIZE, values.createDoubleValueWithUnit(1.5, UnitType.UNIT_EM));
        text.setStyleSheet(textStyle);
        box.addChild(text);

        StyleComputingVisitor visitor = new StyleComputingVisitor(book);
        // The node tree covers the whole book, and the visitor's results are kept in its map keyed
        // by container.
        book.getNodeFactory().createFromBook(book).acceptAll(Collections.singletonList(visitor));

        ComputedStyle boxComputed = visitor.getContainerStyles().get(box);
        ComputedStyle textComputed = visitor.getContainerStyles().get(text);
        // 2 em gives 2.0 for the box, so the base above it acts as 1.
        assertEquals(2.0, boxComputed.getProperty(PropertyKey.FONT_SIZE).getMeasure().getAmount(), 1e-9);
        // 1.5 em of the box's 2 gives 3.0 for the text.
        assertEquals(3.0, textComputed.getProperty(PropertyKey.FONT_SIZE).getMeasure().getAmount(), 1e-9);
        // 50% of the box's 50% gives 25.0, the text's width as a share of the outermost width.
        assertEquals(25.0, textComputed.getProperty(PropertyKey.WIDTH).getMeasure().getAmount(), 1e-9);
    }
}
