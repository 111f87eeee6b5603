/*
 * Turns a list of panel shapes into zoomable panels on fixed-layout pages. For each shape, the
 * page id is resolved through the hyperlink resolver to the storyline or scale-fit container that
 * holds it. The page template size of that container then drives two new children: an
 * ordinal-numbered activation region built from the rectangle, and an HTML panel. The HTML panel
 * is a host holding a backdrop and the converted HTML, scaled to fit and centred. A zoom-in
 * relation links each region to its panel. Pairs are buffered per parent and attached when the
 * parent changes, and again after the last shape.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.adapter.common.node.ConversionStep;
import com.amazon.adapter.common.conversion.ContentFlags;
import com.amazon.adapter.common.hyperlink.HyperlinkResolver;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.factory.ValueFactory;
import com.amazon.book.model.SectionItem;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.LinkType;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ZoomDirection;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reader.book.navigation.shape.api.Shape;
import com.amazon.reader.book.navigation.shape.api.ShapeList;
import com.amazon.reader.book.navigation.shape.api.ShapeNode;
import com.amazon.reader.book.navigation.shape.api.Unit;
import com.amazon.reader.book.navigation.shape.impl.RectangleShape;
import com.amazon.reader.book.navigation.shape.kind.ShapeKind;
import com.amazon.style.IdGenerator;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.yjhtmlmapper.color.CssColors;
import com.amazon.yjhtmlmapper.errors.MappingException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Node;

/**
 * All fields are set once by the constructor; each apply call keeps its per-run buffers and
 * counters in locals, so the builder holds no state between calls.
 */
public class PanelBuilder implements ConversionStep {
    /**
     * Used only to warn when an activation region reaches outside the page view.
     */
    private static final Logger2 LOG = MessageLoaderFactory.getInstance();

    /**
     * Read only once per apply, to map each storyline to the page templates of its section.
     */
    private DocumentModel documentModel;
    /**
     * Turns a shape's page id into the anchor whose container's parent receives the panels.
     */
    private HyperlinkResolver anchors;
    /**
     * Creates the containers, the style sheets and the zoom relation that links a region to its
     * panel.
     */
    private BookFactory factory;
    private ValueFactory valueFactory;
    /**
     * Switched to fixed layout each time a zoom relation is added.
     */
    private ContentFlags zoomController;
    /**
     * Every style built here passes through this cache before it is set on a container or wrapped
     * as a property value.
     */
    private StyleCacheManager styleCacheManager;
    /**
     * Its story context frame stack is pushed and popped around each HTML conversion in
     * convertHtml.
     */
    private RenderContext htmlContext;

    /**
     * The parameter order differs from the field order (zoomController comes before valueFactory),
     * so callers must follow the parameter list.
     */
    public PanelBuilder(DocumentModel documentModel, HyperlinkResolver anchors, BookFactory factory,
            ContentFlags zoomController, ValueFactory valueFactory, StyleCacheManager styleCacheManager, RenderContext htmlContext) {
        this.documentModel = documentModel;
        this.anchors = anchors;
        this.factory = factory;
        this.valueFactory = valueFactory;
        this.styleCacheManager = styleCacheManager;
        this.htmlContext = htmlContext;
        this.zoomController = zoomController;
    }

    @Override
    public void apply(ShapeList shapeList) throws CheckedLoggingException {
        try {
            List<ShapeNode> panels = shapeList.getItems();

            // Counts the panels in the current run of shapes that share a parent, starting at 1
            // for each run.
            int ordinal = 1; // ordinal starts with 1

            // Stays null until the first shape resolves; flushing with a null parent then does
            // nothing, because both buffers are still empty.
            Container2 currentParent = null;

            //buffer for activation regions and panels per container.
            List<LayoutContainer> activationRegions = new ArrayList<LayoutContainer>();
            List<LayoutAwareContainer> htmlPanels = new ArrayList<LayoutAwareContainer>();

            // Built once per call and consulted by resolveContainer only for storyline parents.
            Map<ContentNode, List<SectionItem>> storylineToPageTemplateMap = StorylineUtils.mapPageTemplatesByStoryline(documentModel);

            for (ShapeNode panel : panels) {
                Shape pageInfo = panel.getShape();
                Container2 parent = findParent(pageInfo);

                // A skipped shape neither advances the ordinal nor ends the current run.
                if (parent == null) {
                    // no anchor was found for the page, so the panel is skipped
                    continue;
                }

                // Parents are compared by identity with the previous one only, so shapes for
                // parents A, A, B, A get ordinals 1, 2, 1, 1, and A receives two separate batches
                // of children.
                if (currentParent == parent) {
                    ordinal++;
                } else {
                    // attach to the old parent
                    attachChildren(currentParent, activationRegions, htmlPanels);

                    //create a new array for the next one
                    activationRegions = new ArrayList<LayoutContainer>();
                    htmlPanels = new ArrayList<LayoutAwareContainer>();
                    ordinal = 1; // ordinal starts with 1
                    // The new parent's batch starts here; the previous batch was already attached,
                    // so no child is added twice.
                    currentParent = parent; // set to the current parent
                }

                LayoutContainer pageTemplateContainer = resolveContainer(parent, storylineToPageTemplateMap);

                // Region coordinates, host and backdrop sizes, and the scale of the HTML all
                // derive from these fixed template dimensions.
                long width = pageTemplateContainer.getProperties().getProperty(PropertyKey.FIXED_WIDTH).getLong();
                long height = pageTemplateContainer.getProperties().getProperty(PropertyKey.FIXED_HEIGHT).getLong();

                LayoutContainer activationRegion = buildActivationRegion(pageInfo, ordinal, width, height);
                // The shape's label is passed as the backdrop colour text; a null label keeps the
                // default backdrop.
                LayoutAwareContainer htmlPanel = buildHtmlPanel(panel.getNode(), width, height, panel.getLabel());

                zoomIn(activationRegion, htmlPanel);

                // Regions and panels stay in two parallel lists with matching indexes, so the nth
                // region always zooms into the nth panel of the batch.
                activationRegions.add(activationRegion);
                htmlPanels.add(htmlPanel);

            }

            // Flushes the last batch; when no shape resolved, currentParent is still null and both
            // lists are empty, so nothing is added.
            attachChildren(currentParent, activationRegions, htmlPanels);

        } catch (CheckedLoggingException ex) {
            LogUtil.log(ex.getLevel(), ex.getCategory());
        }

    }

    /**
     * Adds every buffered region first and then every panel, so the parent's new children appear
     * as all regions in ordinal order followed by the panels in the same order. A null parent is
     * tolerated only when both lists are empty.
     */
    private void attachChildren(Container2 parent, List<LayoutContainer> activationRegions, List<LayoutAwareContainer> htmlPanels) {
        for (LayoutContainer element : activationRegions) {
            parent.addChild(element);
        }
        for (LayoutAwareContainer element : htmlPanels) {
            parent.addChild(element);
        }
    }

    /**
     * Returns null, after logging, when the resolver knows no anchor for the page id; apply then
     * skips the shape. Otherwise the anchor must be an internal position anchor, and the parent of
     * its container must be a storyline or a scale-fit layout container; a failed check throws
     * IllegalArgumentException.
     */
    private Container2 findParent(Shape pageInfo) throws CheckedLoggingException {
        String pageId = pageInfo.getId();
        Anchor anchorElement = anchors.resolveResourceByPath(pageId);
        if (anchorElement == null) {
            LogUtil.log(MessageCode.YJ_ADAPTER_ANCHOR_FOR_HTML_PAGE_IN_PANEL_NOT_FOUND, new String[]{pageId});
            return null;
        }

        LinkType anchorType = anchorElement.getPosition();
        Validate.isTrue(LinkType.INTERNAL_POSITION.equals(anchorType), "Only internal anchor was expected here");

        Container2 parent = ((ContainerAnchor) anchorElement).getContainer().getParent();
        // The || short-circuits, so the cast to LayoutContainer happens only when the parent is
        // not a storyline.
        Validate.isTrue(ElementType2.STORYLINE.equals(parent.getContainerType()) ||
                PageLayout.SCALE_FIT.equals(((LayoutContainer) parent).getLayoutType()), "parent is not storyline neither scale fit");

        return parent;
    }

    /*
     * For a storyline parent the single page template container of the section is used;
     * any other parent is used directly.
     */
    private LayoutContainer resolveContainer(Container2 parent, Map<ContentNode, List<SectionItem>> storylineToPageTemplateMap) {
        // Either branch yields a scale-fit LayoutContainer: the storyline branch checks this
        // directly, and the other branch relies on the check findParent already made.
        LayoutContainer pterparent = null;

        if (ElementType2.STORYLINE.equals(parent.getContainerType())) {
            List<SectionItem> pageTemplates = storylineToPageTemplateMap.get(parent);

            // Fixed-layout sections must carry exactly one page template; zero or several
            // templates fail here.
            Validate.isTrue(pageTemplates.size() == 1, "For FL there should be only 1 page template in the section");

            SectionItem singlePageTemplate = pageTemplates.get(0);
            Container2 softRef = singlePageTemplate.getContainer();
            // The template container must be a BOX with scale-fit layout before it is cast and
            // used for FIXED_WIDTH and FIXED_HEIGHT.
            Validate.isTrue(ElementType2.BOX.equals(softRef.getContainerType()), "PT container should be only BOX for FL");
            Validate.isTrue(PageLayout.SCALE_FIT.equals(((LayoutContainer) softRef).getLayoutType()),
                    "PT container should layout should be scale fit if the code reached here");
            pterparent = ((LayoutContainer) softRef);

        } else {
            pterparent = (LayoutContainer) parent;
        }
        return pterparent;
    }

    /**
     * Attaches the zoom relation to the region, not to the panel, so activating the region opens
     * the panel. Setting the flag on every call is harmless because it is only ever set to true.
     */
    private void zoomIn(Container2 activationRegion, Container2 htmlPanel) {
        activationRegion.addActivator(factory.createContainerRelation(ZoomDirection.ZOOM_IN, activationRegion, htmlPanel));

        zoomController.setFixedLayout(true);
    }

    /**
     * Builds a host with two children in order: a backdrop rectangle and the panel container. The
     * HTML is converted first because computeScale, buildPanelFrame and positionPanel all read the
     * style sheet that the conversion puts on its single child.
     */
    private LayoutAwareContainer buildHtmlPanel(Node panelContent, long htmlWidth, long htmlHeight, String backdropColor) throws CheckedLoggingException {
        BookFactory bookFactory = this.factory;
        ValueFactory valueFactory = this.valueFactory;

        LayoutAwareContainer hostContainer = bookFactory.createLayoutAwareContainer();
        {
            // Host and backdrop both cover the whole view from the origin.
            ViewSource hostPanelStyle = buildFixedRect(valueFactory, htmlWidth, htmlHeight);
            hostContainer.setStyleSheet(styleCacheManager.getCachedStyle(hostPanelStyle));

            LayoutContainer backdrop = bookFactory.createLayoutContainer();
            {
                ViewSource backdropStyle = buildBackdropRect(valueFactory, htmlWidth, htmlHeight);
                backdrop.setStyleSheet(styleCacheManager.getCachedStyle(backdropStyle));

                if (backdropColor != null) {
                    // To reflect the backdrop color, we fill default backdrop rectangle
                    // with explicit color.
                    ViewSource backdropRect = buildFillStyle(valueFactory, backdropColor);

                    // The fill style is cached and wrapped as a property value, then stored as
                    // BACKDROP_STYLE next to the backdrop's own default style sheet.
                    PropertyValue2 backdropProperty = valueFactory.createValueFromItem(styleCacheManager.getCachedStyle(backdropRect));

                    backdrop.getProperties().setProperty(PropertyKey.BACKDROP_STYLE, backdropProperty);
                }
            }

            LayoutContainer panelContainer = bookFactory.createLayoutContainer();
            {
                StyledNode sn = new StyledNode(panelContent);
                // Forces block display on the panel root before conversion, whatever its own
                // styles say.
                sn.getStyleMap().put("display", "block");

                convertHtml(sn, htmlContext, panelContainer);

                // the converted HTML is the single child of the panel container
                Container2 panelContent2 = panelContainer.getChildren2().get(0);

                // Worked case: a view of 1200 by 1600 and HTML of 600 by 400 give min(2.0, 4.0) =
                // 2.0, so the width fills the view.
                double scale = computeScale(panelContent2, htmlWidth, htmlHeight);

                // Center the scaled panel within the fixed layout view
                ViewSource panelStyle = buildPanelFrame(valueFactory, panelContent2, htmlWidth, htmlHeight, scale);

                panelContainer.setStyleSheet(styleCacheManager.getCachedStyle(panelStyle));

                // Must come after buildPanelFrame, because it replaces the child's style sheet,
                // and the frame reads the child's original width and height. The height is passed
                // before the width, which matches positionPanel's parameter order.
                positionPanel(panelContent2, scale, valueFactory, htmlHeight, htmlWidth);
            }

            // The backdrop is added before the panel container.
            hostContainer.addChild(backdrop);
            hostContainer.addChild(panelContainer);
        }

        return hostContainer;
    }

    /**
     * Splits a CSS colour into an opaque packed colour and a separate fill opacity. Text that
     * cannot be parsed is logged, and opaque black is used in its place.
     */
    private ViewSource buildFillStyle(ValueFactory valueFactory, String colorText) throws CheckedLoggingException {
        ViewSource backdropRect;

        StyleCacheKey styleKey = new StyleCacheKey();
        styleKey.setKind(StyleKind.PARA);
        // Each style built in this class gets a freshly generated id as its font family, so its
        // key string differs from the others.
        styleKey.setFontFamily(IdGenerator.generateId());
        backdropRect = factory.createStyle(styleKey.toString());

        Color color = null;

        try {
            // parse the color text
            color = CssColors.parseColor(colorText, ",");
        } catch (MappingException e) {
            LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_PROPERTY_VALUE, e, new String[0]);
            color = new Color(0 , 0 , 0 , CssColors.OPAQUE_ALPHA);
        }

        PropertyValue2 fillOpacity;
        // Float division, so an alpha equal to half of OPAQUE_ALPHA gives an opacity of 0.5 rather
        // than an integer 0.
        fillOpacity = valueFactory.createDoubleValue((float) color.getAlpha() / (CssColors.OPAQUE_ALPHA));
        backdropRect.getDescriptor().setProperty(PropertyKey.FILL_OPACITY, fillOpacity);

        PropertyValue2 fillColor;
        // Alpha is forced to opaque in the packed colour, so transparency is carried only by
        // FILL_OPACITY.
        fillColor = valueFactory.createLongValue(CssColors.packArgb(new Color(color.getRed(), color.getGreen(), color.getBlue(),
                CssColors.OPAQUE_ALPHA)));

        backdropRect.getDescriptor().setProperty(PropertyKey.FILL_COLOR, fillColor);

        return backdropRect;
    }

    /**
     * Replaces the converted content's style with a fixed frame the size of the view times the
     * scale. Its origin is shifted by minus the content's scaled top and left, both of which must
     * be in pixels. Example: top 50px at scale 2.0 gives top -100px, and a view width of 1200
     * gives a frame width of 2400px.
     */
    private void positionPanel(Container2 panelContent, double scale, ValueFactory valueFactory, long fixedLayoutViewHeight,
            long fixedLayoutViewWidth) {
        PropertyValue2 prop = panelContent.getStyleSheet().getProperties().getProperty(PropertyKey.TOP);
        Validate.isTrue(UnitType.UNIT_PIXEL.equals(prop.getMeasure().getUnit()), "panel dimensions should be in pixel");

        prop = panelContent.getStyleSheet().getProperties().getProperty(PropertyKey.LEFT);
        Validate.isTrue(UnitType.UNIT_PIXEL.equals(prop.getMeasure().getUnit()), "panel dimensions should be in pixel");

        StyleCacheKey styleKey = new StyleCacheKey();
        styleKey.setKind(StyleKind.PARA);
        styleKey.setFontFamily(IdGenerator.generateId());
        ViewSource panelFrameStyle = factory.createStyle(styleKey.toString());

        PropertyValue2 width = valueFactory.createDoubleValueWithUnit(fixedLayoutViewWidth * scale, UnitType.UNIT_PIXEL);
        panelFrameStyle.getDescriptor().setProperty(PropertyKey.WIDTH, width);

        PropertyValue2 height = valueFactory.createDoubleValueWithUnit(fixedLayoutViewHeight * scale, UnitType.UNIT_PIXEL);
        panelFrameStyle.getDescriptor().setProperty(PropertyKey.HEIGHT, height);

        // TOP is read again from the original style sheet, which is replaced only at the end of
        // this method.
        prop = panelContent.getStyleSheet().getProperties().getProperty(PropertyKey.TOP);
        double topValue = prop.getMeasure().getValue() * scale;

        PropertyValue2 top = valueFactory.createDoubleValueWithUnit(topValue * -1, UnitType.UNIT_PIXEL);
        panelFrameStyle.getDescriptor().setProperty(PropertyKey.TOP, top);

        prop = panelContent.getStyleSheet().getProperties().getProperty(PropertyKey.LEFT);
        double leftValue = prop.getMeasure().getValue() * scale;

        PropertyValue2 left = valueFactory.createDoubleValueWithUnit(leftValue * -1, UnitType.UNIT_PIXEL);
        panelFrameStyle.getDescriptor().setProperty(PropertyKey.LEFT, left);


        PropertyValue2 position = valueFactory.createStringValue("fixed");
        panelFrameStyle.getDescriptor().setProperty(PropertyKey.POSITION, position);

        panelContent.setStyleSheet(styleCacheManager.getCachedStyle(panelFrameStyle));
    }



    /**
     * Makes panelContainer the current frame, renders the styled node into it, and then requires
     * exactly one child. Popping the frame must restore the frame that was on top before the push;
     * the final check throws if the stack is left unbalanced.
     */
    public void convertHtml(StyledNode htmlTagInfo, RenderContext context, LayoutContainer panelContainer) throws CheckedLoggingException {

        Container2 currentParent = context.getStoryContext().peekFrameNode();

        context.getStoryContext().pushFrame(panelContainer);

        new NodeRendererFactory().createRenderer(htmlTagInfo, context).run();

        Validate.isTrue(panelContainer.getChildCount() == 1,
                "Error converting the input htmlTagInfo " + htmlTagInfo.getTagName() + " : " + htmlTagInfo.getAttributes().get("id"));

        context.getStoryContext().popFrame();
        Validate.isTrue(context.getStoryContext().peekFrameNode() == currentParent);
    }

    /**
     * Fixed host style at the origin with the given size, all values in whole pixels.
     */
    private ViewSource buildFixedRect(ValueFactory valueFactory, long bindSectionWidth, long bindSectionHeight) {
        StyleCacheKey styleKey = new StyleCacheKey();
        styleKey.setKind(StyleKind.PARA);
        styleKey.setFontFamily(IdGenerator.generateId());

        ViewSource hostPanelStyle = factory.createStyle(styleKey.toString());

        PropertyValue2 top = valueFactory.createLongValueWithUnit(0, UnitType.UNIT_PIXEL);
        hostPanelStyle.getDescriptor().setProperty(PropertyKey.TOP, top);

        PropertyValue2 left = valueFactory.createLongValueWithUnit(0, UnitType.UNIT_PIXEL);
        hostPanelStyle.getDescriptor().setProperty(PropertyKey.LEFT, left);

        PropertyValue2 width = valueFactory.createLongValueWithUnit(bindSectionWidth, UnitType.UNIT_PIXEL);
        hostPanelStyle.getDescriptor().setProperty(PropertyKey.WIDTH, width);

        PropertyValue2 height = valueFactory.createLongValueWithUnit(bindSectionHeight, UnitType.UNIT_PIXEL);
        hostPanelStyle.getDescriptor().setProperty(PropertyKey.HEIGHT, height);

        PropertyValue2 position = valueFactory.createStringValue("fixed");
        hostPanelStyle.getDescriptor().setProperty(PropertyKey.POSITION, position);

        return hostPanelStyle;
    }

    /**
     * Same fixed full-view rectangle as the host, plus a fill opacity of 1.0 and a fill colour
     * value of zero.
     */
    private ViewSource buildBackdropRect(ValueFactory valueFactory, long bindSectionWidth, long bindSectionHeight) {
        ViewSource backdropRect;

        StyleCacheKey styleKey = new StyleCacheKey();
        styleKey.setKind(StyleKind.PARA);
        styleKey.setFontFamily(IdGenerator.generateId());
        backdropRect = factory.createStyle(styleKey.toString());

        PropertyValue2 top;
        top = valueFactory.createLongValueWithUnit(0, UnitType.UNIT_PIXEL);
        backdropRect.getDescriptor().setProperty(PropertyKey.TOP, top);

        PropertyValue2 left;
        left = valueFactory.createLongValueWithUnit(0, UnitType.UNIT_PIXEL);
        backdropRect.getDescriptor().setProperty(PropertyKey.LEFT, left);

        PropertyValue2 width;
        width = valueFactory.createLongValueWithUnit(bindSectionWidth, UnitType.UNIT_PIXEL);
        backdropRect.getDescriptor().setProperty(PropertyKey.WIDTH, width);

        PropertyValue2 height;
        height = valueFactory.createLongValueWithUnit(bindSectionHeight, UnitType.UNIT_PIXEL);
        backdropRect.getDescriptor().setProperty(PropertyKey.HEIGHT, height);

        PropertyValue2 position;
        position = valueFactory.createStringValue("fixed");
        backdropRect.getDescriptor().setProperty(PropertyKey.POSITION, position);

        PropertyValue2 fillOpacity;
        fillOpacity = valueFactory.createDoubleValue(1.0);
        backdropRect.getDescriptor().setProperty(PropertyKey.FILL_OPACITY, fillOpacity);

        PropertyValue2 fillColor;
        fillColor = valueFactory.createLongValue(0L);
        backdropRect.getDescriptor().setProperty(PropertyKey.FILL_COLOR, fillColor);
        return backdropRect;
    }

    /**
     * Picks the smaller of the two view-to-content ratios, so the scaled content fits inside the
     * view in both directions and keeps its aspect ratio. Both content dimensions must be in
     * pixels; zero dimensions are logged.
     */
    private double computeScale(Container2 panelContent, long fixedLayoutViewWidth, long fixedLayoutViewHeight) throws CheckedLoggingException {
        PropertyValue2 prop = panelContent.getStyleSheet().getProperties().getProperty(PropertyKey.WIDTH);
        Validate.isTrue(UnitType.UNIT_PIXEL.equals(prop.getMeasure().getUnit()), "panel dimensions should be in pixel");
        PropertyValue2 htmlWidth = prop;

        prop = panelContent.getStyleSheet().getProperties().getProperty(PropertyKey.HEIGHT);
        Validate.isTrue(UnitType.UNIT_PIXEL.equals(prop.getMeasure().getUnit()), "panel dimensions should be in pixel");
        PropertyValue2 htmlHeight = prop;

        if (htmlHeight.getMeasure().getValue() == 0 || htmlWidth.getMeasure().getValue() == 0) {
            LogUtil.log(MessageCode.YJ_ADAPTER_PANEL_BUILDER_ZERO_AREA_PANEL,
                    new String[]{"width:" + htmlWidth.getMeasure().toString() + " height:" + htmlHeight.getMeasure().toString()});
        }

        double scale = Math.min((double) fixedLayoutViewWidth / htmlWidth.getMeasure().getValue(),
                (double) fixedLayoutViewHeight / htmlHeight.getMeasure().getValue());
        return scale;
    }

    /**
     * Builds a clipped, fixed frame the size of the scaled content, centred in the view. With a
     * 1200 by 1600 view, 600 by 400 content and a scale of 2.0, the frame is 1200 by 800 with top
     * (1600 - 800) / 2 = 400 and left 0.
     */
    private ViewSource buildPanelFrame(ValueFactory valueFactory, Container2 panelContent, long fixedLayoutViewWidth,
            long fixedLayoutViewHeight, double scale) throws CheckedLoggingException {
        StyleCacheKey styleKey = new StyleCacheKey();
        styleKey.setKind(StyleKind.PARA);
        styleKey.setFontFamily(IdGenerator.generateId());
        ViewSource panelFrameStyle = factory.createStyle(styleKey.toString());

        PropertyValue2 prop = panelContent.getStyleSheet().getProperties().getProperty(PropertyKey.WIDTH);
        Validate.isTrue(UnitType.UNIT_PIXEL.equals(prop.getMeasure().getUnit()), "panel dimensions should be in pixel");
        PropertyValue2 htmlWidth = prop;

        prop = panelContent.getStyleSheet().getProperties().getProperty(PropertyKey.HEIGHT);
        Validate.isTrue(UnitType.UNIT_PIXEL.equals(prop.getMeasure().getUnit()), "panel dimensions should be in pixel");
        PropertyValue2 htmlHeight = prop;

        PropertyValue2 position = valueFactory.createStringValue("fixed");
        panelFrameStyle.getDescriptor().setProperty(PropertyKey.POSITION, position);

        PropertyValue2 clip = valueFactory.createBooleanValue(true);
        panelFrameStyle.getDescriptor().setProperty(PropertyKey.CLIP, clip);

        // Center the scaled panel horizontally and vertically within the fixed layout view
        double scaledHtmlHeight = htmlHeight.getMeasure().getValue() * scale;
        double topValue = (fixedLayoutViewHeight - scaledHtmlHeight) / 2.0;
        double scaledHtmlWidth = htmlWidth.getMeasure().getValue() * scale;
        double leftValue = (fixedLayoutViewWidth - scaledHtmlWidth) / 2.0;

        // The frame is still returned after a zero-area content is logged.
        if (scaledHtmlWidth == 0 || scaledHtmlHeight == 0) {
            LogUtil.log(MessageCode.YJ_ADAPTER_PANEL_BUILDER_ZERO_AREA_PANEL,
                    new String[]{"width:" + htmlWidth.getMeasure().toString() + " height:" + htmlHeight.getMeasure().toString()});
        }

        PropertyValue2 top = valueFactory.createDoubleValueWithUnit(topValue, UnitType.UNIT_PIXEL);
        panelFrameStyle.getDescriptor().setProperty(PropertyKey.TOP, top);

        PropertyValue2 left = valueFactory.createDoubleValueWithUnit(leftValue, UnitType.UNIT_PIXEL);
        panelFrameStyle.getDescriptor().setProperty(PropertyKey.LEFT, left);

        PropertyValue2 width = valueFactory.createDoubleValueWithUnit(scaledHtmlWidth, UnitType.UNIT_PIXEL);
        panelFrameStyle.getDescriptor().setProperty(PropertyKey.WIDTH, width);

        PropertyValue2 height = valueFactory.createDoubleValueWithUnit(scaledHtmlHeight, UnitType.UNIT_PIXEL);
        panelFrameStyle.getDescriptor().setProperty(PropertyKey.HEIGHT, height);

        return panelFrameStyle;
    }

    /**
     * Accepts only rectangle shapes. It stores the ordinal as a property and styles the region
     * with the fixed rectangle resolved by buildActivationShape.
     */
    private LayoutContainer buildActivationRegion(Shape pageInfo, int ordinal, long bindSectionWidth,
            long bindSectionHeight) {
        Validate.isTrue(ShapeKind.RECTANGLE.equals(pageInfo.getType()), "only rectangle activation region is supported yet");

        LayoutContainer activationRegion = factory.createLayoutContainer();

        ValueFactory valueFactory;

        valueFactory = this.valueFactory;

        PropertyValue2 ordinalV = valueFactory.createLongValue(ordinal);

        activationRegion.getProperties().setProperty(PropertyKey.ORDINAL, ordinalV);

        ViewSource shape = buildActivationShape(pageInfo, bindSectionWidth, bindSectionHeight, valueFactory);

        activationRegion.setStyleSheet(styleCacheManager.getCachedStyle(shape));
        return activationRegion;
    }

    /**
     * Builds the fixed-position style of the activation region from the rectangle coordinates of the page info.
     */
    private ViewSource buildActivationShape(Shape pageInfo, long bindSectionWidth,
            long bindSectionHeight, ValueFactory valueFactory) {
        // Top and height are resolved against the view height, and left and width against the view
        // width. A 25 percent top in a 1600px-high view becomes 400px; every resulting value is
        // stored in pixels.
        StyleCacheKey styleKey = new StyleCacheKey();
        styleKey.setKind(StyleKind.PARA);
        styleKey.setFontFamily(IdGenerator.generateId());
        ViewSource shape = factory.createStyle(styleKey.toString());

        // we support only rectangle shape yet.
        RectangleShape rectangleShape = (RectangleShape) pageInfo;
    {
        Double top = resolveCoordinate(bindSectionHeight, rectangleShape.getRight(), rectangleShape.getRightUnit());
        PropertyValue2 topProperty = valueFactory.createDoubleValueWithUnit(top, toUnit(Unit.PIXEL));
        shape.getDescriptor().setProperty(PropertyKey.TOP, topProperty);
        Double left = resolveCoordinate(bindSectionWidth, rectangleShape.getTop(), rectangleShape.getTopUnit());
        PropertyValue2 leftProperty = valueFactory.createDoubleValueWithUnit(left, UnitType.UNIT_PIXEL);
        shape.getDescriptor().setProperty(PropertyKey.LEFT, leftProperty);
        Double width = resolveCoordinate(bindSectionWidth, rectangleShape.getBottom(), rectangleShape.getBottomUnit());
        PropertyValue2 widthProperty = valueFactory.createDoubleValueWithUnit(width, UnitType.UNIT_PIXEL);
        shape.getDescriptor().setProperty(PropertyKey.WIDTH, widthProperty);
        Double height = resolveCoordinate(bindSectionHeight, rectangleShape.getLeft(), rectangleShape.getLeftUnit());
        PropertyValue2 heightProperty = valueFactory.createDoubleValueWithUnit(height, UnitType.UNIT_PIXEL);
        shape.getDescriptor().setProperty(PropertyKey.HEIGHT, heightProperty);

        PropertyValue2 position = valueFactory.createStringValue("fixed");
        shape.getDescriptor().setProperty(PropertyKey.POSITION, position);

        // A region reaching past the view is only warned about, and is still returned unchanged.
        if (top < 0 || left < 0 || top + height > bindSectionHeight || left + width > bindSectionWidth) {
            LOG.warn(MessageCode.YJ_ADAPTER_PANEL_BUILDER_ACT_REGION_BIGGER_THAN_VIEWPORT,
                    "top:" + top + " height:" + height + " viewport height:" + bindSectionHeight + " left:"
                    + left + " width:" + width + " viewport width:" + bindSectionWidth);
        }

        return shape;
    }
    }

    /**
     * Pixel values are returned unchanged. Percentages are scaled by the reference length passed
     * in, which is the view height or width depending on the caller: 25 percent of 1600 gives 400.
     * Any other unit yields null.
     */
    private Double resolveCoordinate(long bindSectionWidth, Double coordinate, Unit unit) {

        // only pixel and percent units are resolved; others give null
        if (Unit.PIXEL.equals(unit)) {
            return coordinate;
        }

        if (Unit.PERCENT.equals(unit)) {
            return ((double) coordinate * bindSectionWidth) / 100;
        }

        return null;
    }

    /**
     * Maps the pixel and percent shape units to unit types; any other unit gives null.
     */
    private UnitType toUnit(Unit unit) {
        switch (unit) {
        case PERCENT:
            return UnitType.UNIT_PERCENT;
        case PIXEL:
            return UnitType.UNIT_PIXEL;
        default:
            return null;
        }
    }

}
