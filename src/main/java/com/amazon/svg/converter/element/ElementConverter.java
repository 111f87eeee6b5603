package com.amazon.svg.converter.element;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.svg.convert.DocumentContext;
import com.amazon.svg.convert.SvgConstants;
import com.amazon.svg.convert.SvgPropertyParser;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.ValueFactory;
import com.amazon.book.layout.LayoutNode;
import com.amazon.document.model.value.PropertyMap;

import e.o;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Root class for SVG Element converters. Implement this base class to add
 * new SVG elements for translation.
 */
public abstract class ElementConverter {
    protected DocumentContext context;
    private String tag;

    /**
     * Create a new ElementConverter.
     *
     * @param aContext Document context.
     * @param aMyTag Tag this Element implements.
     */
    public ElementConverter(@o DocumentContext aContext, @o String aMyTag) {
        if (aContext == null) {
            throw new NullPointerException("aContext is marked non-null but is null");
        }
        if (aMyTag == null) {
            throw new NullPointerException("aMyTag is marked non-null but is null");
        }
        this.context = aContext;
        this.tag = aMyTag;
    }

    /**
     * Convert the SVG Node to KVG.
     * @param aNode SVG node.
     * @return a list of LayoutNodes
     */
    public List<LayoutNode> convert(@o Node aNode) {
        if (aNode == null) {
            throw new NullPointerException("aNode is marked non-null but is null");
        }
        if (!(aNode.getNodeName().equals(tag))) {
            LogShortcuts.log(MessageCode.YJSVGTOKVG_SVG_PARSING_FAILED);
        }


        List<LayoutNode> shapeList = createShapes(aNode);

        shapeList.addAll(convertChildren(aNode));
        applyAttributes(aNode, shapeList);

        return shapeList;
    }

    /**
     * Apply attributes to all newly created shapes
     * @param aNode svg node
     * @param shapeList a list of shapes that have been created
     */
    private void applyAttributes(@o Node aNode, @o List<LayoutNode> shapeList) {
        if (aNode == null) {
            throw new NullPointerException("aNode is marked non-null but is null");
        }
        if (shapeList == null) {
            throw new NullPointerException("shapeList is marked non-null but is null");
        }
        SvgPropertyParser svgPropertyParser = new SvgPropertyParser();
        ValueFactory valueFactory = context.getDocument().getValueFactory();

        Iterator<LayoutNode> shapeIterator = shapeList.iterator();

        while (shapeIterator.hasNext()) {
            LayoutNode layoutNode = shapeIterator.next();
            PropertyMap propertyMap = layoutNode.getAttributes();
            NamedNodeMap attributes = aNode.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node aNameNodeValue = attributes.item(i);
                String namedItem = aNameNodeValue.getNodeName();
                String value = aNameNodeValue.getNodeValue();

                if (!value.isEmpty()) {
                    switch (namedItem) {
                        case "stroke":
                            svgPropertyParser.applyColor(valueFactory, propertyMap, value, PropertyKey.STROKE_COLOR);
                            break;
                        case "fill":
                            svgPropertyParser.applyColor(valueFactory, propertyMap, value, PropertyKey.FILL_COLOR);
                            break;
                        case "stroke-width":
                            svgPropertyParser.applyLength(valueFactory, propertyMap, value, PropertyKey.STROKE_WIDTH);
                            break;
                        case "stroke-dasharray":
                            svgPropertyParser.parseDashArray(value, propertyMap, valueFactory);
                            break;
                        case "stroke-dashoffset":
                            svgPropertyParser.applyLength(valueFactory, propertyMap, value, PropertyKey.STROKE_DASH_OFFSET);
                            break;
                        case "transform":
                            AffineTransform affineTransform = svgPropertyParser.parseTransform(value);
                            layoutNode.getTransform().preConcatenate(affineTransform);
                            break;
                        case "stroke-linecap":
                            if (!propertyMap.hasProperty(PropertyKey.STROKE_LINECAP)) {
                                propertyMap.setProperty(PropertyKey.STROKE_LINECAP, valueFactory.createStringValue(value));
                            }
                            break;
                        case "x":
                            layoutNode.getTransform().translate(Double.parseDouble(value), 0);
                            break;
                        case "y":
                            layoutNode.getTransform().translate(0, Double.parseDouble(value));
                            break;
                        default:
                            // Other attributes are ignored
                            break;
                    }
                }
            }
        }
    }

    /**
     * Convert the children of the SVG node into a list of LayoutNodes to be attached to the
     * new nodes. Don't modify newly created children here, do that in attachChildren
     * @param aNode SVG node.
     * @return a list of LayoutNodes to be attached to the current node
     */
    public List<LayoutNode> convertChildren(@o Node aNode) {
        if (aNode == null) {
            throw new NullPointerException("aNode is marked non-null but is null");
        }

        List<LayoutNode> shapeList = new ArrayList<>();

        NodeList list = aNode.getChildNodes();

        // Unroll child nodes and convert them
        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);

            if (child.getNodeType() != Node.ELEMENT_NODE || isIgnoredTag(child.getNodeName())) {
                continue;
            }

            if (child.getNodeName().equals("path") && ((Element) child).getAttribute("").isEmpty()) {
                LogShortcuts.log(MessageCode.YJ_ADAPTER_MATHML_KVG_CONVERSION_ERROR);
                continue;
            }

            ElementConverter converter = ElementConverterFactory.create(child.getNodeName(), context);
            if (converter == null) {
                continue;
            }
            List<LayoutNode> childShapes = converter.convert(child);

            // Let this node handle the shapes converted from the child
            attachChildren(child, childShapes);


            shapeList.addAll(childShapes);
        }

        return shapeList;
    }

    /**
     * Create LayoutNodes for the svg node.
     * Sometimes there are no shapes, so return an empty list so that the new shapes can be added
     * during the next call on the child nodes
     * @param aNode svg node to be converted
     * @return List of shapes created from the svg node, cannot be null
     */
    public abstract List<LayoutNode> createShapes(Node aNode);

    /**
     * Attach the shapes converted from a child to the current node
     * @param aChild the converted child
     * @param childShapes a list of shapes created from the child
     */
    public abstract void attachChildren(Node aChild, List<LayoutNode> childShapes);

    /**
     * Validate if a given SVG tag is to be ignored during processing.
     *
     * @param aTag SVG tag.
     * @return true if this tag is to be ignored, false otherwise.
     */
    private boolean isIgnoredTag(String aTag) {
        return SvgConstants.NON_RENDERED_TAGS.contains(aTag);
    }
}
