package com.amazon.adapter.common.floatlayout;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.book.model.NamespacedFeature;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.BookFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

import java.util.List;

/**
 * Template method for page-template bindings: subclasses may override preprocess and must supply
 * createLayoutElements, while the conversion to a block container in between is fixed.
 */
public abstract class AbstractLayoutHandler implements LayoutHandler {

    protected final RenderContext context;

	public AbstractLayoutHandler(RenderContext context) {
        this.context = context;
    }

    @Override
    public List<SectionItem> layout(PageTemplateBinding binding, ContentNode elements, Container2 existingLayout) throws CheckedLoggingException {
        List<SectionItem> layoutElements;
        // Order matters: preprocess runs before conversion so any style keys it removes or reads
        // (such as float) are gone from the converted container.
        StyledNode node = preprocess(binding.getNode());
        // The binding's handler node is converted once here; subclasses only ever see the
        // converted container, never the raw styled node.
        Container2 layout = createBlockContainer(node, binding);
        layoutElements = createLayoutElements(layout, binding, elements, existingLayout);
        return layoutElements;
    }

    /**
     * Prepares the styled node before it is converted into the book container model. The default returns the node
     * unchanged. We have to be careful about any style adjustments at this point.
     *
     * @param template the styled node of the binding
     * @return the node to convert
     * @throws CheckedLoggingException
     */
    protected StyledNode preprocess(StyledNode template) throws CheckedLoggingException {
        return template;
    }

    /**
     * Creates the final float elements from the converted container.
     *
     * @param styledElement the converted block container
     * @param binding
     * @param elements
     * @param existingLayout the existing page template layout
     * @return the created section items
     */
    protected abstract List<SectionItem> createLayoutElements(Container2 styledElement, PageTemplateBinding binding,
            ContentNode elements, Container2 existingLayout);

    /**
     * Converts the incoming styled node to a block container.
     *
     * @param node
     * @param binding
     * @return the converted container
     * @throws CheckedLoggingException
     */
    private Container2 createBlockContainer(StyledNode node, PageTemplateBinding binding)
            throws CheckedLoggingException {
        // Forces display block on the node's own style map before conversion, overwriting any
        // display value it had; the change stays on the node after this call.
        node.getStyleMap().put("display", "block");
        return ConversionUtils.convertHtmlElement(node, context, true);
    }

    /**
     * The logic is the same for handling both full page and float containers when dealing with display : illustrated =
     * true. We check the debug info to determine if instance containers are associated with illustrated layout.
     *
     * @param styledElement
     * @param existingLayout
     * @return whether an illustrated instance is needed
     */
    protected boolean isIllustratedLayout(Container2 styledElement, Container2 existingLayout) {
        // Returns true only when the first container is included in the yj.illustrated_layout
        // namespace and the second container carries no inclusion of its own.
        if (!styledElement.getDebugInfo().has(PropertyKey.INCLUDE)) {
            return false;
        }
        // The cast assumes an INCLUDE reference is always a NamespacedFeature; any other reference
        // type throws ClassCastException here.
        if (!((NamespacedFeature) styledElement.getDebugInfo().get(PropertyKey.INCLUDE).getReference()).getNamespace()
                .equals("yj.illustrated_layout")) {
            return false;
        }
        if (!existingLayout.getDebugInfo().has(PropertyKey.INCLUDE)) {
            return true;
        }
        return false;
    }

    /**
     * Helper for creating layout containers for full page.
     *
     * @param styledElement
     * @return the fixed layout container
     */
    protected LayoutContainer newLayoutBuilder(Container2 styledElement) {
        LayoutContainer builder = newFixedBuilder(styledElement);
        // Marks the full-page builder as excluded under this document's inclusion id, on top of
        // the fixed layout set up by newFixedBuilder.
        builder.getDebugInfo().put(PropertyKey.EXCLUDE, ConversionUtils.createIllustratedLayoutValue(context.getBookContext().getDocumentHandle()));
        return builder;
    }

    /**
     * Wraps the element as the only child of a new FIXED layout container taken from the content
     * store.
     */
    protected LayoutContainer newFixedBuilder(Container2 styledElement) {
        BookFactory factory = context.getBookContext().getBookFactory();
        LayoutContainer builder = factory.createLayoutContainer();
        builder.setLayoutType(PageLayout.FIXED);
        builder.addChild(styledElement);
        return builder;
    }
}
