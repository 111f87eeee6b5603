/*
 * Turns an SVG-rendered math node into an inline math element placed in the current reading order.
 * handleElement runs first: it finds or creates the pending reading order and builds the math
 * container through MathKvgBuilder. It also hangs an empty choice container for the KVG content
 * under the last child segment. processPreamble then converts the SVG into that choice container,
 * copies its width onto the math style and appends the math element to the reading order's text.
 * processDone renders the element inline, rewrites ex units in the resulting style and moves the
 * inline-preserved properties from the KVG content up to the math element.
 */
package com.amazon.adapter.common.mathml.annotation;

import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.ParagraphTransformer;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.ChangeType;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.GraphicType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.svg.convert.SvgConverter;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.style.YjStyleUtils;
import com.amazon.text.style.TextStyle;
import com.amazon.yj.conversion.format.normalizer.listindent.TextIndentNormalizer;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class AnnotatedMathSvgStep extends ParagraphTransformer {

    /**
     * Builds the math container and rewrites ex units; it holds the annotator passed to the
     * constructor.
     */
    private final MathKvgBuilder builder;

    /**
     * Set in handleElement and read by processPreamble and processDone, so those must not run
     * before it.
     */
    private LayoutContainer mathElement;

    /**
     * The reading order the math element is appended to; processPreamble casts it to TextHolder.
     */
    private Container2 rootGroup;
    /**
     * Receives the converted SVG in processPreamble and the finished KVG style in processDone.
     */
    private ChoiceContainer kvgContent;

    public AnnotatedMathSvgStep(StyledNode styledNode, NodeRendererFactory factory, RenderContext context, MathAnnotator annotator) {

        super(styledNode, factory, context);
        this.builder = new MathKvgBuilder(annotator);
        this.context.setTrailingBreak(true);

    }

    @Override
    public void handleElement() {
        Container2 readingOrder = context.getStoryContext().getPending();
        BookFactory bookFactory = this.getBookState().getBookFactory();
        // When the story context has no pending container, a new reading order is created so the
        // math still has a text flow to join.
        if (readingOrder == null) {
            readingOrder = bookFactory.createReadingOrder();
            // The reading order goes under the current frame node and becomes the pending container.
            context.getStoryContext().peekFrameNode().addChild(readingOrder);
            context.getStoryContext().setPending(readingOrder);
        }
        rootGroup = readingOrder;

        // createCharStyle is called once per container, giving the math element and the KVG
        // segment separate char styles.
        mathElement = builder.buildMathElement(context, createCharStyle(), createCharStyle(), element);
        // The builder adds the segment as the last child, after any the annotator added.
        Container2 annotationReference = mathElement.getChildren2().get(mathElement.getChildren2().size() - 1);

        kvgContent = bookFactory.createChoiceContainer();
        ValueFactory cr = context.getBookContext().getValueFactory();
        kvgContent.getDebugInfo().setProperty(PropertyKey.KVG_CONTENT_TYPE, cr.createStringValue("text"));
        annotationReference.addChild(kvgContent);

        // Registers the math element with the value 0 in containers, from which processPreamble
        // takes the first entry to append.
        this.containers.put(mathElement, Integer.valueOf(0));
    }


    @Override
    public void processPreamble() throws CheckedLoggingException  {

        Node node = element.getNode();

        // With no SVG info the step logs and returns before converting, so kvgContent stays empty
        // and nothing is appended to the reading order.
        if (HtmlStyles.getSvgInfo(node) == null) {
            LogUtil.log(MessageCode.YJ_ADAPTER_MATHML_SVG_INVALID_NS, "invalid SVG namespace");
            return;
        }

        SvgConverter svgConverter = new SvgConverter(node, context.getBookContext().getDocumentHandle(),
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

        PropertyValue2 pvWidth = svgDebugInfo.getProperty(PropertyKey.WIDTH);
        // The converter may leave no width; the math style then keeps whatever width it had.
        if (pvWidth != null) {
            psMath.setProperty(PropertyKey.WIDTH, pvWidth);
        }

        // Both the math container's style and the KVG debug info get a max width of 100%.
        psMath.setProperty(PropertyKey.MAX_WIDTH, cr.createLongValueWithUnit(100L, UnitType.UNIT_PERCENT));
        svgDebugInfo.setProperty(PropertyKey.MAX_WIDTH, cr.createLongValueWithUnit(100L, UnitType.UNIT_PERCENT));
        if (context.getStoryContext().isEnabled()) {
            // The position is taken before appending, so it is the offset where the math element
            // lands; e.g. text of length 12 records the SVG at 12.
            int pos = ((TextHolder)rootGroup).getText('$').length();
            rootGroup.getAttributedText().recordObject(pos, GraphicType.SVG, ChangeType.ADDED);
        }
        ((TextHolder)rootGroup).appendContainer(this.getFirstContainerEntry().getKey());
    }
    

    @Override
    public void transformChildren() throws CheckedLoggingException {
        // ignore
    }

    @Override
    public void processAfter() throws CheckedLoggingException {
        // ignore
    }


    @Override
    public void processDone() throws CheckedLoggingException {
        applyInlineRender(mathElement);
        ViewSource lineStyle = transformSelf();

        // With no line style the KVG content gets no style and no properties are moved.
        if (lineStyle != null) {
            // Ex units are rewritten to em before finishTransform builds the KVG style from
            // lineStyle.
            builder.normalizeExUnits(context, lineStyle);
            ViewSource style = finishTransform(lineStyle, ElementType2.KVG);
            kvgContent.setStyle(style);
            moveInlinePreservedProperties();
        }
    }

    /**
     * Moves the inline preserved properties from the style of the KVG content
     * to the style of the enclosing math element.
     */
    private void moveInlinePreservedProperties() {

        // Fresh styles are built from both style sheets and edited; the moves take effect only
        // when they are set back at the end.
        ViewSource kvgContainerViewSource = YjStyleUtils.createStyleWithDefaultName(this.kvgContent.getStyleSheet(), this.getBookState().getDocumentHandle());
        PropertyMap kvgProperties = kvgContainerViewSource.getDescriptor();

        ViewSource mathElementViewSource = YjStyleUtils.createStyleWithDefaultName(mathElement.getStyleSheet(), this.getBookState().getDocumentHandle());
        PropertyMap mathElementProperties = mathElementViewSource.getDescriptor();

        List<LogicalProperty> inlineProperties = new ArrayList<>(
                TextIndentNormalizer.INLINE_PRESERVED_PROPERTIES);
        // Logical properties are resolved for horizontal top-to-bottom, left-to-right text only.
        List<PropertyKey> kfxContainerListProperties = LogicalPropertyMapper.toPhysicalProperties(
                inlineProperties, WritingMode.HORIZONTAL_TB, Direction.LEFT_TO_RIGHT);

        for (PropertyKey kfxPropertyName: kfxContainerListProperties) {
            PropertyValue2 pv = kvgProperties.getProperty(kfxPropertyName);
            if (pv == null) {
                continue;
            }

            // A moved property is removed from the KVG content and overwrites any value the math
            // element already had for that key.
            kvgProperties.removeProperty(kfxPropertyName);
            mathElementProperties.setProperty(kfxPropertyName, pv);
        }

        this.kvgContent.setStyle(kvgContainerViewSource);
        this.mathElement.setStyle(mathElementViewSource);
    }

}
