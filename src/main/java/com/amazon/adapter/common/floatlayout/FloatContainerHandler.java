/*
 * Lays out a top or bottom float by copying the page template's layout as FIXED, swapping its
 * trailing storyline child for the converted element, and anchoring the copy to the binding's
 * element. The base layout method calls preprocess, which records and strips the float side,
 * before createLayoutElements. applyFloatAlignment later reads that recorded side, so both calls
 * must run in that order on the same instance. When the illustrated-layout conditions hold, a
 * second instance is appended. Both instances go through buildFloatElement, which sets collision,
 * overlay flags, edge offsets, border path and the anchor.
 */
package com.amazon.adapter.common.floatlayout;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.condition.ComparisonOperator;
import com.amazon.book.model.SectionItem;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.BookFactory;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.adapter.common.model.ContextType;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.style.IdGenerator;
import com.amazon.yj.container.util.ContainerCloner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class FloatContainerHandler extends AbstractLayoutHandler {

    /**
     * The float attribute for the incoming styled node.
     */
    private String floatSide = null;

    public FloatContainerHandler(RenderContext renderContext) {
        super(renderContext);
    }

    @Override
    protected StyledNode preprocess(StyledNode node)
            throws CheckedLoggingException {
        // Only the plain float property is read here. Left or right later pins the element to that
        // edge; any other value, or a missing property (null), adds no horizontal offset.
        floatSide = node.getStyleMap().get("float");
        // Removed before the base class converts the node, so the converted container does not
        // carry the float style itself.
        node.getStyleMap().remove("float");
        return node;
    }

    /**
     * Builds the section item for a float layout container and anchors it to the binding element.
     *
     * @param floatElement
     * @param styledLocalElement
     * @param binding
     * @return the anchored section item
     */
    private SectionItem buildFloatElement(LayoutContainer floatElement, Container2 styledLocalElement,
            PageTemplateBinding binding) {
        applyOverlayStyles(floatElement, styledLocalElement, binding);
        // Always Behaviour on layout containers so if nothing is on top of it
        // its not treated as an overlay texts
        PropertyValue2 alwaysValue = context.getBookContext().getValueFactory().createStringValue("always");
        PropertyValue2 queueValue = context.getBookContext().getValueFactory().createStringValue("yj.queue");
        floatElement.getDebugInfo().put(PropertyKey.COLLISION,
                context.getBookContext().getValueFactory().createListValue(Arrays.asList(alwaysValue, queueValue)));
        // Edge offsets are written on styledLocalElement, the element inside the layout, rather
        // than on the layout container.
        applyFloatAlignment(binding, styledLocalElement);
        // Add border path if there is no border info.
        if (styledLocalElement.getStyleSheet() == null || !styledLocalElement.getStyleSheet().getDescriptor()
                .has(PropertyKey.BORDER_PATH)) {
            // A border path is added when the element has no stylesheet or its descriptor lacks
            // BORDER_PATH; an existing one is kept.
            ConversionUtils.addBorderPath(styledLocalElement, context);
        }

        BookFactory factory = context.getBookContext().getBookFactory();
        SectionItem floatEntry = factory.createContainer(floatElement);
        ContextType info = binding.getContextType();
        Container2 entry = binding.getElement();
        // The anchor id joins "anchor-", the context type value and a generated id. The entry is
        // then attached at the storyline position equal to that anchor on the binding element.
        ContainerAnchor anchor = (ContainerAnchor) factory.createAnnotation("anchor-"+info.getValue()+IdGenerator
                .generateId(), entry);
        floatEntry.setAttachment(factory.createComparisonStoryLine(ComparisonOperator.EQUAL, anchor));
        // Every built entry writes EXCLUDE with the illustrated-layout value onto the binding
        // element, so building two instances writes the same key twice.
        entry.getDebugInfo().put(PropertyKey.EXCLUDE, ConversionUtils.createIllustratedLayoutValue(context.getBookContext().getDocumentHandle()));
        return floatEntry;
    }

    @Override
    protected List<SectionItem> createLayoutElements(Container2 styledElement, PageTemplateBinding binding,
            ContentNode structs, Container2 existingLayout) {
        // clone the layout
        LayoutContainer floatElement = (LayoutContainer) ContainerCloner.cloneContainer(existingLayout,
				context.getBookContext().getDocumentHandle());
        floatElement.setLayoutType(PageLayout.FIXED);
        List<Container2> copyChildren = floatElement.getChildren();
        // get the last child
        Validate.isTrue(copyChildren.size() > 0, "Page template container size should be non-zero");
        // The template's last child must be a storyline. An empty child list, or a last child of
        // any other kind, fails Validate with an IllegalArgumentException.
        Container2 storyline = copyChildren.get(copyChildren.size() - 1);
        Validate.isTrue(storyline.getContentKind().compareTo(ContentKind.STORYLINE) == 0,
                "The last container should be a storyline container");
        // replace the last child with our div.
        int last = copyChildren.size() - 1;
        // Removing and then inserting at the same index replaces the storyline in place: children
        // [A, S] become [A, styledElement], and earlier children keep their order.
        floatElement.removeChildAt(last);
        floatElement.insertChild(styledElement, last);
        List<SectionItem> layoutElements = new ArrayList<SectionItem>();
        layoutElements.add(buildFloatElement(floatElement, styledElement, binding));
        // append an illustrated instance only if the existing layout is included in yj.illustrated_layout
        // and the styled element has no inclusion of its own
        if (isIllustratedLayout(existingLayout, styledElement)) {
            // The illustrated instance wraps a clone of the element in a new fixed layout marked
            // EXCLUDE. It then appends a clone of the original storyline, so it keeps the
            // storyline that the first instance dropped.
            Container2 textDiv = ContainerCloner.cloneContainer(styledElement, context.getBookContext().getDocumentHandle());
            Container2 layoutContainer = ContainerCloner.cloneContainer(storyline, context.getBookContext().getDocumentHandle());
            LayoutContainer illustratedFloatElement = newLayoutBuilder(textDiv);
            illustratedFloatElement.addChild(layoutContainer);
            layoutElements.add(buildFloatElement(illustratedFloatElement, styledElement, binding));
        }
        return layoutElements;
    }

    private void applyFloatAlignment(PageTemplateBinding binding, Container2 styledLocalElement) {
        PropertyValue2 px = context.getBookContext().getValueFactory().createLongValue(0L);
        ContextType contextInfo = binding.getContextType();
        if (contextInfo == ContextType.CONTEXT_TYPE_FLOAT_BOTTOM) {
            styledLocalElement.getDebugInfo().put(PropertyKey.BOTTOM, px);
        } else if (contextInfo == ContextType.CONTEXT_TYPE_FLOAT_TOP) {
            styledLocalElement.getDebugInfo().put(PropertyKey.TOP, px);
        } else {
            // Any context type other than float top or float bottom fails here with an
            // IllegalArgumentException, before the side is examined.
            Validate.isTrue(false, "Invalid context info passed" + contextInfo.getValue());
        }
        if (floatSide == null) {
            return;
        }
        // Side matching ignores case, so Left and RIGHT both work. Values such as none or center
        // set no horizontal offset.
        if (floatSide.equalsIgnoreCase("left")) {
            styledLocalElement.getDebugInfo().put(PropertyKey.LEFT, px);
        } else if (floatSide.equalsIgnoreCase("right")) {
            styledLocalElement.getDebugInfo().put(PropertyKey.RIGHT, px);
        }
    }

    private void applyOverlayStyles(Container2 floatElement, Container2 styledLocalElement,
            PageTemplateBinding binding) {
        boolean floatElementHasBottomMargin = false;
        boolean floatElementHasTopMargin = false;

        // Margin flags come from both the layout copy and the inner element, each guarded against
        // a missing stylesheet; either one having the margin is enough.
        if (floatElement.getStyleSheet() != null) {
            floatElementHasTopMargin = floatElement.getStyleSheet().getDescriptor()
                    .has(PropertyKey.USER_MARGIN_TOP_PERCENTAGE);
            floatElementHasBottomMargin = floatElement.getStyleSheet().getDescriptor()
                    .has(PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE);
        }

        boolean styledLocalHasTopMargin = false;
        boolean styledLocalHasBottomMargin = false;

        if (styledLocalElement.getStyleSheet() != null) {
            styledLocalHasTopMargin = styledLocalElement.getStyleSheet().getDescriptor()
                    .has(PropertyKey.USER_MARGIN_TOP_PERCENTAGE);
            styledLocalHasBottomMargin = styledLocalElement.getStyleSheet().getDescriptor()
                    .has(PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE);
        }

        PropertyValue2 pv_disabled = context.getBookContext().getValueFactory().createStringValue("disabled");

        // Only the margin on the side the float sits against matters. For example, a bottom float
        // whose element has only a top margin gets no overlay flag.
        if (binding.getContextType() == ContextType.CONTEXT_TYPE_FLOAT_TOP
                && (floatElementHasTopMargin || styledLocalHasTopMargin)) {
            floatElement.getDebugInfo().put(PropertyKey.HEADER_OVERLAY, pv_disabled);
        }

        if (binding.getContextType() == ContextType.CONTEXT_TYPE_FLOAT_BOTTOM
                && (floatElementHasBottomMargin || styledLocalHasBottomMargin)) {
            floatElement.getDebugInfo().put(PropertyKey.FOOTER_OVERLAY, pv_disabled);
        }
    }
}
