/*
 * Converts an SVG-rendered math node into a block-level math element. createContainer builds the
 * math container through MathKvgBuilder and puts an empty choice container for the KVG under the
 * last child segment. processPreamble converts the SVG into that choice container and sets the
 * width and a 100% max width. processDone lays out the box and rewrites ex units in the first line
 * box. createContainer must run before processPreamble, which reads both fields it sets.
 */
package com.amazon.adapter.common.mathml.annotation;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.transform2.BlockElementHandler;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.svg.convert.SvgConverter;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.text.style.TextStyle;

import org.w3c.dom.Node;

/**
 * The block form of the math step: builds the container in createContainer, so processPreamble can
 * fill the KVG content.
 */
public class MathKvgStep extends BlockElementHandler {

    /**
     * Its annotator is the one passed to the constructor.
     */
    private final MathKvgBuilder builder;

    /**
     * Both set in createContainer and used by processPreamble.
     */
    private LayoutContainer mathElement;
    private ChoiceContainer kvgContent;

    public MathKvgStep(StyledNode styledNode, NodeRendererFactory factory, RenderContext context, MathAnnotator annotator) {

        super(styledNode, factory, context);
        this.builder = new MathKvgBuilder(annotator);
        this.context.setTrailingBreak(true);

    }

    @Override
    public void processPreamble() throws CheckedLoggingException  {

        Node node = element.getNode();

        // A node without SVG info is only logged; the KVG content then stays empty.
        if (HtmlStyles.getSvgInfo(node) == null) {
            LogUtil.log(MessageCode.YJ_ADAPTER_MATHML_SVG_INVALID_NS, "invalid SVG namespace");
            return;
        }

        ConversionContext conversionContext = context.getBookContext();
        SvgConverter svgConverter = new SvgConverter(node, conversionContext.getDocumentHandle(),
                kvgContent);

        try {
            svgConverter.convert();
        } catch (UncheckedLoggingException ule) {
            TextStyle originatingStyle = SourceMap.getInstance().createSource(element).resolve();
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_MATHML_KVG_CONVERSION_ERROR, originatingStyle);
        }

        PropertyMap psMath = mathElement.getStyleSheet().getDescriptor();
        ValueFactory cr = context.getBookContext().getValueFactory();
        PropertyMap svgDebugInfo = kvgContent.getDebugInfo();

        // The width the converter stored on the KVG debug info is copied onto the math style as
        // is.
        psMath.setProperty(PropertyKey.WIDTH, svgDebugInfo.getProperty(PropertyKey.WIDTH));
        psMath.setProperty(PropertyKey.MAX_WIDTH, cr.createLongValueWithUnit(100L, UnitType.UNIT_PERCENT));
        svgDebugInfo.setProperty(PropertyKey.MAX_WIDTH, cr.createLongValueWithUnit(100L, UnitType.UNIT_PERCENT));
    }

    @Override
    protected void createContainer() throws CheckedLoggingException {

        // createCharStyle is called twice, giving the math container and the KVG segment separate
        // char styles.
        mathElement = builder.buildMathElement(context, createCharStyle(), createCharStyle(), element);
        // The segment is appended last, after any children the annotator adds to the container.
        Container2 annotationReference = mathElement.getChildren2().get(mathElement.getChildren2().size() - 1);

        kvgContent = getBookState().getBookFactory().createChoiceContainer();
        ValueFactory cr = context.getBookContext().getValueFactory();
        kvgContent.getDebugInfo().setProperty(PropertyKey.KVG_CONTENT_TYPE, cr.createStringValue("text"));
        annotationReference.addChild(kvgContent);

        // Registered with the value 0 in containers, as in the inline step.
        this.containers.put(mathElement, 0);
    }

    @Override
    public void transformChildren() {
        // ignore
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        layoutBox();
        // Unlike the inline step, only the ex-to-em pass runs after layout; no properties are
        // moved from the KVG content to the math element.
        builder.normalizeExUnits(context, firstLineBox);

    }

}
