/*
 * Receives parsed HTML tags through push and edits their colour styling in place. The text of a
 * style element, and the style attribute of any other tag, go through a CssFixer set only to fix
 * font colour. When enabled, dark colour attributes are also dropped from font tags. Tags whose
 * amznid attribute is listed in one of three id sets get a forced colour declaration appended.
 * Every edit sets the flag that isEmpty returns, so a caller can tell after pushing all tags
 * whether anything changed.
 */
package com.amazon.css.encoding;

import java.util.EnumSet;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.htmlparser.Tag;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.util.NodeList;

import com.amazon.css.exception.CssException;
import com.amazon.sink.ItemSink;
import com.amazon.css.CssColor;

public class ColorFixer implements ItemSink {
  private static final String STYLE_ATTR = "style";
  private static final Logger LOG = LogManager.getLogger(ColorFixer.class);
  private boolean converted = false;
  private Set<String> blackIds;
  private Set<String> whiteIds;
  private Set<String> inheritIds;
  private CssFixer fontRule;
  private boolean processHtmlColorTag;

  /**
   * The three id sets are held by reference and read on each push; the boolean also switches the
   * CssFixer's verbose mode.
   */
  public ColorFixer(boolean processHtmlColorTag, Set<String> blackIds,Set<String> whiteIds, Set<String> inheritIds) {
    this.fontRule = new DefaultCssFixer(EnumSet
        .of(FontFixer.FontFixup.FIX_FONT_COLOR));
    this.fontRule.setVerbose(processHtmlColorTag);
    this.processHtmlColorTag = processHtmlColorTag;
    this.blackIds=blackIds;
    this.whiteIds=whiteIds;
    this.inheritIds=inheritIds;
  }

  private void fixFontColor(Tag fontTag) {
    final String color = fontTag.getAttribute("color");
    if (null == color) {
      return;
    }
    // Parses with a comma separator; only a colour that CssColor.isDark accepts loses the
    // attribute, and any other colour is left unchanged.
    CssColor colorObj = CssColor.parse(color, ",");
    if (CssColor.isDark(colorObj)) {
      fontTag.removeAttribute("color");
      this.converted = true;
    }
  }

  @Override
  public void push(final Object o) throws CssException {

    if (!(o instanceof Tag)) {
      LOG.error("Unknown tag type");
      throw new NotImplementedException("Unknown tag type");
    }

    Tag tag = (Tag) o;
    if (processHtmlColorTag && "font".equalsIgnoreCase(tag.getTagName())) {
      fixFontColor(tag);
    }

    if (STYLE_ATTR.equalsIgnoreCase(tag.getTagName())) {
      fixStyleBlock(tag);
    } else {
      fixStyleAttr(tag);
    }

    // The id checks run after the CSS fix, and each one appends, so a tag in several sets gets
    // every matching declaration; for example, style "margin:0" with the tag in blackIds becomes
    // "margin:0;color:black;", and a missing style yields ";color:black;".
    if (blackIds.contains(tag.getAttribute("amznid"))) {
      String styleVal = tag.getAttribute(STYLE_ATTR);
      if (StringUtils.isEmpty(styleVal)) {
        styleVal = "";
      }
      tag.setAttribute(STYLE_ATTR, styleVal + ";color:black;");
      converted = true;
    }
    
    if (whiteIds.contains(tag.getAttribute("amznid"))){
      String styleVal = tag.getAttribute(STYLE_ATTR);
      if (StringUtils.isEmpty(styleVal)) {
        styleVal = "";
      }
      tag.setAttribute(STYLE_ATTR, styleVal + ";background-color:white;");
      converted = true;
    }
    // Appended after the white rule, so for a tag listed in both sets the later
    // background-color:inherit comes last.
    if (inheritIds.contains(tag.getAttribute("amznid"))){
      String styleVal = tag.getAttribute(STYLE_ATTR);
      if (StringUtils.isEmpty(styleVal)) {
        styleVal = "";
      }
      tag.setAttribute(STYLE_ATTR, styleVal + ";background-color:inherit;");
      converted = true;
    }
  }

  @Override
  public void remove(Object o) throws CssException {

  }

  private void fixStyleBlock(Tag tag) {
    NodeList main = tag.getChildren();
    if (null == main) {
      return;
    }
    String text = main.asString();
    String result = fontRule.fixCss(text);
    if(result != null){
      // The comparison ignores case, so a result that differs only in letter case is not written
      // back and does not set the flag.
      if((!result.equalsIgnoreCase(text))){
        NodeList textNode = new NodeList();
        TextNode data = new TextNode(result);
        textNode.add(data);
        // The fixed CSS is added as a new text child; whether it replaces the old one depends on
        // Tag.setChildren.
        tag.setChildren(textNode);
        this.converted = true;
      }
    }        
  }

  private void fixStyleAttr(Tag tag) {
    String data = tag.getAttribute(STYLE_ATTR);
    String result = fontRule.fixCss(data);
    if(result != null){
      if((!result.equalsIgnoreCase(data))){
        tag.setAttribute(STYLE_ATTR,result);
        this.converted = true;
    }
   }
  }

  @Override
  public boolean isEmpty() {
    return this.converted;
  }
}
