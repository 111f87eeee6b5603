/*
 * Reads the MathML source and an accessible name for a math element from its XHTML node and stores
 * both as an annotation list on the math container. annotate takes the MathML from the parent
 * node's data-mathml attribute. It takes the name from the node itself: first from data-speech,
 * otherwise from the attributes in altAttributeNames. buildAnnotation wraps the name and the
 * source each into a composite value, and the pair goes on the container's debug info under
 * ANNOTATION.
 */
package com.amazon.adapter.common.mathml.annotation;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Places the MathML source and the accessible name of a math element in the
 * KVG as annotations.
 * 
 * No further transformation, such as interpretation, is applied in this step.
 */
public class AccessibleNameAnnotator implements MathAnnotator {

    /**
     * Stored as the alt-text content when no attribute yields a name, so the annotation list still
     * gets its first entry.
     */
    private static final String NO_ACCESSIBLE_NAME = "no accessible name found.";
    /**
     * Searched in insertion order, so when a node carries several of these attributes the earlier
     * entry in this list wins.
     */
    private final List<String> altAttributeNames;
    /**
     * Matched exactly against the node name with List.contains, so only nodes named div or svg are
     * searched for alt attributes.
     */
    private final List<String> containerTagNames = new ArrayList<>();

    public AccessibleNameAnnotator() {
        this.containerTagNames.add("div");
        this.containerTagNames.add("svg");

        this.altAttributeNames = new ArrayList<>();
        this.altAttributeNames.add("aria-labelledby");
        this.altAttributeNames.add("aria-label");
        this.altAttributeNames.add("aria-details");
        this.altAttributeNames.add("alttext");
        this.altAttributeNames.add("alt");

    }

    @Override
    public void annotate(StyledNode xhtmlNode, ValueFactory cr, LayoutContainer mathDiv) {
        Node currentNode = xhtmlNode.getNode();
        Node parentNode = currentNode.getParentNode();

        // Without a parent there is nowhere to read the MathML from, so the container is left
        // without annotations.
        if (parentNode == null) {
            return;
        }

        String mathml = getMathmlValue(parentNode);
        // Annotation is all or nothing: with no data-mathml on the parent, neither the MathML nor
        // the name is recorded.
        if (mathml == null) {
            return;
        }

        String accessibleName = getSpeechName(currentNode);

        List<PropertyValue2> annotationList = buildAnnotationList(cr, accessibleName, mathml);
        mathDiv.getDebugInfo().setProperty(PropertyKey.ANNOTATION, cr.createListValue(annotationList));
    }

    private String getMathmlValue(Node node) {
        NamedNodeMap nodeAttributes = node.getAttributes();
        Node mathmlNode = nodeAttributes.getNamedItem("data-mathml");
        return mathmlNode != null ? mathmlNode.getNodeValue() : null;
    }

    /**
     * Currently the order of precedence is as follows
     *
     * data-speech > aria-labelledby > aria-label > aria-details
     * > alttext > alt.
     */
    private String getSpeechName(Node currentMath) {
        if (currentMath != null && currentMath.getAttributes() != null) {
            Node accessibilityNode = currentMath.getAttributes().getNamedItem("data-speech");
            if (accessibilityNode != null) {
                final String accessibilityVal = accessibilityNode.getNodeValue();
                // An empty data-speech is skipped and the search falls through to the other
                // attributes.
                if (accessibilityVal != null && !accessibilityVal.isEmpty()) {
                    return accessibilityVal;
                }
            }
        }

        String altText = findAttributeValue(currentMath, this.altAttributeNames);
        return altText != null ? altText : NO_ACCESSIBLE_NAME;
    }

    private List<PropertyValue2> buildAnnotationList(ValueFactory cr, String webAltText, String mathmlSource) {

        List<PropertyValue2> annotationList = new ArrayList<>();
        // Alt text is entry 0 and MathML entry 1 of the list.
        annotationList.add(buildAnnotation(cr, PropertyKey.ALT_TEXT, webAltText));
        annotationList.add(buildAnnotation(cr, PropertyKey.MATH_ML, mathmlSource));

        return annotationList;
    }

    private PropertyValue2 buildAnnotation(ValueFactory cr, PropertyKey annotationType, String annotationSource) {

        // Each annotation is an empty value filled through its composite map, e.g. ANNOTATIONTYPE
        // set to the name of PropertyKey.ALT_TEXT and CONTENT to the spoken text.
        PropertyValue2 annotationValue = cr.createEmptyValue();
        PropertyMap annotationValueProperties = annotationValue.getComposite();

        annotationValueProperties.setProperty(PropertyKey.ANNOTATIONTYPE, cr.createStringValue(annotationType.getName()));
        annotationValueProperties.setProperty(PropertyKey.CONTENT, cr.createStringValue(annotationSource));

        return annotationValue;
    }

    /**
     * Returns the value of the first of the given attributes found on the
     * node, if the node is one of the container elements.
     */
    private String findAttributeValue(Node currentNodeUp, List<String> caseInsensitiveAttributeNames) {

        if (containerTagNames.contains(currentNodeUp.getNodeName())) {
            for (String name : caseInsensitiveAttributeNames) {
                NamedNodeMap nodeAttributes = currentNodeUp.getAttributes();
                Node altTextNode = nodeAttributes.getNamedItem(name);
                // Unlike data-speech, an attribute that is present but empty is returned as is and
                // ends the search, so an empty aria-labelledby takes precedence over a later alt.
                if (altTextNode != null) {
                    return altTextNode.getNodeValue();
                }
            }
        }
        return null;
    }

}
