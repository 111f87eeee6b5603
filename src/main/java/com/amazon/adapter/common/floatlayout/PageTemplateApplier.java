/*
 * Turns the page templates named by templateName into fixed-layout items and appends them to the
 * current section. apply() has PageTemplateUtil load the range-based templates and the anchor
 * pointers, and merges in the bindings from the navigation-entry collector. It then walks the
 * ranges in order, adding the items for the pointers each range covers before the range's own
 * item. Every item is built the same way: buildPageElements fills a fixed LayoutContainer,
 * finishElement styles it, applyMarginOverrides gives it a scrollable child, and a comparison
 * condition attaches it to the story. adjustMargins runs last, over the whole section content.
 */
package com.amazon.adapter.common.floatlayout;

import com.amazon.adapter.common.model.ContextType;
import com.amazon.adapter.common.position.ContainerPosition;
import com.amazon.adapter.common.position.ContainerRange;
import com.amazon.adapter.common.hyperlink.HyperlinkResolver;
import com.amazon.adapter.common.conversion2.HtmlStyleApplier;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.condition.ComparisonOperator;
import com.amazon.book.model.SectionItem;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.l.b.a.b.Declaration;
import com.amazon.l.b.a.b.Expression;
import com.amazon.l.b.a.b.Stylesheet;
import com.amazon.style.IdGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class PageTemplateApplier {
    private final RenderContext context;
    private final String templateName;

    public PageTemplateApplier(RenderContext context, String templateName) {
        this.context = context;
        this.templateName = templateName;
    }

    public void apply() throws CheckedLoggingException {
        List<ContainerRange> containerRanges = new ArrayList<>();
        List<ContainerPosition> containerPointers = new ArrayList<>();

        // Fills both lists in place and leaves each one sorted, so the ranges and pointers below
        // are visited in position order.
        PageTemplateUtil.loadPageTemplates(templateName, containerRanges, containerPointers, context);

        // Adds a pointer for each navigation-entry binding and re-sorts, so those pointers
        // interleave with the anchor-based ones.
        PageTemplateUtil.collectTemplateAnchors(containerPointers, context);

        // Each item built below gets the story root as the storyline of its scrollable child.
        ContentNode position = context.getStoryContext().getStory().getRoot();

        for (ContainerRange containerRange : containerRanges) {
            long begin = containerRange.getStartIndex();
            long end = containerRange.getEndIndex();

            // The range's item is built before its pointers are consumed, because pointers that
            // are not page templates use its container as their parent.
            SectionItem element = buildRangeElement(containerRange.getEntries(), position, containerRange);

            // Pointers are consumed from the head of the sorted list, and the loop stops at the
            // first pointer outside [begin, end]. That pointer and all later ones wait for the
            // next range. For example, with a range 10..20 and pointers at 12, 18 and 25, the
            // first two are handled here and 25 waits.
            while (containerPointers.size() > 0) {
                ContainerPosition pointer = containerPointers.get(0);
                if (begin > pointer.getPosition() || end < pointer.getPosition()) {
                    break;
                } else {
                    // Anchor-based templates, tagged by addAnchorEntry, get their own fixed item.
                    // Any other binding goes to the layout handler chosen for its context.
                    if (pointer.getContext().getContextType().compareTo(ContextType.CONTEXT_TYPE_PAGE_TEMPLATE) == 0) {
                        SectionItem anchorElement = buildAnchorElement(pointer, position);
                        context.getStoryContext().getSection().addContent(anchorElement);
                    } else {
                        Container2 parent = element.getContainer();
                        for (SectionItem item : LayoutHandlerFactory
                                .dispatchLayout(pointer.getContext(), position, context, parent)) {
                            context.getStoryContext().getSection().addContent(item);
                        }
                    }
                    // Removing the handled pointer is what advances the loop; without it the same
                    // head pointer would be processed forever.
                    containerPointers.remove(0);
                }
            }
            // In the section, the range's item comes after the items of the pointers that fall
            // inside it.
            context.getStoryContext().getSection().addContent(element);
        }
        // Enforce bleed rules on the collected content.
        adjustMargins();
    }

    /**
     * Runs enforceBleedRules over every item the section holds, not only the items apply() added.
     */
    private void adjustMargins() {
        Collection<SectionItem> contentList = context.getStoryContext().getSection()
                .getContents();
        for (SectionItem item : contentList) {
            PageTemplateUtil.enforceBleedRules(item, context);
        }
    }

    /**
     * The styleMap is shared by all of the range's stylesheets. Each expression is parsed into it
     * before that stylesheet's declarations are built, so a later expression adds keys or
     * overwrites earlier ones. The finished map then styles the layout itself.
     */
    private SectionItem buildRangeElement(List<Stylesheet> entries, ContentNode position, ContainerRange range) throws CheckedLoggingException {
        HyperlinkResolver resolver = context.getBookContext().getHyperlinkResolver();
        String sourceFile = context.getResource().getItemId();
        Map<String, String> styleMap = new HashMap<>();

        LayoutContainer layout = context.getBookContext().getBookFactory().createLayoutContainer();
        layout.setLayoutType(PageLayout.FIXED);

        for (Stylesheet stylesheet : entries) {
            Expression expression = stylesheet.getExpression();
            // before processing, parse the expression.
            HtmlStyles.parseStyleAttribute(expression, styleMap);
            buildPageElements(stylesheet.getDeclarations(), resolver, sourceFile, styleMap, layout);
        }

        // finishElement adds display:block to this same map before rendering it.
        // applyMarginOverrides then checks the user margins on the layout's style.
        finishElement(layout, styleMap);
        applyMarginOverrides(layout, position, styleMap);

        SectionItem layoutItem = context.getBookContext().getBookFactory().createContainer(layout);
        // Constrain the item to positions before an anchor on the range's end container.
        addAnchorConstraint(range.getEndContainer(), layoutItem);
        return layoutItem;
    }

    /**
     * Builds the layout item for a single anchor-based page template and attaches it to that anchor.
     */
    private SectionItem buildAnchorElement(ContainerPosition pointer, ContentNode position) throws CheckedLoggingException {
        HyperlinkResolver resolver = context.getBookContext().getHyperlinkResolver();
        String sourceFile = context.getResource().getItemId();
        Map<String, String> styleMap = new HashMap<>();

        LayoutContainer layout = context.getBookContext().getBookFactory().createLayoutContainer();
        layout.setLayoutType(PageLayout.FIXED);
        // Unlike a range, an anchor-based template carries a single stylesheet, taken from the
        // binding that addAnchorEntry built.
        Stylesheet styleSheet = pointer.getContext().getStylesheet();
        Expression expression = styleSheet.getExpression();
        // before processing, parse the expression.
        HtmlStyles.parseStyleAttribute(expression, styleMap);

        buildPageElements(styleSheet.getDeclarations(), resolver, sourceFile, styleMap, layout);

        finishElement(layout, styleMap);
        applyMarginOverrides(layout, position, styleMap);

        SectionItem layoutItem = context.getBookContext().getBookFactory().createContainer(layout);

        // The layout's debug info gets COLLISION set to a two-element list of these string values.
        PropertyValue2 always = context.getBookContext().getValueFactory().createString("always");
        PropertyValue2 queue = context.getBookContext().getValueFactory().createString("yj.queue");
        PropertyValue2 collisionAttrs = context.getBookContext().getValueFactory().createListValue(Arrays.asList(always, queue));
        layout.getDebugInfo().set(PropertyKey.COLLISION, collisionAttrs);

        // EQUAL ties the item to the template's own anchor, whereas range items use LESS_THAN
        // against a new anchor on the end container.
        layoutItem.setAttachment(context.getBookContext().getBookFactory().createComparisonStoryLine(ComparisonOperator.EQUAL, pointer.getContext().getAnchor()));
        return layoutItem;
    }

    /**
     * Gives the layout a scrollable child that shows the story from pPosition. The child is added
     * even when the layout has no style sheet; only the margin checks need one. styleMap is not
     * read here.
     */
    private void applyMarginOverrides(LayoutContainer container, ContentNode pPosition, Map<String, String> styleMap) {
        List<PropertyKey> marginFlags = Arrays.asList(
                PropertyKey.USER_MARGIN_TOP_PERCENTAGE, PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE,
                PropertyKey.USER_MARGIN_LEFT_PERCENTAGE, PropertyKey.USER_MARGIN_RIGHT_PERCENTAGE
        );

        ScrollableContainer vsrc = context.getBookContext().getBookFactory().createScrollableContainer();
        vsrc.setStoryLine(pPosition);

        container.addChild(vsrc);

        ViewSource source = container.getStyleSheet();
        if (source == null)
            return;

        // Every user margin set on the layout must be -100%; the scrollable container gets 100% for it
        for (PropertyKey key : marginFlags) {
            PropertyValue2 value = source.getDescriptor().get(key);
            if (value != null) {
                // The check compares the value's string form, ignoring case. Any other value, such
                // as decimal:-50.0, makes Validate throw IllegalArgumentException.
                Validate.isTrue(value.toString().equalsIgnoreCase("decimal:-100.0"), "Page Template user margin value should be 100 only");
                PropertyValue2 value100 = context.getBookContext().getValueFactory().createDoubleValue(100.0);
                vsrc.getDebugInfo().set(key, value100);
            }
        }
    }

    /**
     * Applies the display style from styleMap, then the aspect ratio through ConversionUtils, then
     * the include flag.
     */
    private void finishElement(Container2 container, Map<String, String> styleMap) throws CheckedLoggingException {
        applyDisplayStyle(container, styleMap);
        ConversionUtils.applyAspectRatio(container, context.getBookContext());
        applyIncludeFlag(container);
    }

    private void applyIncludeFlag(Container2 elem) {
        // When illustrated layout is off in the reader settings, the element gets no INCLUDE
        // property.
        if (!context.getBookContext().getReaderSettings().isIllustratedLayout()) {
            return;
        }

        final PropertyValue2 includeValue = ConversionUtils.createIllustratedLayoutValue(context.getBookContext().getDocumentHandle());
        elem.getDebugInfo().set(PropertyKey.INCLUDE, includeValue);
    }

    /**
     * Adds a 'block' display to the style map, renders a style from it and, if one results,
     * registers it and sets it on the element.
     *
     * @param element  The element to which the style is to be applied to
     * @param styleMap The style map to create the display style with
     * @throws CheckedLoggingException
     */
    private void applyDisplayStyle(Container2 element, Map<String, String> styleMap) throws CheckedLoggingException {
        // This writes into the caller's map, so the range and anchor maps hold display:block
        // afterwards, replacing any display value parsed from the template expressions.
        styleMap.put("display", "block");

        // The map is rendered as one styled node with no document node behind it and a fresh cache
        // key. A null result skips setStyle.
        ViewSource viewSource = HtmlStyleApplier.renderStyles(new StyleCacheKey(), Arrays.asList(new StyledNode(null, styleMap)), null, context);
        if (viewSource != null) {
            element.setStyle(context.getBookContext().getStyleCacheManager().getCachedStyle(viewSource));
        }
    }

    /**
     * Creates an annotation with a generated "anchor-" id on the given container and constrains
     * the item to LESS_THAN that anchor. The cast throws if the factory returns some other
     * annotation type.
     */
    private void addAnchorConstraint(Container2 layout, SectionItem layoutItem) {
        ContainerAnchor anchor = (ContainerAnchor) context.getBookContext().getBookFactory().createAnnotation(
                "anchor-" + IdGenerator.generateId(),
                layout);
        layoutItem.setAttachment(context.getBookContext().getBookFactory().createComparisonStoryLine(ComparisonOperator.LESS_THAN, anchor));
    }

    /**
     * Adds one child to layout for each declaration. Each name is resolved as sourceFile#name, so
     * ch1.xhtml and cover give ch1.xhtml#cover, and Validate throws if no anchor element is found.
     * The per-element map starts at display:block, which the declaration value may override.
     * additionalStyles, the range-level or anchor-level map, goes to the processor separately.
     */
    private void buildPageElements(List<Declaration> declarations, HyperlinkResolver resolver, String sourceFile, Map<String, String> additionalStyles, LayoutContainer layout) throws CheckedLoggingException {
        for (Declaration declaration : declarations) {
            String id = sourceFile + "#" + declaration.getName();
            StyledNode anchorElement = resolver.getAnchorElement(id);
            Validate.notNull(anchorElement, id + " cannot be null");
            // style map starting from the block display default.
            Map<String, String> styleMap = new HashMap<>();
            styleMap.put("display", "block");

            HtmlStyles.parseStyleAttribute(declaration.getValue(), styleMap);
            StyledNode node = new StyledNode(anchorElement.getNode());
            node.getStyleMap().putAll(styleMap);

            // The factory picks the processor from the styled node; a null processor fails
            // validation.
            ElementProcessor handler = ElementProcessorFactory.createProcessor(context, node);
            Validate.notNull(handler, "Unsupported Page element handler instance" + declaration.getName());
            Container2 element = handler.process(declaration, additionalStyles, layout);

            layout.addChild(element);
        }
    }
}
