/*
 * Base class for transformers that turn one styled DOM element into document-model containers,
 * plus helpers its subclasses call. run() drives a fixed sequence: the abstract hooks set up
 * content, processContainer registers anchors and pushes whitespace mode, the first container gets
 * style hints, layout, semantics, metadata and float styles, then each DOM child goes through a
 * registry renderer, and finalizeTransform undoes the per-element state. The containers map and
 * the shared StoryContext (pending container, node stack, open nodes, whitespace tracker, enabled
 * flag) link the steps and the nested child transformers. Steps that need a container do nothing
 * while none has been registered, except appendText.
 */
package com.amazon.adapter.common.transform2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.conversion2.FixupInfoWriter;
import com.amazon.adapter.common.conversion2.HtmlStyleApplier;
import com.amazon.adapter.common.conversion2.StoryContext;
import com.amazon.adapter.common.floatstyle.FloatStyleProcessor;
import com.amazon.adapter.common.epub.EpubHintDispatcher;
import com.amazon.adapter.common.epub.LayoutHintApplier;
import com.amazon.adapter.common.transform.HtmlTransformer;
import com.amazon.adapter.common.metadata.MetadataCopier;
import com.amazon.adapter.common.l.callback.ThrowingAction;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.html.style.TableStyleStripper;
import com.amazon.adapter.render.StyleProperty;
import com.amazon.adapter.render.StylePropertyUtils;
import com.amazon.anchors.text.html.output.util.AnchorSerializer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ChangeType;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.AttributedText;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.book.factory.ValueFactory;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.semantic.context.SemanticContext;
import com.amazon.semantic.error.MappingException;
import com.amazon.h.constants.WhitespaceMode;
import com.amazon.kfx.features.Pair;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.style2.SemanticMapper;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;

/**
 * AbstractElementTransformer implements a set of convenience functions to ease
 * creation of element transformers.
 */
public abstract class AbstractElementTransformer
    implements ThrowingAction {

    /**
     * The node this transformer handles; its attributes, tag name and underlying DOM node are read
     * by nearly every step.
     */
    protected final StyledNode element;

    /**
     * Creates the renderer for each child node in transformNode, so the recursion over the DOM
     * goes through this factory.
     */
    protected final NodeRendererFactory registry;
    protected final RenderContext  context;
    /**
     * Maps each container this transformer writes into to the start index of its content there.
     * LinkedHashMap keeps insertion order, so getFirstContainerEntry returns the first container
     * registered; getContainer and getContainerValue reject more than one entry.
     */
    protected Map<Container2, Integer> containers;

    /**
     * Non-null only after initWhitespaceMode pushed it onto the tracker; finalizeTransform pops it
     * under the same test, so the push and pop stay paired.
     */
    protected WhitespaceMode whitespaceMode;

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * Start offset taken from the story's style state at construction; it stays 0 when there is no
     * story context, and finalizeTransform passes it to setContainerIndex.
     */
    private long   initialOffset;

    /**
     * Map an HTML attribute or inline-style name ("width", "height") to the property key that
     * records where the size came from; copyStyleAttributes uses one map per source.
     */
    protected static final Map<String, PropertyKey> sourceAttrMap;
    protected static final Map<String, PropertyKey> sourceStyleMap;
    /**
     * Keys whose presence in a resolved descriptor means the size is constrained;
     * removeSizeIfDefault checks height keys first, then width keys.
     */
    protected static final List<PropertyKey>        heightConstraints;
    protected static final List<PropertyKey>        widthConstraints;

    static {
        // Built once and wrapped unmodifiable, so subclasses sharing these static tables cannot
        // alter them.
        Map<String, PropertyKey> s = new HashMap<String, PropertyKey>();
        s.put("width", PropertyKey.SOURCE_STYLE_WIDTH);
        s.put("height", PropertyKey.SOURCE_STYLE_HEIGHT);
        sourceStyleMap = Collections.unmodifiableMap(s);

        Map<String, PropertyKey> m = new HashMap<String, PropertyKey>();
        m.put("width", PropertyKey.SOURCE_ATTR_WIDTH);
        m.put("height", PropertyKey.SOURCE_ATTR_HEIGHT);
        sourceAttrMap = Collections.unmodifiableMap(m);

        List<PropertyKey> hc = new ArrayList<PropertyKey>();
        List<PropertyKey> wc = new ArrayList<PropertyKey>();
        hc.add(PropertyKey.HEIGHT);
        hc.add(PropertyKey.MIN_HEIGHT);
        hc.add(PropertyKey.MAX_HEIGHT);
        heightConstraints = Collections.unmodifiableList(hc);
        wc.add(PropertyKey.WIDTH);
        wc.add(PropertyKey.MIN_WIDTH);
        wc.add(PropertyKey.MAX_WIDTH);
        widthConstraints = Collections.unmodifiableList(wc);
    }

    public AbstractElementTransformer(final StyledNode element,
                                      final NodeRendererFactory registry,
                                      final RenderContext ctx)  {
        this.element = element;
        this.registry = registry;
        this.context = ctx;
        containers = new LinkedHashMap<Container2, Integer>();

        // Guards against a null context or story context, leaving initialOffset at 0 rather than
        // failing construction.
        if (this.context != null && this.context.getStoryContext() != null) {
            this.initialOffset = this.context.getStoryContext().getStyleState()
                    .getStartOffset();
        }
    }

    protected ConversionContext getBookState() {
        return context.getBookContext();
    }

    /**
     * Renders only this element, as a one-item list with an UNKNOWN style key, through
     * getContainer, so it also enforces the one-container rule.
     */
    protected ViewSource transformSelf()
            throws CheckedLoggingException {
        List<StyledNode> nodes = new ArrayList<StyledNode>();
        nodes.add(element);
        return transformNodes(nodes);
    }

    /**
     * Scans the story's items in order, not this element, and returns the first non-blank class
     * attribute whole; class "a b" comes back as "a b". Returns "" when none has one.
     */
    protected String getClassName() {
        for (StyledNode node : context.getStoryContext().getItems()) {
            String classList = node.getAttributes()
                    .get("class");
            if (!StringUtils.isBlank(classList)) {
                return classList;
            }
        }
        return "";
    }

    /**
     * Builds a CHAR style key carrying that class name; transformWithOptions uses it to render all
     * story items.
     */
    protected StyleCacheKey createCharStyle() {
        StyleCacheKey charStyle = new StyleCacheKey();
        charStyle.setKind(StyleKind.CHAR);
        String className = getClassName();
        charStyle.setClassName(className);
        return charStyle;
    }

    protected Container2 getContainer() {
        // Validate.isTrue throws IllegalArgumentException once two or more containers are
        // registered; with none the method returns null.
        Validate
                .isTrue(containers.size() <= 1,
                        "Atmost one container should be created for a transformer");
        Map.Entry<Container2, Integer> e = getFirstContainerEntry();
        return e == null ? null : e.getKey();
    }

    /**
     * Same check as getContainer; returns the start index of the only container, or 0 when none is
     * registered.
     */
    protected int getContainerValue() {
        Validate
                .isTrue(containers.size() <= 1,
                        "Atmost one container should be created for a transformer");
        Map.Entry<Container2, Integer> e = getFirstContainerEntry();
        return e == null ? 0 : e.getValue();
    }

    /**
     * Finds the container that content would currently go into, and pairs it with the offset
     * computeDisplayNone derives for it (-1 when its kind is unsupported).
     */
    protected Pair<Container2, Integer> locateContainer(
            final StoryContext section) throws CheckedLoggingException {
         Container2 c = resolveContainer(section.getPending(),
                section.peekFrameNode());
        int idx = computeDisplayNone(c);
        return Pair.of(c, idx);
    }

    /**
     * A pending container always wins; otherwise the deepest last child of the frame node, or the
     * frame node itself when it has no children.
     */
    private Container2 resolveContainer(final Container2 pending,
                                             final Container2 nodeParent) {
        List<Container2> children = nodeParent.getChildren2();
        if (pending != null) {
            return pending;
        } else if (children.size() >= 1) {
            return findDeepestChild(nodeParent);
        } else {
            return nodeParent;
        }
    }

    /**
     * Descends only while the last child is a CONTENT_LIST. For frame → [A, list → [B, C]] it
     * returns C; if the last child is any other kind it is returned without descending; a list
     * with no children returns itself.
     */
    private Container2 findDeepestChild(final Container2 c) {
        List<Container2> children = c.getChildren2();
        if (children.size() < 1) {
            return c;
        }
        Container2 last = children.get(children.size() - 1);
        if (ContentKind.CONTENT_LIST.equals(last.getContainerId())) {
            return findDeepestChild(last);
        } else {
            return last;
        }
    }

    /**
     * Text content gives an offset from its code-point count; list and empty containers give 0;
     * any other kind is logged and the method returns -1.
     */
    private int computeDisplayNone(final Container2 pending)
            throws CheckedLoggingException {
        int index = -1;
        if (ContentKind.CONTENT.equals(pending.getContainerId())
                && ElementType2.TEXT.equals(pending.getContainerType())) {
            // The cast relies on CONTENT/TEXT containers being ScrollableContainer instances.
            index = countTextCodePoints((ScrollableContainer) pending);
        } else if (ContentKind.CONTENT_LIST.equals(pending.getContainerId())
                || ContentKind.EMPTY.equals(pending.getContainerId())) {
            index = 0;
        } else {
            LogUtil.log(
                    MessageCode.YJ_ADAPTER_UNSUPPORTED_PREVIOUS_CONTENT_TO_DISPLAY_NONE_ELEMENT,
                    pending.getContainerType().name(), pending
                            .getContainerId().name());
        }
        return index;
    }

    private int countTextCodePoints(final ScrollableContainer c) {
        String text = c.getText('$');
        // Counts code points, so a surrogate pair counts once: "a😀" has 2 code points and gives 1.
        // An empty string gives -1.
        return text.codePointCount(0, text.length()) - 1;
    }

    protected ViewSource transformNodes(final List<StyledNode> nodes)
            throws CheckedLoggingException {
        // Default entry point: UNKNOWN style key with empty strings, ruby not treated as span.
        return transformNodesWith(new StyleCacheKey(StyleKind.UNKNOWN, "", ""),
                nodes);
    }

    protected ViewSource transformNodesWith(final StyleCacheKey key,
                                            final List<StyledNode> nodes)
            throws CheckedLoggingException {
        return transformNodesWithOptions(key, nodes, false);
    }

    protected ViewSource transformNodesWithOptions(final StyleCacheKey key,
                                                   final List<StyledNode> nodes,
                                                   final boolean handleRubyAsSpan)
            throws CheckedLoggingException {
        // Passes getContainer, so every transformNodes variant throws when more than one container
        // is registered.
        return HtmlStyleApplier.renderStyles(key, nodes,
                getContainer(), context, handleRubyAsSpan);
    }

    /**
     * Calls the renderStyles overload without a container, so the one-container check does not
     * apply here.
     */
    protected ViewSource transformNodesDefault(final List<StyledNode> nodes)
            throws CheckedLoggingException {
        return transformNodesDefaultWith(new StyleCacheKey(StyleKind.UNKNOWN,
                "", ""), nodes);
    }

    protected ViewSource transformNodesDefaultWith(final StyleCacheKey key,
                                                   final List<StyledNode> nodes)
            throws CheckedLoggingException {
        return HtmlStyleApplier.renderStyles(key, nodes, context);
    }

    /**
     * Records a KI-book or other-book metric only for nodes with a page type list; a
     * CheckedLoggingException is swallowed so metric failures never stop the conversion.
     */
    protected void recordStyleMetric(final StyledNode node) {
        try {
            if (HtmlStyles.hasPageTypeList(node)) {
                if (context.getBookContext().getReaderSettings().isKiBook()) {
                    context.getBookContext().putTimestamp(
                            MetricName.KI_CSS_STYLES_IN_KI_BOOKS.getValue(), 1, false);
                } else {
                    context.getBookContext().putTimestamp(
                            MetricName.KI_CSS_STYLES_IN_YJLR_BOOKS.getValue(), 1, false);
                }
            }
        } catch (CheckedLoggingException e) {
            // Metric recording failures are ignored.
        }
    }

    /**
     * Visits every node in the list in order, text and comment nodes included; it always returns
     * true, and a thrown exception stops the remaining siblings.
     */
    protected boolean transformChildNodes(final NodeList nodes)
            throws CheckedLoggingException {
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            transformNode(n);
        }
        return true;
    }

    /**
     * Pushes the node's ElementStyle, notes the open-node count, runs the renderer, trims open
     * nodes back to that count, then pops. If renderers raise the list from 3 to 5, subList(3, 5)
     * is cleared and it is back to 3. A null renderer leaves only the push and pop.
     */
    protected void transformNode(final Node node)
            throws CheckedLoggingException {
        StyledNode styled = HtmlTransformer.transform(node, context);
        ElementStyle elementStyle = new ElementStyle(styled.getTagName(), styled
                .getAttributes(), styled.getStyleMap());
        context.getStoryContext().pushNode(elementStyle);
        int open = context.getStoryContext().getOpenNodes().size();
        ThrowingAction transformer = registry.createRenderer(styled, context);
        if (transformer != null) {
            transformer.run();
        }
        List<StyledNode> openNodes = context.getStoryContext().getOpenNodes();
        if (openNodes.size() > open) {
            // closes the inline elements that the node opened
            openNodes.subList(open, openNodes.size()).clear();
        }
        context.getStoryContext().popNode();
    }

    /**
     * Reuses the story's pending container; otherwise creates a reading-order container, attaches
     * it to the frame node and makes it pending so later siblings write into it too.
     */
    protected void ensureContainer() {
        Container2 c = context.getStoryContext().getPending();
        int index = 0;
        if (c == null) {
            c = getBookState().getBookFactory()
                    .createReadingOrder();
            context.getStoryContext().peekFrameNode().addChild(c);
            context.getStoryContext().setPending(c);
        } else if (c.getContainerId() == ContentKind.CONTENT) {
            // For an existing CONTENT container, this element's content starts after the text
            // already there; new and other kinds start at 0.
            index = ((TextHolder) c).getLength();
        }
        containers.put(c, index);
    }

    /**
     * Needs a registered container first: getFirstContainerEntry().getKey() is read without a null
     * check, and the container must be a TextHolder.
     */
    protected void appendText(final String text)
            throws CheckedLoggingException {
        TextHolder container = (TextHolder) getFirstContainerEntry().getKey();
        int currentIndex = 0;
        if (container.getContainerId() != ContentKind.EMPTY) {
            currentIndex = container.getLength();
        }

        // buildText returns the container's existing text merged with the new text, so setText
        // below replaces the whole content rather than appending.
        String txt = buildText(container, text);
        if (txt == null || txt.isEmpty()) return;

        int length = txt.replaceAll("\u00a0","").trim().length();
        boolean skipEmptyContainer =
                context.getBookContext().getReaderSettings().isFixedLayout();

        if (skipEmptyContainer && length == 0) return;
        container.setText(txt);

        ConversionConfig conversionConfig =
                context.getBookContext().getActivityContext().getAppConfig();
        // The anchor flag is only ever set here, never cleared, so the scan stops after the first
        // container found to hold an anchor.
        if (!conversionConfig.isAnchorTextFound()) {
            if (AnchorSerializer.containsAnchor(txt, container)) {
                conversionConfig.setAnchorTextFound(true);
            }
        }

        String containerText = ConversionUtils.concatTextContent(container);
        // Reflow-disabled fixed-layout text is logged only when text is not allowed; the
        // 64000-character warning is checked only when this first branch is not taken.
        if (context.getBookContext().isReflowDisabled()
                && skipEmptyContainer && length > 0) {
            if (!context.getBookContext().getReaderSettings().isTextAllowed()) {
                LogUtil.log(
                        MessageCode.YJ_ADAPTER_TEXT_NOT_SUPPORTED_FOR_FIXEDLAYOUT_BOOK);
            }
        } else if (containerText.length() > 64000) {

            logger.warn(
                    MessageCode.YJ_ADAPTER_TEXT_EXCEEDING_64K_CHARCTER_COUNT,
                    context.getResource().getItemId());
        }

        if (context.getStoryContext().isEnabled()) {
            // Records the added text at the length the container had before this call (0 for EMPTY
            // containers), only while the story context is enabled.
            container.getAttributedText().recordText(currentIndex,
                    txt, ChangeType.ADDED);
        }

        // Makes the top of the whitespace stack the current style, so the next appendText
        // collapses against it.
        context.getStoryContext().getTracker().setCurrentStyle(
                context.getStoryContext().getTracker().peekStyle());
    }

    protected ViewSource transformContents() throws CheckedLoggingException {
        return transformWithOptions(false);
    }

    /**
     * Renders all story items with the character style; a non-null result is stripped of table
     * styles and swapped for its cached equivalent, while null is returned as is.
     */
    protected ViewSource transformWithOptions(final boolean handleRubyAsSpan)
            throws CheckedLoggingException {
        ViewSource source = transformNodesWithOptions(
                createCharStyle(), context.getStoryContext().getItems(),
                handleRubyAsSpan);
        if (source != null) {
            source = finishTransform(source, null);
        }
        return source;
    }

    private String buildText(final TextHolder container,
                             final String text) {
        // Picks the base text to merge with: the literal "Dummy" for a non-empty container whose
        // last child is not text and that has no image child, "" for a matching panel type, else
        // the container's concatenated text.
        String txt = "";
        if (!ContentKind.EMPTY.equals(container.getContainerId())
                && !ContainerUtils.isEmptyTextContentDeep(container)
                && !ConversionUtils.lastChildIsText(container)
                && !ConversionUtils.hasImageChild(container,
                context.getBookContext().getValueFactory())) {
            txt = "Dummy";
        } else if (ConversionUtils.isMatchingPanelType(container, context)) {
            txt = "";
        } else {
            txt = ConversionUtils.concatTextContent(container);
        }

        //Remove non-printable characters from text
        String printableText = stripInvisibleChars(text);
        HtmlStyles styles = new HtmlStyles();
        WhitespaceMode mode = context.getStoryContext().getTracker().peekStyle();

        txt = styles.collapseWhitespace(
                txt, context.getStoryContext().getTracker().getCurrentStyle(),
                printableText, mode);

        // A trailing space under any collapsing mode sets the tracker's enabled flag, so building
        // text also changes tracker state.
        if (mode != WhitespaceMode.WHITESPACE_COLLAPSE_NOTHING
                && txt.endsWith(" ")) {
            context.getStoryContext().getTracker().setEnabled(true);
        }
        return txt;
    }

    protected StoryContext getSection() {
        return context.getStoryContext();
    }

    /**
     * Strips table styles for the given element type (null from transformWithOptions) and returns
     * the cached style, which callers must use instead of the argument.
     */
    protected ViewSource finishTransform(final ViewSource contents,
                                         final ElementType2 elementType) {
        TableStyleStripper.stripTableStyles(contents, elementType);
        return getBookState().getStyleCacheManager()
                .getCachedStyle(contents);
    }

    /**
     * Abstract hooks run in the order fixed by run(); a subclass registers its container in one of
     * the early hooks for the later container-based steps to act.
     */
    public abstract void prepare()
            throws CheckedLoggingException;

    public abstract void handleElement()
            throws CheckedLoggingException;

    /**
     * Anchors are registered under the resource's canonical path with the first container and its
     * start index. Added content requires the exact value "true", and the enabled flag it sets
     * stays on until finalizeTransform clears it.
     */
    public void processContainer()
            throws CheckedLoggingException {
        // Only handle element nodes
        if (element.getNode()
                .getNodeType() == Node.ELEMENT_NODE && !containers.isEmpty()) {
            String resourceName = HtmlStyles.getCanonicalPath(context.getResource()
                    .getItemId());
            getBookState().getHyperlinkResolver()
                    .registerAnchors(resourceName, element,
                            getFirstContainerEntry().getKey(),
                            getFirstContainerEntry().getValue());

            initWhitespaceMode();
            String isAddedContent = element.getAttributes().get(
                    "amzn-isaddedcontent");
            if (!StringUtils.isBlank(isAddedContent)
                    && isAddedContent.equals("true")) {
                context.getStoryContext().setEnabled(true);
            }
            addDebugInfo();
        }
        // Runs even for non-element nodes; it returns early when there is no container.
        updateSourceId();
    }

    protected void initWhitespaceMode()
            throws CheckedLoggingException {
        whitespaceMode = HtmlStyles.getWhitespaceCollapse(
                element);
        if (whitespaceMode != null) {
            getSection().getTracker()
                    .pushStyle(whitespaceMode);
        }
    }

    /**
     * The element's amzn-src-id wins and is stored in the context for later elements; otherwise
     * the context index is inherited, and -1 there means no id, so nothing is recorded. With
     * amzn-src-id="42", a child without the attribute also maps to 42.
     */
    private void updateSourceId() throws CheckedLoggingException {

        Container2 container = getContainer();
        if (container == null) {
            return;
        }
        Integer idx = -1;

        if (element.getAttributes() != null && element.getAttributes().containsKey(
                "amzn-src-id")
                && !element.getAttributes().get("amzn-src-id")
                .isEmpty()) {
            // Integer.parseInt runs outside the try, so a non-numeric id escapes as
            // NumberFormatException rather than being wrapped.
            idx = Integer.parseInt(element.getAttributes()
                    .get("amzn-src-id"));
            context.setIndex(idx);
        } else if (context.getIndex() == -1) {
            return;
        } else {
            idx = context.getIndex();
        }
        try {
            AttributedText attrText = container.getAttributedText();
            attrText
                    .addRange(getContainerValue(),
                            idx);
            attrText.setModified(context.isInline());
            String filename = context.getResource().getItemId();
            if (attrText.isModified()) {
                String resourceName = context.getResource().getItemId();
                // Position is 1-based, or 0 when the file name is absent from the classes list:
                // with ["a.xhtml", "b.xhtml"] and resource "OEBPS/b.xhtml" it is 2.
                attrText.setPosition(context.getClasses().indexOf(
                        FilenameUtils.getName(resourceName)) + 1);
            }
            getBookState()
                    .addEntry(idx, filename);
        } catch (CheckedLoggingException e) {
            // CheckedLoggingExceptions are rethrown with their level and arguments; any other
            // exception becomes an internal-error CheckedLoggingException.
            throw new CheckedLoggingException(e.getLevel(), e,
                    e.getArgs());
        } catch (Exception e) {
            throw new CheckedLoggingException(
                    MessageCode.YJ_ADAPTER_ERROR_INTERNAL, e);
        }
    }

    /**
     * Copies each style property read from the element's node into the container's attributed
     * text, converted through the value factory; nothing happens without a container or
     * properties.
     */
    private void addDebugInfo() {
        final Container2 c = getContainer();
        if (c == null) {
            return;
        }
        List<StyleProperty> props = StylePropertyUtils.readStyleProperties(
                element.getNode(), "yjAdditionalDebugIno");
        if (props.size() == 0) {
            return;
        }

        AttributedText attrText = c.getAttributedText();
        for (StyleProperty property : props) {
            attrText.setProperty(property.getName(),
                    StylePropertyUtils.toStyleValue(property,
                            getBookState().getValueFactory()));
        }
    }

    public abstract void processPreamble()
            throws CheckedLoggingException;

    public abstract void processAfter()
            throws CheckedLoggingException;

    public abstract void processDone()
            throws CheckedLoggingException;

    public void transformChildren()
            throws CheckedLoggingException {
        // Transforms the element's DOM children, not the story items used by transformContents.
        transformChildNodes(element.getNode()
                .getChildNodes());
    }

    /**
     * Pops the whitespace mode only if this element pushed one, sets the first container's index
     * from initialOffset, disables the story context whether or not this element enabled it, then
     * applies fixup info.
     */
    public void finalizeTransform()
            throws CheckedLoggingException {
        if (whitespaceMode != null) {
            getSection().getTracker()
                    .popStyle();
        }
        if (!containers.isEmpty()) {
            ContainerUtils.setContainerIndex(
                    getFirstContainerEntry().getKey(),
                    initialOffset,
                    context.getBookContext().getValueFactory());
        }
        context.getStoryContext().setEnabled(false);
        applyContainerId();

    }

    /**
     * Unlike updateSourceId, this reads only the element's own attribute, with no fallback to the
     * context index; it returns -1 when the attribute is absent or empty.
     */
    private int readSourceId() {
        int idx = -1;

        if (element.getAttributes() != null && element.getAttributes().containsKey(
                "amzn-src-id")
                && !element.getAttributes().get("amzn-src-id")
                .isEmpty()) {
            idx = Integer.parseInt(element.getAttributes()
                    .get("amzn-src-id"));
        }
        return idx;
    }

    /**
     * Fixup info is applied only for an element carrying its own source id and having a container.
     */
    private void applyContainerId() throws CheckedLoggingException {
        int idx = readSourceId();
        Container2 container = getContainer();
        if (idx == -1 || container == null) {
            return;
        }
        FixupInfoWriter writer =
                new FixupInfoWriter(getBookState(), container);
        writer.applyFixupInfoById(idx);
    }

    /**
     * Runs only when source info is enabled in the app config and a style exists. Sizes come from
     * two places: the amzn-source-info attribute parsed as inline style, and the element's plain
     * attributes.
     */
    protected void applySourceInfo(final ViewSource source)
            throws CheckedLoggingException {
        if (!context.getBookContext().getActivityContext().getAppConfig().isSourceInfoEnabled()) {
            return;
        }
        if (source == null) {
            return;
        }
        //detect user defined width and height
        Map<String, String> attr = element.getAttributes();
        Map<String, String> inlineStyle = new HashMap<String, String>();
        if (attr != null) {
            String inlineStyleString = attr.get(
                    "amzn-source-info");
            if (inlineStyleString != null) {
                HtmlStyles.parseInlineStyle(
                        inlineStyleString, inlineStyle);
            }
        }

        //drop width and height unless the resolved style constrains the size
        removeSizeIfDefault(inlineStyle, source.getDescriptor());
        // Removes entries from the map returned by getAttributes, not from a local copy made here.
        removeSizeIfDefault(attr,source.getDescriptor());

        copyStyleAttributes(source, inlineStyle, sourceStyleMap);
        copyStyleAttributes(source, attr, sourceAttrMap);
    }

    /**
     * Any height constraint in the descriptor returns at once, keeping both height and width.
     * Otherwise height is removed, and width is removed too unless a width constraint exists: with
     * only MAX_WIDTH, height goes and width stays; with MIN_HEIGHT, nothing is removed.
     */
    private void removeSizeIfDefault(final Map<String, String> styles,
                                     final PropertyMap properties)
            throws CheckedLoggingException {
        if (styles == null) {
            return;
        }
        for (PropertyKey key : heightConstraints) {
            if (properties.hasProperty(key)) {
                return;
            }
        }
        styles.remove("height");

        for (PropertyKey key : widthConstraints) {
            if (properties.hasProperty(key)) {
                return;
            }
        }
        styles.remove("width");
    }

    /**
     * Copies only the names present in the map, each as a string value under the key chosen by the
     * given map; a null map does nothing.
     */
    private void copyStyleAttributes(final ViewSource source,
                                     final Map<String, String> styles,
                                     final Map<String, PropertyKey> keys)
            throws CheckedLoggingException {
        if (styles == null) {
            return;
        }

        ValueFactory factory = context.getBookContext()
                .getValueFactory();
        PropertyMap properties = source.getDescriptor();
        for (Map.Entry<String, PropertyKey> entry : keys.entrySet()) {
            String value = styles.get(entry.getKey());
            if (value != null) {
                PropertyValue2 propertyValue = factory.createStringValue(value);
                properties.setProperty(entry.getValue(), propertyValue);
            }
        }
    }

    public abstract void finish()
            throws CheckedLoggingException;

    /**
     * Returns null when no container is registered; callers must check.
     */
    protected Map.Entry<Container2, Integer> getFirstContainerEntry() {
        Iterator<Map.Entry<Container2, Integer>> entriesIter = containers
                .entrySet().iterator();
        return entriesIter.hasNext() ? entriesIter.next() : null;
    }

    /**
     * Marks the container for inline rendering via its debug-info properties.
     */
    protected void applyInlineRender(final Container2 container) {
        PropertyValue2 render = getBookState().getValueFactory()
                .createStringValue("inline");
        PropertyMap properties = container.getDebugInfo();
        properties.setProperty(PropertyKey.RENDER, render);
    }

    /**
     * A missing alt attribute does nothing. Otherwise the trimmed text is truncated, and
     * decorative image names become "", yet the property is still set and the metrics still
     * counted.
     */
    protected void applyAltText(final Container2 container) {
        String altText = element.getAttributes().get("alt");
        if (altText == null) {
            return;
        }

        altText = StringUtils.trim(altText);
        altText = ConversionUtils.truncateAltText(
                ConversionUtils.isDecorativeImageName(altText) ? "" : altText);
        PropertyValue2 altTextValue = getBookState()
                .getValueFactory()
                .createStringValue(altText);
        PropertyMap properties = container.getDebugInfo();
        properties.setProperty(PropertyKey.ALT_TEXT, altTextValue);

        ConversionContext bookContext = context.getBookContext();
        bookContext.putFlag(MetricName.IS_ALTTEXT_USED.getValue(), true, true);
        bookContext.accumulateTimestamp(MetricName.ALTTEXT_COUNT.getValue(), 1, true);
        // The per-tag key is the alt-text count name plus "." and the trimmed tag in lower case,
        // so "IMG" gives the suffix ".img"; Locale.ENGLISH keeps this independent of the default
        // locale.
        bookContext.accumulateTimestamp(
                MetricName.ALTTEXT_COUNT.getValue() +
                        "." + element.getTagName().trim().toLowerCase(Locale.ENGLISH), 1, true);
    }

    /**
     * Acts only in fixed-layout books. An image without a stylesheet gets a new sized style; one
     * whose style hasAnyKey reports no HEIGHT or WIDTH gets a sized copy; otherwise it is left as
     * is.
     */
    protected void applyImageSize(final ImageContainer container)
            throws CheckedLoggingException {
        ConversionContext bookContext = context.getBookContext();
        if (!bookContext.getReaderSettings().isFixedLayout()) {
            return;
        }
        Validate.notNull(container, "Image container cannot be null");
        ViewSource style = container.getStyleSheet();
        if (style == null) {
            applyImageResource(container, null);
        } else {
            List<PropertyKey> props = new ArrayList<PropertyKey>();
            props.add(PropertyKey.HEIGHT);
            props.add(PropertyKey.WIDTH);
            if (!YjStyleUtils.hasAnyKey(style, props)) {
                applyImageResource(container, style);
            }
        }
    }

    /**
     * Checks each UTF-16 char separately, so each half of a surrogate pair is tested on its own
     * value and kept unless isIgnorableChar says otherwise.
     */
    private String stripInvisibleChars(final String input) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i ++) {
            if (!HtmlStyles.isIgnorableChar((Integer.valueOf(
                    String.valueOf(input.charAt(i)).codePointAt(0))))) {
                sb = sb.append(input.charAt(i));
            }
        }
        return sb.toString();
    }

    private void applyImageResource(final ImageContainer container,
                                    final ViewSource style)
            throws CheckedLoggingException {
        ConversionContext bookContext = context.getBookContext();
        ViewSource imageStyle = null;
        // Without a style, builds a new PARA style named from a key whose font family is a
        // generated id; otherwise derives a default-named style from the existing one.
        if (style == null) {
            StyleCacheKey key = new StyleCacheKey();
            key.setKind(StyleKind.PARA);
            key.setFontFamily(IdGenerator.generateId());
            imageStyle = bookContext.getBookFactory()
                    .createStyle(key.toString());
        } else {
            imageStyle = YjStyleUtils.createStyleWithDefaultName(
                    style, bookContext.getDocumentHandle());
        }

        PropertyMap properties = container.getResource().getProperties();
        PropertyValue2 height = properties.getProperty(
                PropertyKey.RESOURCE_HEIGHT);
        PropertyValue2 width = properties.getProperty(
                PropertyKey.RESOURCE_WIDTH);
        // If either resource dimension is missing, both are replaced by 100, so a 600-high image
        // with no width becomes 100 by 100 pixels.
        if(height==null || width==null){
        
            LogUtil.log(
                    MessageCode.YJ_ADAPTER_NO_HEIGHT_WIDTH_IN_IMG_RES,
                    container.getResource().getName());
            height = bookContext.getValueFactory()
                    .createLongValue(100);
            width = bookContext.getValueFactory().createLongValue(
                    100);
        }
        PropertyValue2 imageHeight = bookContext.getValueFactory()
                .createLongValueWithUnit(height.getLong(),
                        UnitType.UNIT_PIXEL);
        PropertyValue2 imageWidth = bookContext.getValueFactory()
                .createLongValueWithUnit(width.getLong(),
                        UnitType.UNIT_PIXEL);
        imageStyle.getDescriptor().setProperty(
                PropertyKey.HEIGHT, imageHeight);
        imageStyle.getDescriptor().setProperty(
                PropertyKey.WIDTH, imageWidth);

        // The container gets the cached equivalent of the sized style, not the new object itself.
        container.setStyleSheet(bookContext
                .getStyleCacheManager().getCachedStyle(imageStyle));
    }

    /**
     * Fourteen steps in fixed order. Children are transformed after this element's container is
     * registered and decorated but before finalizeTransform, so they see its whitespace mode and
     * enabled flag and write after its content.
     */
    @Override
    public void run() throws CheckedLoggingException {
        prepare();
        handleElement();
        processContainer();
        processPreamble();
        processAfter();
        processDone();
        applyStyleClasses();
        applyLayout();
        applySemantics();
        captureMetadata();
        applyFormatting();
        transformChildren();
        finalizeTransform();
        finish();
    }

    /**
     * Skips elements without a container or attributes; any exception from copying is wrapped as
     * an internal error with a description.
     */
    protected void captureMetadata()
            throws CheckedLoggingException {
        Container2 container = getFirstContainer();
        if (container == null) {
            return;
        }
        if (element.getAttributes() == null || element.getAttributes().size() == 0) {
            return;
        }

        try {
            MetadataCopier.copyMetadata(container, element, context);
        } catch (Exception e) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_INTERNAL,
                    e, "Error while capturing content metadata");
        }
    }

    /**
     * Float styles are applied to the first container only.
     */
    protected void applyFormatting()
            throws CheckedLoggingException {
        element.getStyleMap();
        Container2 container = getFirstContainer();
        if (container == null) {
            return;
        }

        FloatStyleProcessor.applyFloatStyles(container, element, context);
    }

    /**
     * Runs only when the context reports a trailing break. A MappingException is logged at info
     * level and treated as no semantics; otherwise the mapped key/value pair is stored in the
     * container's debug info.
     */
    protected void applySemantics()
            throws CheckedLoggingException {
        if (!context.isTrailingBreak()) {
            return;
        }
        SemanticMapper mapper = new SemanticMapper();
        final Container2 container = getFirstContainer();
        if (container == null) {
            return;
        }
        ElementStyle elementStyle = new ElementStyle(element.getTagName(),
                element.getAttributes(), element.getStyleMap());
        SemanticContext semanticContext = new SemanticContext(context
                .getBookContext().getDocumentHandle());
        Pair<PropertyKey, PropertyValue2> semantics = null;
        try {
            semantics = mapper.mapEpubType(elementStyle, semanticContext);
        } catch (MappingException e) {
            logger.info(
                    MessageCode.YJ_ADAPTER_INFO_DEBUG,
                    "No Semantics found for tag: ",
                    elementStyle.getKey());
        }
        if (semantics != null) {
            container.getDebugInfo().setProperty(semantics.getFirst(), semantics.getSecond());
        }
    }

    /**
     * The style is derived through getOrCreateStyle and handed to LayoutHintApplier; it is not
     * assigned to the container here.
     */
    protected void applyLayout() {
        Container2 container = getFirstContainer();
        if (container == null) {
            return;
        }
        ViewSource style = getOrCreateStyle(container);

        LayoutHintApplier.apply(style, container, element, context);
    }

    /**
     * Needs both attributes and a container before EPUB hints are dispatched with the derived
     * style.
     */
    protected void applyStyleClasses() {
        if (element.getAttributes() == null
                || element.getAttributes().size() == 0) {
            return;
        }
        Container2 container = getFirstContainer();
        if (container == null) {
            return;
        }
        ViewSource style = getOrCreateStyle(container);

        EpubHintDispatcher.applyHints(style, container, element, context);
    }

    /**
     * With no stylesheet, creates a PARA style keyed by a generated id; otherwise derives one with
     * a generated id from the existing stylesheet.
     */
    private ViewSource getOrCreateStyle(final Container2 container) {
        ViewSource style = container.getStyleSheet();
        if (style == null) {
            StyleCacheKey key = new StyleCacheKey(StyleKind.PARA, null, IdGenerator.generateId());
            style = context.getBookContext().getBookFactory()
                    .createStyle(key.toString());
        } else {
            style = ConversionUtils.styleWithGeneratedId(
                    style, context.getBookContext());
        }
        return style;
    }

    /**
     * Unlike getContainer, this does not check how many containers are registered.
     */
    private Container2 getFirstContainer() {
        Map.Entry<Container2, Integer> entry = getFirstContainerEntry();
        if (entry == null) {
            return null;
        }
        return entry.getKey();
    }

    protected void checkFitWidth() throws CheckedLoggingException {
        if (!context.isNested()) {
            return;
        }

        Container2 container = getContainer();
        if (container.getDebugInfo().hasProperty(PropertyKey.FIT_WIDTH)) {
            return;
        }
    }

}
