/*
 * Turns an SVG text element into one container node. That node wraps a reading-order container
 * holding the element's text content, with a font size taken from the "font-size" entry of the
 * element's computedstyle attribute.
 */
package com.amazon.svg.converter.element;

import com.amazon.svg.convert.DocumentContext;
import com.amazon.svg.convert.SvgPropertyParser;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.layout.ContainerNode;
import com.amazon.book.layout.LayoutNode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation for SVG "text" element.
 * Support the following attributes:
 *   computedstyle: style string from which the font size is taken
 */
public class TextElementConverter extends ElementConverter {

    /**
     * Create a new ElementConverter.
     *
     * @param aContext Document context.
     */
    public TextElementConverter(DocumentContext aContext) {
        super(aContext, "text");
    }

    @Override
    public List<LayoutNode> createShapes(Node aNode) {
        // getTextContent joins the text of all descendants, so text inside nested child elements
        // is included here too.
        String textContent = aNode.getTextContent();

        DocumentModel documentModel = context.getDocument();
        BookFactory bookFactory = documentModel.getModelFactory();

        ScrollableContainer textContainer = bookFactory.createReadingOrder();
        textContainer.setText(textContent);

        Element element = (Element)aNode;
        // An absent computedstyle attribute comes back as an empty string and is still passed to
        // the parser.
        String value = element.getAttribute("computedstyle");

        SvgPropertyParser svgPropertyParser = new SvgPropertyParser();
        // The font size goes into the inner container's properties, whereas applyAttributes later
        // applies stroke, fill and transform to the wrapping ContainerNode in the returned list.
        svgPropertyParser.applyStyleProperty(context.getDocument().getValueFactory(), textContainer.getProperties(), value, "font-size", PropertyKey.FONT_SIZE);

        ContainerNode container = bookFactory.createContainerNode();
        container.setContainer(textContainer);
        List<LayoutNode> shapes = new ArrayList<>();
        shapes.add(container);

        return shapes;
    }

    /**
     * Does nothing, but the base class still converts child elements and appends their shapes
     * after this container.
     */
    @Override
    public void attachChildren(Node aChild, List<LayoutNode> childNodes) {

    }
}
