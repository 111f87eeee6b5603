/*
 * Forces a chosen font-family list onto HTML tags while leaving families from an allowed set
 * alone. push removes disallowed face attributes from font tags and runs style element text
 * through a CssFixer set to fix font families, with the allowed set as exclusions. It fixes style
 * attributes only from startTag onward. remove writes the chosen families explicitly into a tag's
 * style attribute. Both paths set the flag that isEmpty returns.
 */
package com.amazon.css.encoding;

import java.util.ArrayList;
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
import com.amazon.css.FontUsageCollector;

/**
 * FontFamilyFixer normalizes font families.
 */
public class FontFamilyFixer implements ItemSink {
  private static final String STYLE_ATTR = "style";
  private static final Logger LOG = LogManager.getLogger(FontFamilyFixer.class);
  private ArrayList<String> families;
  private boolean converted;
  /**
   * Becomes true when startTag itself is pushed and is never reset, so the style attribute of
   * every later tag is fixed too.
   */
  private boolean inTarget;
  private CssFixer fontRule;
  private Tag startTag;
  private Set<ArrayList<String>> allowedFamilies;

  /**
   * 
   * @param families
   *          fontFamilyList
   * @param allowedFamilies
   *          font families that are left untouched
   * @param startTag
   *          tag from which style attributes are fixed
   * @throws CssException
   */
  public FontFamilyFixer(ArrayList<String> families,
      Set<ArrayList<String>> allowedFamilies, Tag startTag)
      throws CssException {
    this.families = families;
    this.converted = false;
    this.fontRule = new DefaultCssFixer(EnumSet
        .of(FontFixer.FontFixup.FIX_FONT_FAMILY));
    this.fontRule.setExclusions(allowedFamilies);
    this.startTag = startTag;
    this.inTarget = false;
    this.allowedFamilies = allowedFamilies;
  }

  /**
   * push.
   * 
   * @param o
   *          an item to be pushed
   * @throws CssException
   */
  @Override
  public void push(Object o) throws CssException {
    if (!(o instanceof Tag)) {
      LOG.error("Unknown tag type");
      throw new NotImplementedException("Unknown tag type");
    }
    // A null family list makes push do nothing, though the tag type is still checked first.
    if (families == null) {
      return;
    }

    Tag tag = (Tag) o;

    if ("font".equalsIgnoreCase(tag.getTagName())) {
      fixFontFace(tag);
    }

    // Style elements are fixed whether or not startTag has been seen yet.
    if (STYLE_ATTR.equalsIgnoreCase(tag.getTagName())) {
      fixFontStyle(tag);
    } else {
      // This is an identity comparison, so only the very same Tag object starts the target region,
      // not a tag that merely looks equal.
      if (startTag == tag) {
        inTarget = true;
      }
      if (inTarget) {
        fixFontStyleAttr(tag);
      }
    }
  }

  private void fixFontFace(Tag tag) {
    final String data = tag.getAttribute("face");
    if (null == data) {
      return;
    }

    ArrayList<String> other = FontUsageCollector.splitFamilies(data);
    boolean allowed = false;
    // The face is kept if its split family list matches any allowed list; with an empty allowed
    // set, every face is removed.
    for (ArrayList<String> left : allowedFamilies) {
      if (FontUsageCollector.sameFamilies(left, other)) {
        allowed = true;
      }
    }
    if (!allowed) {
      tag.removeAttribute("face");
      this.converted = true;
    }
  }

  private void fixFontStyle(Tag tag) {
    NodeList main = tag.getChildren();
    if (null == main) {
      return;
    }
    String text = main.asString();
    String result = fontRule.fixCss(text);
    if (result != null) {
      if ((!result.equalsIgnoreCase(text))) {
        NodeList textNode = new NodeList();
        TextNode data = new TextNode(result);
        textNode.add(data);
        tag.setChildren(textNode);
        this.converted = true;
      }
    }
  }

  private void fixFontStyleAttr(Tag tag) {
    final String styles = tag.getAttribute(STYLE_ATTR);
    String result = fontRule.fixCss(styles);
    if (result != null) {
      if ((!result.equalsIgnoreCase(styles))) {
        tag.setAttribute(STYLE_ATTR, result);
        this.converted = true;
      }
    }
  }

  @Override
  public void remove(Object o) throws CssException {
    if (!(o instanceof Tag)) {
      LOG.error("Unknown tag type");
      throw new NotImplementedException("Unknown tag type");
    }

    // Both a null and an empty family list leave the tag untouched, since there would be no
    // families to append.
    if (null == families) {
      return;
    } else if (families.isEmpty()) {
      return;
    }

    Tag tag = (Tag) o;
    String opening = "";
    String styles = tag.getAttribute(STYLE_ATTR);
    // With no existing style, the result is just the family declaration. Otherwise the fixed
    // styles get a separating semicolon if they need one, and the declaration is appended last;
    // for example, if fixCss leaves "color:red" as it is, the result is
    // "color:red;font-family:<joined list>;".
    if (StringUtils.isBlank(styles)) {
      opening = "font-family:"
          + FontUsageCollector.joinFamilies(families, false) + ";";
    } else {
      opening = fontRule.fixCss(styles);
      if (!opening.endsWith(";") && !StringUtils.isBlank(opening)) {
        opening += ";";
      }

      opening += "font-family:"
          + FontUsageCollector.joinFamilies(families, false) + ";";
    }
    // This comparison is exact and case-sensitive, unlike the push path, so any textual difference
    // is written back.
    if (!opening.equals(styles)) {
      tag.setAttribute(STYLE_ATTR, opening);
      this.converted = true;
    }
  }

  @Override
  public boolean isEmpty() {
    return this.converted;
  }
}
