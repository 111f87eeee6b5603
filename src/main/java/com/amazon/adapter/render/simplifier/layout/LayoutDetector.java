/*
 * Chooses a layout for one styled node. For each rendition view that has features, it runs the
 * per-view detector from the layout.detection package, then lets MajorityLayoutFinder pick from
 * those results. Inline-block nodes with no majority result, no amzn-pattern-type and a tag other
 * than tr fall back to the PRM-based FeatureExtractor. Warnings are logged for an empty block
 * whose PRM layout matches no per-view layout and for an inline-block table with more than three
 * columns. Each completed call ends with a debug record of all results. The node's context must
 * already hold its features, as SimplifiedNodeCache.attachDomNode sets them; without them
 * findLayout returns null.
 */
package com.amazon.adapter.render.simplifier.layout;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderContext;
import com.amazon.adapter.render.RenderLayout;
import com.amazon.adapter.render.RenditionSettings;
import com.amazon.adapter.layout.detection.MajorityLayoutFinder;
import com.amazon.adapter.layout.detection.NodeLayoutFinder;
import com.amazon.adapter.feature.FeatureExtractor;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.aa.render.ElementKind;
import com.amazon.aa.render.FeatureSet;
import com.amazon.aa.render.RenderSettingFeatures;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonList;
import com.amazon.ion.system.IonSystemBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class LayoutDetector implements NodeLayoutFinder {

    private final RenditionSettings adapterHandler;
    private final RenderContext context;
    /**
     * Replaced on each findLayout call and read by the PRM FeatureExtractor and by that call's
     * debug record.
     */
    private Map<ElementKind, LayoutAttributes> nodeLayoutMap;
    private final Logger2 logger;

    public LayoutDetector(RenditionSettings adapterHandler, RenderContext context) {
        this.logger = MessageLoaderFactory.getInstance();
        this.adapterHandler = adapterHandler;
        this.context = context;
    }

    /**
     * Returns an empty map when there are no features; views without a FeatureSet are left out, so
     * the map may hold fewer entries than there are views.
     */
    public Map<ElementKind, LayoutAttributes> detectNodeLayouts(RenderSettingFeatures domNode, StyledNode styledNode)
            throws CheckedLoggingException {
        Map<ElementKind, LayoutAttributes> nodeLayoutMap = new HashMap<ElementKind, LayoutAttributes>();
        if (domNode == null) {
            return nodeLayoutMap;
        }

        List<ElementKind> views;
        // Floated nodes are checked only against the fallback rendition list.
        if (HtmlStyles.isFloated(styledNode)) {
            views = adapterHandler.getFallbackRenditions();
        } else {
            views = adapterHandler.getRenditions();
        }
        for (ElementKind view : views) {
            FeatureSet features = domNode.getFeatures(view);
            if (features == null) {
                continue;
            }

            // Fully qualified because that detector has the same simple name as this class.
            nodeLayoutMap.put(view, new com.amazon.adapter.layout.detection.LayoutDetector(features, view, domNode).detect());
        }

        return nodeLayoutMap;
    }

    @Override
    public LayoutAttributes findLayout(StyledNode styledNode) throws CheckedLoggingException {

        RenderSettingFeatures domNode = styledNode.getContext();

        if (domNode == null) {
            return null;
        }

        // Results for this node replace those of the previous node before the majority finder
        // reads them.
        this.nodeLayoutMap = detectNodeLayouts(domNode, styledNode);
        MajorityLayoutFinder majorLayout = new MajorityLayoutFinder(adapterHandler, nodeLayoutMap);
        FeatureExtractor prmLayout;
        boolean isInlineBlock = false;
        LayoutAttributes layoutAttrs;
        LayoutAttributes majorityLayout = majorLayout.findLayout(styledNode);
        LayoutAttributes prmLayoutAttrs = null;
        layoutAttrs = majorityLayout;

        Map<String, String> styledNodeStyleMap = styledNode.getStyleMap();
        // This is an exact, case-sensitive match, while the table check below compares display
        // ignoring case.
        if (styledNodeStyleMap.containsKey("display")
                && styledNodeStyleMap.get("display").compareTo("inline-block") == 0) {
            isInlineBlock = true;
        }
        String pattern_type = styledNode.getAttributes().get("amzn-pattern-type");
        // PRM based layout detection is skipped for table rows.
        if (styledNode.getTagName().equals("tr")) {
            isInlineBlock = false;
        }
        // Example: a div with display inline-block, no majority layout and no amzn-pattern-type
        // goes to PRM detection, while the same div with amzn-pattern-type keeps the null result.
        if (majorityLayout == null && isInlineBlock && pattern_type == null) {
            // Fall back to PRM based detection for inline-block nodes without a pattern type.
            prmLayout = new FeatureExtractor(adapterHandler, context, this.nodeLayoutMap);
            prmLayoutAttrs = prmLayout.findLayout(styledNode);
            layoutAttrs = prmLayoutAttrs;
        }

        // hasMatchingLayout runs only when a PRM result exists and the node is an empty block.
        if (prmLayoutAttrs != null && HtmlStyles.isEmptyBlock(styledNode)
                && !hasMatchingLayout(prmLayoutAttrs, nodeLayoutMap)) {
            final Anchor anchor = SourceMap.getInstance().createSource(styledNode);
            LogUtil.log(MessageCode.YJ_ADAPTER_CONTENT_SIMPLIFICATION_FOR_EMPTY_ELEMENT_WITH_BORDER_ERROR,
                    anchor.resolve(), new String[] { styledNode.getTagName() });
        }

        if (layoutAttrs != null && layoutAttrs.getLayout() == RenderLayout.TABLE) {
            String colCount = layoutAttrs.getAttribute("col_count");
            String display = styledNode.getStyleMap().get("display");
            // Example: col_count "4" on an inline-block table logs the warning and "3" does not; a
            // non-numeric value makes Integer.parseInt throw NumberFormatException.
            if (!StringUtils.isBlank(colCount) && Integer.parseInt(colCount) > 3
                    && "inline-block".equalsIgnoreCase(display)) {
                final Anchor anchor = SourceMap.getInstance().createSource(styledNode);
                LogUtil.log(new ConversionMessage(MessageCode.YJ_ADAPTER_CONTENT_SIMPLIFICATION_TABLE_TRANSFORMER_MORE_THAN_THREE_COL)
                        .withSourceLocation(anchor.resolve()));
            }
        }
        logLayoutDetection(styledNode, this.nodeLayoutMap, majorityLayout, prmLayoutAttrs);

        return layoutAttrs;
    }

    private void logLayoutDetection(StyledNode styledNode, Map<ElementKind, LayoutAttributes> nodeLayoutMap,
            LayoutAttributes majorityLayout, LayoutAttributes prmLayout) {
        IonSystem system = IonSystemBuilder.a().k();
        IonStruct astyleNodeructStruct = system.t();
        IonList layoutList = system.o();
        String filePath = context.getHtmlInfo().getPath();
        // Only the file name part of the path is logged, e.g. "text/ch1.html" yields "ch1.html".
        if (filePath != null) {
            astyleNodeructStruct.a("htmlName", system.e(FilenameUtils.getName(filePath)));
        }
        Map<String, String> styleNodeNodeAttrs = styledNode.getAttributes();
        astyleNodeructStruct.a("htmlId", system.e(styleNodeNodeAttrs.get("id")));
        astyleNodeructStruct.a("amznNodeId", system.e(styleNodeNodeAttrs.get("amzn-node-id")));
        astyleNodeructStruct.a("amznSrcId", system.e(styleNodeNodeAttrs.get("amzn-src-id")));

        for (Map.Entry<ElementKind, LayoutAttributes> entry : nodeLayoutMap.entrySet()) {
            IonStruct layoutStruct = system.t();
            layoutStruct.a(entry.getKey().getName(), system.e((entry.getValue().getLayout().getName())));
            layoutList.b(layoutStruct);
        }
        astyleNodeructStruct.a("detectedLayout", layoutList);
        // "None" marks a detector that returned no layout for this node.
        String displayLayout = "None";
        if (majorityLayout != null) {
            displayLayout = majorityLayout.getLayout().getName();
        }
        astyleNodeructStruct.a("ScoreBasedLayoutDetector", system.e((displayLayout)));
        displayLayout = "None";
        if (prmLayout != null) {
            displayLayout = prmLayout.getLayout().getName();
        }
        astyleNodeructStruct.a("PRMBasedLayoutDetector", system.e((displayLayout)));
        logger.debug(MessageCode.YJ_ADAPTER_RENDER_TREE_LAYOUT_DETECTED, astyleNodeructStruct.toString());
    }

    /**
     * Compares only the layout kind, not its attributes; an empty map gives false.
     */
    private boolean hasMatchingLayout(LayoutAttributes prmLayout, Map<ElementKind, LayoutAttributes> nodeLayoutMap) {
        for (Map.Entry<ElementKind, LayoutAttributes> entry : nodeLayoutMap.entrySet()) {
            if (entry.getValue().getLayout().equals(prmLayout.getLayout())) {
                return true;
            }
        }
        return false;
    }

}
