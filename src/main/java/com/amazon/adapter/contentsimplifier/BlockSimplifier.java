/*
 * Turns inline-block content that is not a bulleted or image-marked list into plain div blocks.
 * apply checks the display value, and convertToBlock renames the node and each of its direct
 * element children to div, switching a non-blank, non-none display to block. It then fills in the
 * inline-start padding and the block-start and block-end margins, and logs the book's generator.
 * Child styles are written back inside convertToBlock, but the node's own style map reaches the
 * element only through the applyToElement call in apply. Direct callers of convertToBlock must
 * therefore write the node back themselves.
 */
package com.amazon.adapter.contentsimplifier;

import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.ListStyleAnalyzer;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.RenderContext;
import com.amazon.adapter.render.StyleProcessor;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.q.a.e.opf.NavigationModel;
import com.amazon.epub.zip.BookMetadataReader;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yjhtmlmapper.errors.MappingException2;
import com.amazon.yjhtmlmapper.mapping2.HtmlMapper;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts Block Layout to normal Block elements
 */
public class BlockSimplifier implements StyleProcessor {
    /**
     * Used only to reach the render session, whose document supplies the generator name for the
     * debug log.
     */
    private final RenderContext context;
    private final Logger2 logger = MessageLoaderFactory.getInstance();

    public BlockSimplifier(RenderContext context) {
        this.context = context;
    }

    @Override
    public void apply(StyledNode styledNode) throws CheckedLoggingException {
        //only "inline-block" display values are converted.
        String contentType = styledNode.getStyleMap().get("display");
        // Only an exact "inline-block" is converted. applyToElement runs anyway and writes back the
        // current map.
        if (!StringUtils.isBlank(contentType) && contentType.equals("inline-block")) {
            convertToBlock(styledNode);
        }
        styledNode.applyToElement();
    }

    /**
     * Leaves the node unchanged unless the list analysis reports a valid structure with neither
     * bullets nor a list-style-image.
     */
    public void convertToBlock(StyledNode styledNode) throws CheckedLoggingException {
        //if the style could not be retrieved, return straight away.
        if (styledNode == null) {
            return;
        }

        // A null result is treated the same as an invalid structure: nothing is renamed or
        // restyled.
        ListStyleAnalyzer.ListStructure listStructure = ListStyleAnalyzer.analyzeStructure(styledNode);
        //the list structure is not valid. return straight away.
        if (listStructure == null || !listStructure.getValidStructure()) {
            return;
        }
        // Bulleted and image-marked lists return here with their inline-block display untouched.
        if (listStructure.getHasBullet() || listStructure.getListStyleImage()) {
            //let list simplifier handle this case.
            return;
        }
        //the structure is not a list. it most likely a block.
        renameToDiv(styledNode);
        // Runs after renameToDiv, so both write into the same style map, which already holds
        // display:block; existing margin and padding entries are never overwritten.
        applyInlineMargins(styledNode);
        //access the cells and reset the display:block style.
        Element divElement = (Element) styledNode.getNode();
        NodeList childList = divElement.getChildNodes();
        // Only direct element children are renamed; text and comment nodes are skipped, and deeper
        // descendants keep their tags.
        for (int i = 0; i < childList.getLength(); i++) {
            Node childNode = childList.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                StyledNode childStyledNode = new StyledNode(childNode);
                renameToDiv(childStyledNode);
                childStyledNode.applyToElement();
            }
        }

        // Defaults to an empty string so the log call always gets a generator argument, even
        // without a render session.
        String generator = "";
        NavigationModel session = context.getRenderSession();
        if (session != null){
            BookMetadataReader metadataReader = new BookMetadataReader(session.getDocument());
            generator = metadataReader.getGenerator();
        }

        logger.debug(MessageCode.YJ_ADAPTER_IB_LIST_TO_BLOCK, generator, ConversionUtils.nullToString(styledNode.getAttributes().get("id")),
                ConversionUtils.nullToString(styledNode.getAttributes().get("amzn-node-id")));
    }

    /**
     * Resolves logical properties to physical CSS names for the node's writing mode and direction.
     * It copies the computed inline-start padding into the specified map when absent, and defaults
     * each block margin to 1em when absent. A mapping failure is printed and swallowed, so entries
     * added before the failure stay in the map.
     */
    private void applyInlineMargins(StyledNode inlineCell) throws CheckedLoggingException {
        Map styleMap = inlineCell.getStyleMap();
        try {
            HtmlMapper htmlMapper = HtmlMapper.getInstance();
            WritingMode writingMode = HtmlStyles.getWritingMode(inlineCell);
            Direction direction = HtmlStyles.getDirection(inlineCell);
            String cssLeftMarginProperty = htmlMapper.getCssProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.PADDING_INLINE_START, writingMode, direction));
            if (!styleMap.containsKey(cssLeftMarginProperty)) {
                // If the computed map has no entry either, whatever get returns is stored under
                // the property.
                styleMap.put(cssLeftMarginProperty, inlineCell.getComputedStyleMap().get(cssLeftMarginProperty));
            }
            String cssMarginTopProperty = htmlMapper.getCssProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START, writingMode, direction));
            String cssMarginBottomProperty = htmlMapper.getCssProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_END, writingMode, direction));
            if (!styleMap.containsKey(cssMarginTopProperty)) {
                styleMap.put(cssMarginTopProperty, "1em");
            }
            if (!styleMap.containsKey(cssMarginBottomProperty)) {
                styleMap.put(cssMarginBottomProperty, "1em");
            }
        } catch (MappingException2 e) {
            e.printStackTrace();
        }
    }


    /**
     * Renames the DOM node and the StyledNode tag together so the two stay in step; display is
     * forced to block only when it is set and not none, so a blank display stays as it was.
     */
    private void renameToDiv(StyledNode styledNode) throws CheckedLoggingException {
        Node node = styledNode.getNode();
        Document doc = node.getOwnerDocument();
        doc.renameNode(node, null, "div");

        styledNode.setTagName("div");
        String contentType = styledNode.getStyleMap().get("display");
        if (!StringUtils.isBlank(contentType) && !contentType.equals("none")) {
            styledNode.getStyleMap().put("display", "block");
        }
    }

    /**
     * Both traversal hooks do nothing; all the work happens in apply.
     */
    @Override
    public void beforeChildren(StyledNode styledNode) throws CheckedLoggingException {
    }

    @Override
    public void afterChildren(StyledNode styledNode) throws CheckedLoggingException {
    }
}
