/*
 * Walks an HTML document tree as a jsoup node visitor and hands every piece of work to a shared
 * SerializerContext, which gathers styles, statistics and findings. When a node is entered, text
 * nodes are checked and recorded, and the data of a style element directly under head or body is
 * passed on as inline CSS. Elements get their linked CSS files loaded, their inline style applied,
 * hidden content emptied, their attributes checked and, in strict mode, their flags set. On exit
 * each element's styles are closed, and when the depth-0 node finishes, the context matches
 * selectors over the whole tree, strips style attributes, dumps its font map and clears pending
 * state.
 */
package com.amazon.kindle.css;

import java.io.File;
import java.util.EnumSet;

import com.amazon.analysis.css.SerializerContext;
import com.amazon.css.CssParserSupport;
import com.amazon.css.PathUtil;
import com.amazon.css.Severity;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.DocumentType;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.nodes.XmlDeclaration;
import org.jsoup.select.NodeVisitor;

/**
 * This class visits the html document tree and validates its nodes
 */
public class ContainerSerializer implements NodeVisitor {
  private Logger    log;
  /**
   * Shared with the caller; every check, style and finding of this visitor goes through it.
   */
  private SerializerContext cache;
  /**
   * When true, an element is flagged if its remaining severities hold anything besides
   * DISTRACTING.
   */
  private boolean strict;
  /**
   * debug flag to print html structure
   */
  public final static boolean DEBUG = false;

  public ContainerSerializer( SerializerContext ctx, Logger log, boolean strict ) {
    this.log = log;
    this.cache = ctx;
    this.strict = strict;
  }



  /**
   * The traversal calls this before a node's children, so a parent's linked and inline CSS are
   * applied before its descendants are visited.
   */
  public void head( Node node, int d ) {
    visitNode( node, d );
  }


  private void visitNode( Node node, int d  ) {
    if( DEBUG )
      printNode( node, d );

    // Document types, documents, comments and XML declarations match their branches and do
    // nothing.
    if( node instanceof TextNode ) {
      cache.getStatsTracker().checkTextNode( (TextNode) node );
      cache.recordTextNode((TextNode) node);
    } else if( node instanceof DocumentType ) {
    } else if( node instanceof Document ) {
    } else if( node instanceof Comment ) {
    } else if( node instanceof XmlDeclaration ) {
    } else if( node instanceof DataNode ) {
      visitData((DataNode) node, d );
    } else if( node instanceof Element ) {
      visitElement((Element) node, d);
    }

  }

  /**
   * The traversal calls this after a node's children; depth 0 is the root finishing, so the
   * whole-tree work below runs once per traversal.
   */
  public void tail(Node node, int depth) {
    // Closes the styles of each element on exit, pairing with the per-element work that
    // visitElement does on entry.
    if( node instanceof Element )
      cache.endElementStyles((Element) node);
    // the final node
    if( 0 == depth) {
      if( node instanceof Element ) {
        Element el = (Element) node;
        // Selector matching waits until the root is done, so CSS from every link and style element
        // has been collected first; style attributes are stripped only after matching.
        cache.flagSelectorMatches(el, strict);
        cache.stripStyleAttributes(el);
      }

      if( DEBUG ) {
        printNode(node, depth);
        printEndTag(node, depth);
      }


      // the top-level node, add it here

      cache.dumpFontMap();
      // Clears the context's pending state at the end of the traversal.
      cache.clearPending();
    }
  }



  private void printEndTag( Node node, int d ) {
    if( node instanceof Document ) {
    } else if( node instanceof DataNode || node instanceof Element )
      System.out.println("</" + node.nodeName() + ">");
  }

  /**
   * Debug output only; a blank text node prints as the marker !_! so that whitespace nodes stay
   * visible.
   */
  private void printNode(Node node, int d) {
    if (node instanceof TextNode) {
      TextNode textNode = (TextNode) node;
      String text = textNode.text();
      if( StringUtils.isBlank(text) ) {
        System.out.print("!_!");
      } else
        System.out.print( text );
    } else if (node instanceof Document) {
      Document document = (Document) node;
      System.out.println( document.nodeName() );
    } else if (node instanceof Comment) {
      Comment comment = (Comment) node;
      System.out.println( comment.nodeName() );
    } else if( node instanceof XmlDeclaration ) {
      XmlDeclaration xml = (XmlDeclaration) node;
      System.out.println(xml.getWholeDeclaration());
    } else if( node instanceof DataNode) {
      DataNode dataNode = (DataNode) node;
      System.out.println("<" + dataNode.nodeName() + ">");
      System.out.println(dataNode.getWholeData());
    } else if( node instanceof Element ) {
      Element element = (Element)node;
      System.out.println("<"+element.nodeName()+">");
    }
  }

  private void visitData( DataNode dataNode, int d ) {

     // The warning is logged for every data node, script content included, before the checks below
     // decide whether it is used.
     String data = dataNode.getWholeData().trim();
    log.warn("Found style/script in the head of html:"+data);
     if( !(dataNode.parent() instanceof Element) )
     // that is weird, the parent node for the Data node should be an element.
     return;
     Element el = (Element) dataNode.parent();
     // Only a style element whose parent is head or body is processed; script data and styles
     // nested elsewhere stop after the warning.
     if( el.tagName().toLowerCase().equals("style") && (el.parent().tagName().toLowerCase().equals("head")|| el.parent().tagName().toLowerCase().equals("body")) ) {

     // check the root
     Element root = el.parents().last();
     // The media attribute reads as an empty string when absent; a rejected media skips the CSS
     // entirely.
     if( !cache.acceptsRule("style", el.attr("media")) )
     return;

     // CSS is processed against the topmost ancestor found above, so the rules apply to the whole
     // tree.
     cache.processInlineCss(root, data);
     }


  }


  private void visitElement( Element element, int d  ) {
    String tag = element.nodeName().toLowerCase();


    // if we meet a link to the css
    if (tag.equals("link")) {
      cache.getStatsTracker().checkLinkRel(element);
      String filePathStr = element.attr("href");


      // process the css file
      if (element.attr("type").toLowerCase().contains("css")) {

        // The href is resolved against the folder of the document's base URI: a base of
        // /book/OEBPS/ch1.html with href ../css/a.css gives /book/OEBPS/../css/a.css, which is
        // then passed through normalizePath.
        filePathStr = new File(new File(element.baseUri()).getParent(), filePathStr).getAbsolutePath();
        filePathStr = PathUtil.normalizePath( filePathStr );
        File file = new File(filePathStr);
         Element root = element.parents().last();

        // Returning here also skips the inline style and every check below for this link element.
        if( !cache.acceptsRule("link", element.attr("media")) )
          return;

        // add file to the cache
        cache.processCssFile(root, file);

        log.debug("process css file done");

      }


    }


    String style = element.attr("style");
    // A missing style attribute arrives as an empty string; the returned severity set collects
    // every result that follows.
    EnumSet set = cache.applyInlineStyle(element, style);


    // A hidden element is recorded as a finding and, unless hidden elements are kept, has its
    // children removed; it then returns before the attribute checks and metadata report.
    if( CssParserSupport.isHidden(element, "cssnewstyle") ){
      log.info("Found the element that will not be displayed : "+element.tagName());
      cache.addFinding(element.tagName(), "css_display", "none", Severity.INFORMATIVE);

      if( !cache.getStatsTracker().keepsHiddenElements() && !SerializerContext.KEEP_HIDDEN ) {
        element.empty();
        return;
      }
    }

    Attributes atts = element.attributes();

    EnumSet tagSet = cache.checkElementAttributes(tag, atts);
    EnumSet dless = cache.getStatsTracker().checkElement(element);

    // Severities from the inline style, the attribute check and the stats tracker are merged into
    // one set.
    set.addAll(tagSet);
    set.addAll(dless);


    // remove the allowable set
    set.removeAll(SerializerContext.skippedLevels);

    // some rules must be obey in strict compatiable mode
    if (strict) {
     // DISTRACTING alone does not flag: {DISTRACTING} becomes empty and the element is left alone,
     // while {DISTRACTING, CRITICAL} keeps CRITICAL and the element is flagged.
     if( set.size() > 0 ) {
       set.remove(Severity.DISTRACTING);
       if (!set.isEmpty())
         CssParserSupport.flagElement(element);
     }

    }

    // record the errors
    cache.reportElementMetadata(element);

  }



  /**
   * Returns GOOD for any tag other than img; an img with an empty src is CRITICAL, with the
   * finding no src/href when href and xlink:href are empty too, and no source otherwise.
   */
  public Severity validateImage(Element img) {

    Severity stat = Severity.GOOD;
    String tag = img.tagName();
    if( !tag.equals("img") )
      return stat;

    // check if src is included
    if( img.attr("src").isEmpty() ){
     // still can have a link
      if( img.attr("href").isEmpty() && img.attr("xlink:href").isEmpty() ) {
        log.warn(String.format("Found %s tag %s without src/href", Severity.CRITICAL, img));
        cache.addFinding(tag, "no src/href", Severity.CRITICAL);
        stat = Severity.CRITICAL;
      }  else     {
        log.warn(String.format("Found %s tag %s without source", Severity.CRITICAL, img));
        cache.addFinding(tag, "no source", Severity.CRITICAL);
        stat = Severity.CRITICAL;
      }
    }

    return stat;
  }

}
