package com.amazon.e.markup.convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.amazon.e.markup.HtmlTags;
import com.amazon.e.markup.WmlTags;

/**
 * Turns equation fields carrying an up-shift into ruby markup, keyed by placeholders kept for the
 * HTML pass.
 */
public class AlternateRubyConverter implements DocumentConverter{
    private final Logger LOGGER = Logger.getLogger(AlternateRubyConverter.class);
    /**
     * Instance state: placeholders from the DOM pass are consumed by the jsoup pass, and entries
     * are never cleared between documents.
     */
    private final Map<String, String> placeholders = new HashMap<String, String>();
    private static final String FLD_BEGIN = "begin", FLD_END = "end";
    
    public static final Pattern ALT_RUBY_MARKER_PATTERN = Pattern.compile("\\\\up"); 

    public static final Pattern ALT_RUBY_PATTERN = Pattern.compile("eq .*\\\\o[^(]*\\(\\\\s\\\\up \\d+\\(");
    @Override
    public void prepareDocument(Document document, boolean vertical) {
        //Parse the document, and see if there is an alternate Ruby character. The signature of such a construct
        //is a field char matching the matcher similar to ALT_RUBY_PATTERN
        final NodeList oNodeList = document.getElementsByTagName(WmlTags.INSTR_TEXT);
        // Nodes are collected first and removed after the loop, because removing them mid-loop
        // would shift the live instrText NodeList.
        final List<Node> removals = new ArrayList<Node>();
        final List<Node> altRubyPaintNodes = new ArrayList<Node>();
        final List<String> markup = new ArrayList<String>();
        Node currentE, node, previousNode;
        for (int i = 0; i < oNodeList.getLength(); i++) {
            node = oNodeList.item(i);
            if (!ALT_RUBY_MARKER_PATTERN.matcher(node.getTextContent().toLowerCase()).find()) { continue;}
            final StringBuffer oStringBuffer = new StringBuffer();
            //Check if this node represents the begin character of alternate ruby character.
            //Note that the code below assumes Begin/end runs are in the same paragraph, we shall see how this goes.
            currentE = node.getParentNode();
            previousNode = currentE.getPreviousSibling();
            // Walks back through sibling runs until the previous sibling holds a begin fldChar;
            // previousNode then stays pointing at that begin run.
            while (previousNode != null && !hasFldCharType(previousNode, FLD_BEGIN) && WmlTags.R.equals(currentE.getNodeName())) {
                currentE = previousNode;
                previousNode = previousNode.getPreviousSibling();
            }
            if (previousNode == null) { continue; }
            //currentE should now point to a node that marks the beginning of the alternate Ruby FLD
            final List<Node> lNode = new ArrayList<Node>();
            //We may want to hold the previous node
            while (currentE != null && !hasFldCharType(currentE, FLD_END)) {
                oStringBuffer.append(getInstrText(currentE));
                lNode.add(currentE);
                currentE = currentE.getNextSibling();
            }
            if (currentE == null) { continue; }
            lNode.add(currentE);
            //Now the string buffer should have a pattern that matches ALT_RUBY_PATTERN
            LOGGER.info("Final string obtained : " + oStringBuffer);
            if (!ALT_RUBY_PATTERN.matcher(oStringBuffer.toString().toLowerCase()).find()) { 
                LOGGER.warn("Representation : " + oStringBuffer + " didn't match the alternate Ruby representation.. Might need to dig into this construct..");
                continue;
            }
            final String sInString = oStringBuffer.toString();
            //Split the string into (base char), ruby Text chunks
            int iClosingBracket1 = sInString.lastIndexOf(")");
            int iClosingBracket2 = sInString.substring(0, iClosingBracket1-1).lastIndexOf(")");
            int iOpeningBracket = sInString.lastIndexOf("(");
            int iComma = sInString.lastIndexOf(",");
            
            // A semicolon is accepted as the separator when no comma is present.
            if (iComma < 0) {
                iComma = sInString.lastIndexOf(";"); 
            }
                
            // Requires the order opening bracket < inner close < separator < last close; anything
            // else is skipped and its nodes stay in place.
            if (iClosingBracket1 < 0 || iComma < 0 || iOpeningBracket < 0 || iClosingBracket2 < 0
                    || iClosingBracket1 <= iComma || iClosingBracket2 <= iOpeningBracket || iClosingBracket2 >= iComma) {
                LOGGER.info("Didn't match the rt/ruby characters pattern of (kanji),ruby)\n");
                continue;
            }
            final String rubyText = sInString.substring(iComma+1, iClosingBracket1);
            final String primaryText = sInString.substring(iOpeningBracket+1, iClosingBracket2);
            LOGGER.info("Ruby:" + rubyText);
            LOGGER.info("Kanji:" + primaryText);
            // The begin run is kept so its fldChar can host the placeholder.
            altRubyPaintNodes.add(previousNode);
            markup.add("<ruby>" + Entities.escape(rubyText) + "<rt>" + Entities.escape(primaryText) + "</rt></ruby>");
            removals.addAll(lNode);
        }
        
        // Remove all the nodes for alt ruby
        for (Node removedNode : removals) {
            // Removal goes through the node's own parent since collected runs may sit under
            // different paragraphs.
            if (Objects.isNull(removedNode.getParentNode().removeChild(removedNode))) {
                LOGGER.info("Something wrong while removing the anternateRuby character repreesnetations!");
            }
        }
        
        //Now go back to each previousNode and replace its field char with a placeholder text element
        for (int i =0; i < altRubyPaintNodes.size(); i++) {
            final Node lastNode = altRubyPaintNodes.get(i);
            final String replaceText = markup.get(i);
            final NodeList list = lastNode.getChildNodes();
            //Search thru the child nodes of previous node until u find a fldcharnode and replace that fldcharText with the modified nodes
            Node fldCharNode;
            for (int j = 0; j < list.getLength(); j++) {
                final Node k1 = list.item(j);
                // Only the first fldChar of the begin run is replaced; a begin run without one
                // gets no placeholder.
                if (WmlTags.FLD_CHAR.equals(k1.getNodeName())) {
                    fldCharNode = k1;
                    final Element child = document.createElement(WmlTags.WT);
                    //Similar to the Vertical converter, use a place holder for ruby text
                    final String rubyTag = UUID.randomUUID().toString();
                    placeholders.put(rubyTag, replaceText);
                    child.setNodeValue(rubyTag);
                    child.setTextContent(rubyTag);
                    lastNode.insertBefore(child, fldCharNode);
                    lastNode.removeChild(fldCharNode);
                    break;
                }
            }
        }
        // Merges the adjacent text nodes left by the insertions and removals.
        document.normalize();
        
    }

    @Override
    public void prepareDocument(org.jsoup.nodes.Document htmlDocument,
            boolean vertical) {
        // Placeholders are only looked for inside span elements; one that lands elsewhere is left
        // as is.
        if (!placeholders.isEmpty()) {
            LOGGER.info("Replacing placeholder placed for Ruby now using alternate ruby placeholders ... Replacing the following # of constructs: " + placeholders.size());
            final Elements spans = htmlDocument.getElementsByTag(HtmlTags.SPAN);
            if (spans != null) {
                final int length = spans.size();
                for (int i = 0; i < length; i++) {
                    String html = spans.get(i).html();
                    boolean changed = false;
                    for (Entry<String, String> entry: placeholders.entrySet()) {
                        if (html.contains(entry.getKey())) {
                            changed = true;
                            html = html.replace(entry.getKey(), entry.getValue());
                        }
                    }
                    if (changed) {
                        spans.get(i).html(html);
                    }
                }
            }
        }
    }
    
    private String getInstrText(final Node currentE) {
        final NodeList children = currentE.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node node = children.item(i);
            if (WmlTags.INSTR_TEXT.equals(node.getNodeName())) {
                return node.getTextContent();
            }
        }
        return "";
    }
    
    private boolean hasFldCharType(final Node node, final String fldCharTypeVal) {
        final NodeList oChildren = node.getChildNodes();
        for (int i =0; i < oChildren.getLength(); i++) {
            Node curNode = oChildren.item(i);
            if (WmlTags.FLD_CHAR.equals(curNode.getNodeName())) {
                final Node val = curNode.getAttributes().getNamedItem(WmlTags.FLD_CHAR_TYPE);
                if (Objects.nonNull(val) && fldCharTypeVal.equals(val.getNodeValue())) {
                    return true;
                }
            }
        }
        return false;
    }
    
}
