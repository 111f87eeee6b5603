/*
 * Builds full page instances for a binding by placing the converted element in a fixed layout.
 * When all four user margins are set, that layout is a fresh one that takes over the element's
 * margins; otherwise it is a copy of the page template with its storyline child replaced. Each
 * instance gets a yj.queue collision, overlay flags from its top and bottom margins, an aspect
 * ratio and an anchor to the binding element. When the illustrated-layout conditions hold, a
 * second instance is built from a clone of the element inside a layout marked EXCLUDE.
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
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.BookFactory;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.model.ContextType;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.style.IdGenerator;
import com.amazon.yj.container.util.ContainerCloner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;

public class FullPageLayoutHandler extends AbstractLayoutHandler {

    private static final Set<PropertyKey> userMarginProperties = Collections.unmodifiableSet(new HashSet<PropertyKey>() {
        {
            add(PropertyKey.USER_MARGIN_TOP_PERCENTAGE);
            add(PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE);
            add(PropertyKey.USER_MARGIN_LEFT_PERCENTAGE);
            add(PropertyKey.USER_MARGIN_RIGHT_PERCENTAGE);
        }
    });

    public FullPageLayoutHandler(RenderContext context) {
        super(context);
    }

    private SectionItem buildFullPageElement(Container2 container, PageTemplateBinding binding) {
        PropertyValue2 queueValue = context.getBookContext().getValueFactory().createStringValue("yj.queue");
        container.getDebugInfo().put(PropertyKey.COLLISION,
                context.getBookContext().getValueFactory().createListValue(Arrays.asList(queueValue)));
        // Overlays are read from the container's own stylesheet. When the margins were moved onto
        // a layout container, the layout's margins are the ones that disable the header or footer
        // overlay.
        applyMarginOverlays(container);
        ConversionUtils.applyAspectRatio(container, context.getBookContext());
        BookFactory factory = context.getBookContext().getBookFactory();
        SectionItem floatEntry = factory.createContainer(container);
        BookFactory bookFactory = context.getBookContext().getBookFactory();
        Container2 entry = binding.getElement();
        // The anchor id always uses the full page context value plus a generated id, whatever
        // context the binding reports.
        ContainerAnchor anchor = (ContainerAnchor) bookFactory.createAnnotation("anchor-" + ContextType.CONTEXT_TYPE_FULL_PAGE.getValue() + IdGenerator.generateId(), entry);
        floatEntry.setAttachment(bookFactory.createComparisonStoryLine(ComparisonOperator.EQUAL, anchor));
        entry.getDebugInfo().put(PropertyKey.EXCLUDE, ConversionUtils.createIllustratedLayoutValue(context.getBookContext().getDocumentHandle()));
        return floatEntry;

    }

    @Override
    protected List<SectionItem> createLayoutElements(Container2 styledElement, PageTemplateBinding binding, ContentNode structs,
            Container2 existingLayout) {
        // The container is resolved before inclusion and overlays are applied, because those steps
        // act on the resolved container.
        // The element is copied first when its margins will be moved off it, so the illustrated
        // instance still sees them.
        Container2 marginSource = hasAllUserMargins(styledElement)
                ? ContainerCloner.cloneContainer(styledElement, context.getBookContext().getDocumentHandle()) : null;
        // resolveContainer may strip the margins from styledElement itself, which is why
        // marginSource was cloned beforehand in the all-margins case. Otherwise the element is
        // unchanged and is cloned later if needed.
        Container2 instanceContainer = resolveContainer(existingLayout, styledElement);
        // INCLUDE is set on the resolved layout, never on styledElement, so the
        // isIllustratedLayout check below still sees the element without an inclusion of its own.
        applyInclusion(instanceContainer);
        List<SectionItem> layoutElements = new ArrayList<SectionItem>();
        layoutElements.add(buildFullPageElement(instanceContainer, binding));
        // append an illustrated instance only if the existing layout is included in yj.illustrated_layout
        // and the styled element has no inclusion of its own
        if (isIllustratedLayout(existingLayout, styledElement)) {
            Container2 clone = marginSource != null ? marginSource
                    : ContainerCloner.cloneContainer(styledElement, context.getBookContext().getDocumentHandle());
            LayoutContainer illustratedFixedLayout = newLayoutBuilder(clone);
            // The clone's margins move onto the illustrated layout, as in the all-margins path of
            // resolveContainer. If the clone has no stylesheet, nothing moves.
            transferMargins(clone, illustratedFixedLayout);
            layoutElements.add(buildFullPageElement(illustratedFixedLayout, binding));
        }
        return layoutElements;
    }

    private Container2 resolveContainer(Container2 layout, Container2 styledElement) {
        // if all user margins are set on the styled element, ignore the existing layout template; otherwise use it.
        if (hasAllUserMargins(styledElement)) {
            // fix margins
            LayoutContainer fixedLayout = newFixedBuilder(styledElement);
            // Margins move from the element to the new layout, so the page geometry comes from the
            // element's margins instead of the template.
            transferMargins(styledElement, fixedLayout);
            return fixedLayout;
        }
        LayoutContainer fixedLayout = (LayoutContainer) ContainerCloner.cloneContainer(layout,
				context.getBookContext().getDocumentHandle());
        fixedLayout.setLayoutType(PageLayout.FIXED);
        List<Container2> copyChildren = fixedLayout.getChildren();
        // get the last child
        Validate.isTrue(copyChildren.size() > 0, "Page template container size should be non-zero");
        Container2 storyline = copyChildren.get(copyChildren.size() - 1);
        Validate.isTrue(storyline.getContentKind().compareTo(ContentKind.STORYLINE) == 0,
                "The last container should be a storyline container");
        // The storyline is removed by reference and the element is appended. Since the storyline
        // was the last child, the element ends up in its position.
        fixedLayout.removeChild(storyline);
        fixedLayout.addChild(styledElement);
        return fixedLayout;
    }

    private void applyInclusion(Container2 instanceContainer) {
        // Without custom layout in the reader settings no INCLUDE is set, and the container
        // carries only what resolveContainer produced.
        if (!context.getBookContext().getReaderSettings().isCustomLayout()) {
            return;
        }
        instanceContainer.getDebugInfo().put(PropertyKey.INCLUDE,
                ConversionUtils.createIllustratedLayoutValue(context.getBookContext().getDocumentHandle()));
    }

    /**
     * Check the styled node for all margin properties. If our target container has all of them, the page geometry is
     * not taken from the page template.
     */
    private boolean hasAllUserMargins(Container2 container) {
        // All four percentage margins must be present. Three of four, or no stylesheet at all,
        // returns false, and the template geometry is used.
        ViewSource styleSheet = container.getStyleSheet();
        if (styleSheet == null) {
            return false;
        }
        if (styleSheet.getDescriptor().has(PropertyKey.USER_MARGIN_TOP_PERCENTAGE)
                && styleSheet.getDescriptor().has(PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE)
                && styleSheet.getDescriptor().has(PropertyKey.USER_MARGIN_LEFT_PERCENTAGE)
                && styleSheet.getDescriptor().has(PropertyKey.USER_MARGIN_RIGHT_PERCENTAGE)) {
            return true;
        }
        return false;
    }

    private void transferMargins(Container2 container, Container2 layout) {
        if (container.getStyleSheet() == null) {
            return;
        }
        ConversionContext bookContext = context.getBookContext();
        // Both styles are taken through styleWithGeneratedId before editing, and the results are
        // written back through the style cache at the end.
        ViewSource originalStyle = ConversionUtils.styleWithGeneratedId(container.getStyleSheet(), bookContext);
        ViewSource newStyle = null;
        if (layout.getStyleSheet() == null) {
            // A layout with no stylesheet gets a new PARA paragraph style to receive the margins.
            newStyle = ConversionUtils.createParagraphStyle(StyleKind.PARA, bookContext);
        } else {
            newStyle = ConversionUtils.styleWithGeneratedId(layout.getStyleSheet(), bookContext);
        }
        for (PropertyKey prop : userMarginProperties) {
            PropertyValue2 pv = originalStyle.getDescriptor().get(prop);
            // Margins missing from the element are skipped. An element with only top and bottom
            // margins moves those two and leaves the layout with no left or right margin.
            if (pv == null) {
                continue;
            }
            newStyle.getDescriptor().put(prop, pv);
            originalStyle.getDescriptor().remove(prop);
        }
        // Both containers are given their cached styles here, so the move takes effect only after
        // these two calls.
        layout.setStyle(bookContext.getStyleCacheManager().getCachedStyle(newStyle));
        container.setStyle(bookContext.getStyleCacheManager().getCachedStyle(originalStyle));
    }

    private void applyMarginOverlays(Container2 container) {
        ViewSource styleSheet = container.getStyleSheet();
        if (styleSheet == null) {
            return;
        }
        PropertyValue2 pv_disabled = context.getBookContext().getValueFactory().createStringValue("disabled");
        // Only top and bottom margins matter here: top disables the header overlay and bottom
        // disables the footer overlay. Left and right margins set nothing.
        if (styleSheet.getDescriptor().has(PropertyKey.USER_MARGIN_TOP_PERCENTAGE)) {
            container.getDebugInfo().put(PropertyKey.HEADER_OVERLAY, pv_disabled);
        }
        if (styleSheet.getDescriptor().has(PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE)) {
            container.getDebugInfo().put(PropertyKey.FOOTER_OVERLAY, pv_disabled);
        }
    }

}
