package com.amazon.css.encoding;

import java.util.EnumSet;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.e.h_2;
import org.e.f.d_2;
import org.e.k.i;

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

  public ColorFixer(boolean processHtmlColorTag, Set<String> blackIds,Set<String> whiteIds, Set<String> inheritIds) {
    this.fontRule = new DefaultCssFixer(EnumSet
        .of(FontFixer.FontFixup.FIX_FONT_COLOR));
    this.fontRule.setVerbose(processHtmlColorTag);
    this.processHtmlColorTag = processHtmlColorTag;
    this.blackIds=blackIds;
    this.whiteIds=whiteIds;
    this.inheritIds=inheritIds;
  }

  private void fixFontColor(h_2 fontTag) {
    final String color = fontTag.b("color");
    if (null == color) {
      return;
    }
    // A font tag with a dark color has its color attribute removed so the reader's own text color
    // applies.
    CssColor colorObj = CssColor.parse(color, ",");
    if (CssColor.isDark(colorObj)) {
      fontTag.c("color");
      this.converted = true;
    }
  }

  @Override
  public void push(final Object o) throws CssException {

    if (!(o instanceof h_2)) {
      LOG.error("Unknown tag type");
      throw new NotImplementedException("Unknown tag type");
    }

    h_2 tag = (h_2) o;
    if (processHtmlColorTag && "font".equalsIgnoreCase(tag.o())) {
      fixFontColor(tag);
    }

    // A style element has its CSS text rewritten; every other tag has its style attribute
    // rewritten instead.
    if (STYLE_ATTR.equalsIgnoreCase(tag.o())) {
      fixStyleBlock(tag);
    } else {
      fixStyleAttr(tag);
    }

    // Each id set appends a declaration after the existing style, so it wins over earlier
    // declarations in the same attribute. A tag can be in more than one set and receive all of
    // them.
    if (blackIds.contains(tag.b("amznid"))) {
      String styleVal = tag.b(STYLE_ATTR);
      if (StringUtils.isEmpty(styleVal)) {
        styleVal = "";
      }
      tag.a(STYLE_ATTR, styleVal + ";color:black;");
      converted = true;
    }
    
    if (whiteIds.contains(tag.b("amznid"))){
      String styleVal = tag.b(STYLE_ATTR);
      if (StringUtils.isEmpty(styleVal)) {
        styleVal = "";
      }
      tag.a(STYLE_ATTR, styleVal + ";background-color:white;");
      converted = true;
    }
    if (inheritIds.contains(tag.b("amznid"))){
      String styleVal = tag.b(STYLE_ATTR);
      if (StringUtils.isEmpty(styleVal)) {
        styleVal = "";
      }
      tag.a(STYLE_ATTR, styleVal + ";background-color:inherit;");
      converted = true;
    }
  }

  @Override
  public void remove(Object o) throws CssException {

  }

  private void fixStyleBlock(h_2 tag) {
    i main = tag.g();
    if (null == main) {
      return;
    }
    String text = main.e();
    String result = fontRule.fixCss(text);
    if(result != null){
      if((!result.equalsIgnoreCase(text))){
        i textNode = new i();
        d_2 data = new d_2(result);
        textNode.a(data);
        // The fixed CSS is added as a new text child; whether it replaces the old one depends on
        // h_2.a.
        tag.a(textNode);
        this.converted = true;
      }
    }        
  }

  private void fixStyleAttr(h_2 tag) {
    String data = tag.b(STYLE_ATTR);
    String result = fontRule.fixCss(data);
    if(result != null){
      if((!result.equalsIgnoreCase(data))){
        tag.a(STYLE_ATTR,result);
        this.converted = true;
    }
   }
  }

  @Override
  public boolean isEmpty() {
    // Returns true once anything was changed, despite the name.
    return this.converted;
  }
}
