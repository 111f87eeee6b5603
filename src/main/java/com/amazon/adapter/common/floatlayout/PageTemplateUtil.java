/*
 * Loads page templates and reshapes the built containers so their content bleeds to the page
 * edges. loadPageTemplates parses the named template and resolves each range-based stylesheet to a
 * start/end container pair and each anchor-based one to a pointer. collectTemplateAnchors then
 * merges in pointers from navigation entries. enforceBleedRules runs on each section item after it
 * is built: a content-list container without bleed gets -100% user margins on all four edges. Its
 * children then get 100% margins, either directly or through a full-size fixed wrapper. Every
 * style these edits write into comes from getOrCreateStyle.
 */
package com.amazon.adapter.common.floatlayout;

import com.amazon.adapter.common.model.ContextType;
import com.amazon.adapter.common.position.ContainerPosition;
import com.amazon.adapter.common.position.ContainerRange;
import com.amazon.adapter.common.hyperlink.HyperlinkResolver;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.book.model.SectionItem;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.l.template.model.TemplateParser;
import com.amazon.l.b.a.b.NamedElement;
import com.amazon.l.b.a.b.NamedRule;
import com.amazon.l.b.a.b.Node;
import com.amazon.l.b.a.b.Stylesheet;
import com.amazon.l.b.a.b.StylesheetParser;
import com.amazon.l.css.PageTemplateConditionType;
import com.amazon.style.IdGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;

public class PageTemplateUtil {

    public static void loadPageTemplates(String templateName, List<ContainerRange> containerRanges, List<ContainerPosition> containerPointers, RenderContext context)
            throws CheckedLoggingException {
        StylesheetParser parser = new TemplateParser();
        List<Stylesheet> content;
        // A parse failure raised as UncheckedLoggingException is rethrown as
        // CheckedLoggingException with the same level and arguments.
        try {
            content = parser.parse(templateName);
        } catch (UncheckedLoggingException e) {
            throw new CheckedLoggingException(e.getLevel(), e.getArgs());
        }

        HyperlinkResolver resolver = context.getBookContext().getHyperlinkResolver();
        String sourceFile = context.getResource().getItemId();
        for (Stylesheet stylesheet : content) {
            Node node = stylesheet.getRoot();
            // Only these two root types are used, and a stylesheet with any other root type is
            // skipped. Each branch casts the root to the node class it expects.
            if (node.getType().compareTo(PageTemplateConditionType.CONDITION_ANCHOR_BASED_PAGE_TEMPLATE) == 0) {
                addAnchorEntry(containerPointers, (NamedRule) node, resolver, sourceFile, stylesheet);
            } else if (node.getType().compareTo(PageTemplateConditionType.CONDITION_RANGE_BASED_PAGE_TEMPLATE) == 0) {
                addRangeEntry(containerRanges, (NamedElement) node, resolver, sourceFile, stylesheet);
            }
        }

        // sort by position
        Collections.sort(containerRanges);
        Collections.sort(containerPointers);
    }

    /**
     * Resolves sourceFile#name to an anchor, which must exist and must be a ContainerAnchor for
     * the cast to succeed. The range runs from that anchor's container to the container
     * ConversionUtils.nextSibling returns for it. The range carries the whole stylesheet for
     * buildRangeElement.
     */
    private static void addRangeEntry(List<ContainerRange> containerRanges, NamedElement element, HyperlinkResolver resolver,
                                      String sourceFile, Stylesheet stylesheet) throws CheckedLoggingException {
        String id = sourceFile + "#" + element.getName();
        Anchor baseAnchor = resolver.resolveResourceByPath(id);
        Validate.notNull(baseAnchor, "Range Id could not be resolved : " + id);
        Container2 start = ((ContainerAnchor) baseAnchor).getContainer();
        Container2 end = ConversionUtils.nextSibling(start);

        containerRanges.add(new ContainerRange(start, end, stylesheet));
    }

    /**
     * Resolves the name the same way as addRangeEntry but records a single position at the
     * anchor's container. The binding keeps the stylesheet and the anchor, tagged
     * CONTEXT_TYPE_PAGE_TEMPLATE. apply() uses that tag to route the pointer to
     * buildAnchorElement, which attaches the item to this anchor.
     */
    private static void addAnchorEntry(List<ContainerPosition> containerPointers, NamedRule rule, HyperlinkResolver resolver,
                                       String sourceFile, Stylesheet stylesheet) throws CheckedLoggingException {
        String id = sourceFile + "#" + rule.getName();
        Anchor baseAnchor = resolver.resolveResourceByPath(id);
        Validate.notNull(baseAnchor, "Anchor Id could not be resolved : " + id);
        Container2 baseContainer = ((ContainerAnchor) baseAnchor).getContainer();

        containerPointers.add(new ContainerPosition(baseContainer, new PageTemplateBinding(stylesheet, (ContainerAnchor) baseAnchor,
                ContextType.CONTEXT_TYPE_PAGE_TEMPLATE)));
    }

    /**
     * Appends one pointer per navigation-entry binding, placed at the binding's element, then
     * re-sorts the whole list so these pointers mix with the earlier ones. The list is changed in
     * place and also returned.
     */
    public static List<ContainerPosition> collectTemplateAnchors(List<ContainerPosition> containerPointers, RenderContext context) {
        for (PageTemplateBinding binding : context.getStoryContext().getNavEntryCollector().getEntries()) {
            Container2 container = binding.getElement();
            containerPointers.add(new ContainerPosition(container, binding));
        }

        // sort by position
        Collections.sort(containerPointers);
        return containerPointers;
    }

    /**
     * A content-list container passes only if it has all four user margin percentages or none of
     * them; any other mix fails Validate. With all four, nothing changes, not even the children.
     * With none, all four are set to -100% and each child goes through layoutElement.
     */
    public static void enforceBleedRules(SectionItem item, RenderContext context) {
        // Only content list containers are adjusted
        Container2 container = item.getContainer();

        if (container.getContainerId().compareTo(ContentKind.CONTENT_LIST) != 0) {
            return;
        }

        boolean hasLeftbleed = false;
        boolean hasRightbleed = false;
        boolean hasTopBleed = false;
        boolean hasBottomBleed = false;

        // A container with no style sheet counts as having no bleed and takes the -100% path.
        ViewSource viewSource = container.getStyleSheet();
        if (viewSource != null) {
            hasLeftbleed = viewSource.getDescriptor().contains(PropertyKey.USER_MARGIN_LEFT_PERCENTAGE);
            hasRightbleed = viewSource.getDescriptor().contains(PropertyKey.USER_MARGIN_RIGHT_PERCENTAGE);
            hasTopBleed = viewSource.getDescriptor().contains(PropertyKey.USER_MARGIN_TOP_PERCENTAGE);
            hasBottomBleed = viewSource.getDescriptor().contains(PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE);
        }

        // Full bleed on all edges needs no change, so the children are not laid out either.
        if (hasLeftbleed && hasTopBleed && hasBottomBleed && hasRightbleed) { // all bleed
            return;
        }

        // At this point at least one edge is missing, so any edge that is present means a partial
        // set. For example, left and right only throws IllegalArgumentException.
        Validate.isTrue(!hasLeftbleed && !hasTopBleed && !hasBottomBleed && !hasRightbleed,
                "As per the current KI spec, the page templates can either have bleed set at all edges or no bleed.");

        // A null viewSource yields a new style rather than a failure.
        ViewSource vsrc = getOrCreateStyle(viewSource, context);
        PropertyValue2 marginFactor = context.getBookContext().getValueFactory().createDoubleValue(-100.0);
        vsrc.getDescriptor().set(PropertyKey.USER_MARGIN_LEFT_PERCENTAGE, marginFactor);
        vsrc.getDescriptor().set(PropertyKey.USER_MARGIN_TOP_PERCENTAGE, marginFactor);
        vsrc.getDescriptor().set(PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE, marginFactor);
        vsrc.getDescriptor().set(PropertyKey.USER_MARGIN_RIGHT_PERCENTAGE, marginFactor);

        container.setStyle(context.getBookContext().getStyleCacheManager().getCachedStyle(vsrc));

        // layout container's child elements.
        List<Container2> elements = new ArrayList<>(container.getChildren2());
        int pos = 0;
        for (Container2 element : elements) {
            layoutElement(element, pos, context);
            pos++;
        }
    }

    /**
     * EMPTY containers of IMAGE or BOX type and CONTENT_LIST containers of VIDEO type are wrapped
     * by layoutContentContainer. A TEXT STORYLINE gets 100% user margins on all four edges
     * directly. Any other id or type fails Validate. The final else is reached only by a STORYLINE
     * of some other type.
     */
    private static void layoutElement(Container2 element, int pos, RenderContext context) {
        Validate.isTrue(element.getContainerId() == ContentKind.EMPTY ||
                        element.getContainerId() == ContentKind.CONTENT_LIST ||
                        element.getContainerId() == ContentKind.STORYLINE,
                "As per the current use cases, the page element container can either Image/Video container or Text Mainflow storyline container");

        // Hard coding the master container views into Full-Bleed.
        if (element.getContainerId() == ContentKind.EMPTY) {
            Validate.isTrue(element.getContainerType() == ElementType2.IMAGE ||
                            element.getContainerType() == ElementType2.BOX ,
                    "Image/Video are the expected content containers in the page template. Other types are not expected here.");
            // wrap in a full-size layout container
            layoutContentContainer(element, pos, context);
        } else if (element.getContainerId() == ContentKind.CONTENT_LIST) {
            Validate.isTrue(element.getContainerType() == ElementType2.VIDEO,
                    "Only Video is the expected content containers in the page template. Other types are not expected here.");
            // wrap in a full-size layout container
            layoutContentContainer(element, pos, context);
        } else if (element.getContainerType() == ElementType2.TEXT && element.getContainerId() == ContentKind.STORYLINE) {
            PropertyValue2 marginFactor = context.getBookContext().getValueFactory().createDoubleValue(100.0);
            ViewSource viewSource = getOrCreateStyle(element.getStyleSheet(), context);
            viewSource.getDescriptor().set(PropertyKey.USER_MARGIN_LEFT_PERCENTAGE, marginFactor);
            viewSource.getDescriptor().set(PropertyKey.USER_MARGIN_TOP_PERCENTAGE, marginFactor);
            viewSource.getDescriptor().set(PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE, marginFactor);
            viewSource.getDescriptor().set(PropertyKey.USER_MARGIN_RIGHT_PERCENTAGE, marginFactor);
            element.setStyle(context.getBookContext().getStyleCacheManager().getCachedStyle(viewSource));
        } else {
            Validate.isTrue(false,
                    "This is an unexpected page template element. Container type = " + element.getContainerType() + " Sub type = " + element.getContainerId());
        }
    }

    /**
     * Wraps the element in a fixed layout container sized 100% x 100%, placed at the element's position in its parent.
     * User margins the element has are removed from its style; for each one it lacks, the wrapper's style gets 100%.
     * See applyMarginFlags().
     */
    private static void layoutContentContainer(Container2 element, int pos, RenderContext context) {
        LayoutContainer layout = context.getBookContext().getBookFactory().createLayoutContainer();
        layout.setLayoutType(PageLayout.FIXED);
        // childView is the element's style passed through getOrCreateStyle, or a new style if the
        // element has none. defaultView is always new and becomes the wrapper's style.
        ViewSource childView = getOrCreateStyle(element.getStyleSheet(), context);
        ViewSource defaultView = getOrCreateStyle((ViewSource) null, context);

        // The flags are read before applyMarginFlags runs, because it removes these keys from
        // childView.
        boolean hasLeftmargin = childView.getDescriptor().contains(PropertyKey.USER_MARGIN_LEFT_PERCENTAGE);
        boolean hasRightmargin = childView.getDescriptor().contains(PropertyKey.USER_MARGIN_RIGHT_PERCENTAGE);
        boolean hasTopMargin = childView.getDescriptor().contains(PropertyKey.USER_MARGIN_TOP_PERCENTAGE);
        boolean hasBottomsMargin = childView.getDescriptor().contains(PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE);
        applyMarginFlags(childView, defaultView, hasLeftmargin, hasRightmargin, hasTopMargin, hasBottomsMargin, context);

        // Width and height use the same 100% measure.
        PropertyValue2 size = context.getBookContext().getValueFactory().createMeasure(100.0, UnitType.UNIT_PERCENT);
        layout.getDebugInfo().set(PropertyKey.WIDTH, size);
        layout.getDebugInfo().set(PropertyKey.HEIGHT, size);

        // Inserting the wrapper at pos before removing the element leaves the wrapper at the
        // element's former index, which the snapshot loop in enforceBleedRules relies on.
        Container2 parent = element.getParent();
        parent.insertChild(layout, pos);
        parent.removeChild(element);
        layout.addChild(element);
        // Both styles are set only after applyMarginFlags has edited the two views.
        element.setStyle(context.getBookContext().getStyleCacheManager().getCachedStyle(childView));
        layout.setStyle(context.getBookContext().getStyleCacheManager().getCachedStyle(defaultView));
    }

    /**
     * For each edge, a margin the child has is removed from the child, and a margin the child
     * lacks is set to 100 on the wrapper. No edge ends up on both views. For example, a child with
     * only left and right margins ends with none, and the wrapper gets top and bottom at 100.
     */
    private static void applyMarginFlags(ViewSource childView, ViewSource layoutView,
                                         boolean hasLeftmargin, boolean hasRightmargin, boolean hasTopMargin, boolean hasBottomsMargin,
                                         RenderContext context) {
        PropertyValue2 marginFactor = context.getBookContext().getValueFactory().createDoubleValue(100.0);

        if (!hasLeftmargin) {
            layoutView.getDescriptor().set(PropertyKey.USER_MARGIN_LEFT_PERCENTAGE, marginFactor);
        } else {
            childView.getDescriptor().remove(PropertyKey.USER_MARGIN_LEFT_PERCENTAGE);
        }

        if (!hasRightmargin) {
            layoutView.getDescriptor().set(PropertyKey.USER_MARGIN_RIGHT_PERCENTAGE, marginFactor);
        } else {
            childView.getDescriptor().remove(PropertyKey.USER_MARGIN_RIGHT_PERCENTAGE);
        }

        if (!hasTopMargin) {
            layoutView.getDescriptor().set(PropertyKey.USER_MARGIN_TOP_PERCENTAGE, marginFactor);
        } else {
            childView.getDescriptor().remove(PropertyKey.USER_MARGIN_TOP_PERCENTAGE);
        }

        if (!hasBottomsMargin) {
            layoutView.getDescriptor().set(PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE, marginFactor);
        } else {
            childView.getDescriptor().remove(PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE);
        }
    }

    /**
     * A given style goes through ConversionUtils.styleWithGeneratedId. With null, a new style is
     * built from the string form of a PARA-kind cache key whose font family is a generated id.
     */
    private static ViewSource getOrCreateStyle(ViewSource viewSource, RenderContext context) {
        ViewSource vsrc = null;
        if (viewSource != null) {
            vsrc = ConversionUtils.styleWithGeneratedId(viewSource, context.getBookContext());
        } else {
            StyleCacheKey key = new StyleCacheKey();
            key.setKind(StyleKind.PARA);
            key.setFontFamily(IdGenerator.generateId());
            vsrc = context.getBookContext().getBookFactory().createStyle(key.toString());
        }
        return vsrc;
    }
}
