package com.amazon.adapter.simplifier;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderContext;
import com.amazon.adapter.render.StyleProcessor;
import com.amazon.adapter.layout.detection.NodeLayoutFinder;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.aa.render.RenderSettingFeatures;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.system.IonSystemBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Detects and caches a layout per node, keyed by the "amzn-node-id" attribute and split by whether
 * the node is inline-block.
 */
public class SimplifiedNodeCache implements StyleProcessor {

    private final RenderContext renderContext;

    private final NodeLayoutFinder layoutDetector;
    private final Logger2 debugLogger = MessageLoaderFactory.getInstance();

    private enum NodeType {
        TYPE_DISPLAY_INLINE_BLOCK,
        TYPE_OTHER
    }

    /**
     * Cached layouts for one node type. Once detection fails, the entry is cleared and skipped.
     */
    private static class CacheEntry {
        private Map<Integer, LayoutAttributes> nodeMap;
        private boolean failed;

        public CacheEntry() {
            nodeMap = new HashMap<Integer, LayoutAttributes>();
            failed = false;
        }

        @lombok.Generated
        public Map<Integer, LayoutAttributes> getNodeMap() {
            return nodeMap;
        }

        @lombok.Generated
        public boolean isFailed() {
            return failed;
        }

        @lombok.Generated
        public void setFailed(boolean failed) {
            this.failed = failed;
        }
    }

    /**
     * Both entries are created up front and the map is unmodifiable, so get() never returns null
     * for either NodeType.
     */
    private final Map<NodeType, CacheEntry> nodeCache = Collections.unmodifiableMap(new HashMap<NodeType, CacheEntry>() {
        {
            put(NodeType.TYPE_DISPLAY_INLINE_BLOCK, new CacheEntry());
            put(NodeType.TYPE_OTHER, new CacheEntry());
        }
    });

    public SimplifiedNodeCache(NodeLayoutFinder layoutDetector, RenderContext renderContext) {
        this.renderContext = renderContext;
        this.layoutDetector = layoutDetector;
    }

    @Override
    public void apply(final StyledNode node) throws CheckedLoggingException {
        if (layoutDetector == null) {
            return;
        }

        final NodeType nodeType = getNodeType(node);
        final CacheEntry cacheEntry = nodeCache.get(nodeType);
        // After one detection failure the whole node type is skipped for the rest of the run.
        if(cacheEntry.isFailed()){
            return;
        }
        // Must come before findLayout, which reads the context this sets and returns null without
        // it.
        attachDomNode(node);

        LayoutAttributes layout = null;
        try {
            layout = layoutDetector.findLayout(node);
        } catch (CheckedLoggingException e) {
            cacheEntry.setFailed(true);
            cacheEntry.getNodeMap().clear();
        }
        if (layout == null) {
            return;
        }
        debugLogger.debug(MessageCode.YJ_ADAPTER_CONTENT_SIMPLIFIER_DEBUG, buildDebugInfo(layout, node.getNode()));

        // Nodes without an id are still detected and logged but cannot be cached.
        Integer nodeId = getNodeId(node);
        if (nodeId == null) {
            return;
        }

        cacheEntry.getNodeMap().put(nodeId, layout);
    }

    @Override
    public void beforeChildren(final StyledNode node) throws CheckedLoggingException {
        // No action required.
    }

    @Override
    public void afterChildren(final StyledNode node) throws CheckedLoggingException {
        // No action required.
    }

    /**
     * Returns null when this node's type has failed, the node has no id, or no layout was stored
     * for it.
     */
    public LayoutAttributes getCachedNode(StyledNode styledNode) throws CheckedLoggingException {

        final NodeType nodeType = getNodeType(styledNode);
        final CacheEntry cacheEntry = nodeCache.get(nodeType);
        if (cacheEntry.isFailed()){
            return null;
        }
        final Integer nodeId = getNodeId(styledNode);
        if (nodeId == null) {
            return null;
        }

        return cacheEntry.getNodeMap().get(nodeId);
    }

    private NodeType getNodeType(StyledNode styledNode) throws CheckedLoggingException {

        if (HtmlStyles.isInlineBlock(styledNode)) {
            return NodeType.TYPE_DISPLAY_INLINE_BLOCK;
        }

        return NodeType.TYPE_OTHER;
    }

    /**
     * Returns null on a missing or empty id; a non-numeric id throws NumberFormatException.
     */
    private Integer getNodeId(StyledNode styledNode) {
        String nodeIdStr = styledNode.getAttributes().get("amzn-node-id");
        if (nodeIdStr == null || nodeIdStr.isEmpty()) {
            return null;
        }

        return Integer.parseInt(nodeIdStr);
    }

    private void attachDomNode(StyledNode styledNode) {

        RenderSettingFeatures domNode = null;
        String node_id = styledNode.getAttributes().get("amzn-node-id");
        if (node_id != null) {
            domNode = renderContext.getHtmlInfo().getFeature(node_id);
        }

        // The context is set only when a DOM node is found, so any earlier context stays in place.
        if (domNode != null) {
            styledNode.setContext(domNode);
        }

    }

    /**
     * Expects node to be an Element; any other node type makes the casts throw ClassCastException.
     */
    private String buildDebugInfo(LayoutAttributes layoutAttrs, Node node) {

        IonSystem system = IonSystemBuilder.a().k();
        IonStruct anchorStruct = system.t();
        anchorStruct.a("layoutType", system.e((layoutAttrs.getLayout().getName())));
        String filePath = renderContext.getHtmlInfo().getPath();
        if (filePath != null) {
            anchorStruct.a("htmlName", system.e(FilenameUtils.getName(filePath)));
        }
        anchorStruct.a("htmlId", system.e(((Element) node).getAttribute("id")));
        anchorStruct.a("amznNodeId", system.e(((Element) node).getAttribute("amzn-node-id")));

        return anchorStruct.toString();
    }
}
