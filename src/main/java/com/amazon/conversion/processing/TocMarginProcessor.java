/*
 * Builds an NCX navigation map from one depth-first walk of a jsoup tree. The walk gathers two
 * kinds of entries. The first kind is #_Toc links, levelled by the margin found in the style of
 * their enclosing p. The second kind is named anchors followed by a sibling whose epub:type
 * Semantics treats as an NCX type, levelled by Semantics.getLevel. Anchor entries win when any
 * exist. Their distinct level keys are sorted numerically and numbered from 1, and entries are
 * added to the NcxWriter in list order as long as their targets keep document order. getTocContent
 * and isTocGenerated report that result after process.
 */
package com.amazon.conversion.processing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.amazon.conversion.common.ConversionConstants;
import com.amazon.docx.postprocess.EpubHtmlProcessor;
import com.amazon.dom.traversal.NodeTraversor2;
import com.amazon.ncx.NcxBuilder;
import com.amazon.ncx.NcxWriter;
import com.amazon.template.convert.Semantics;
import com.amazon.util.inline.Metric.MetricType;
import com.amazon.util.inline.MetricsWriter;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

/**
 * This processor process a document, constructs a NCX from the anchor points
 * 
 */
public class TocMarginProcessor implements DocumentProcessor {
  
  private static final Logger LOG = LogManager.getLogger(TocMarginProcessor.class);
  /**
   * The patterns are tried in array order and the first match wins. It captures the fourth of four
   * pt values, the second of three, the second of two, the only one of one, and margin-left last.
   * The four-value pattern must come first, because the three-value one would also match the start
   * of "margin:0pt 0pt 0pt 36pt" and capture 0 instead of 36.
   */
  private static final Pattern MARGIN_THREE_VALUES_PATTERN = Pattern
      .compile("margin:-?[0-9]*\\.?[0-9]*pt -?[0-9]*\\.?[0-9]*pt -?[0-9]*\\.?[0-9]*pt (-?[0-9]*\\.?[0-9]*)pt");
  private static final Pattern MARGIN_MIDDLE_PATTERN = Pattern
      .compile("margin:-?[0-9]*\\.?[0-9]*pt (-?[0-9]*\\.?[0-9]*)pt -?[0-9]*\\.?[0-9]*pt");
  private static final Pattern MARGIN_TWO_VALUES_PATTERN = Pattern
      .compile("margin:-?[0-9]*\\.?[0-9]*pt (-?[0-9]*\\.?[0-9]*)pt");
  private static final Pattern MARGIN_SINGLE_PATTERN = Pattern
      .compile("margin:(-?[0-9]*\\.?[0-9]*)pt");
  private static final Pattern MARGIN_LEFT_PATTERN = Pattern
      .compile("margin-left:(-?[0-9]*\\.?[0-9]*)pt");
  private static final Pattern MARGIN_PATTERNS[] = { MARGIN_THREE_VALUES_PATTERN,
      MARGIN_MIDDLE_PATTERN, MARGIN_TWO_VALUES_PATTERN, MARGIN_SINGLE_PATTERN, MARGIN_LEFT_PATTERN, };

  /**
   * Points accumulate here during process and nothing in this class clears them, so they remain
   * even when tocGenerated ends up false.
   */
  private final NcxBuilder tocWriter = new NcxWriter();

  private final String documentName;
  
  /**
   * The first #_Toc link seen. It is set once per instance and used after the walk to place the
   * toc anchor.
   */
  private Node firstTocAnchor = null; 

  private boolean tocGenerated = false;
  
  public TocMarginProcessor(String documentName) {
    this.documentName = documentName;
  }

  @Override
  public void process(Node root, final MetricsWriter metrics) {
    // margins and ncxIds hold the distinct level keys of the two entry kinds. anchorIndexes maps
    // each a name to its position among named anchors in document order; a later duplicate name
    // overwrites the earlier index.
    final Set<String> margins = new HashSet<String>();
    final Set<String> ncxIds = new HashSet<String>();
    final Set<String> epubTypesUsed = new HashSet<String>();
    final List<TocEntry> tocEntries = new ArrayList<TocEntry>();
    final List<TocEntry> ncxEntries = new ArrayList<TocEntry>();
    final Map<String, Integer> anchorIndexes = new HashMap<String, Integer>();
    NodeTraversor2 traversor = new NodeTraversor2(new NodeVisitor() {
      private int index = 0;

      @Override
      public void head(Node node, int depth) {
        if (node.nodeName().equals(ConversionConstants.TAG_A) && node.hasAttr(ConversionConstants.ATTR_HREF)
            && node.attr(ConversionConstants.ATTR_HREF).startsWith("#_Toc")) {
          if (firstTocAnchor == null)
            firstTocAnchor = node;
          String href = node.attr(ConversionConstants.ATTR_HREF);
          Node parent = node.parent();
          // Climbs to the nearest enclosing p, whose style supplies this entry's level key; a p
          // with no margin declaration gets key 0.
          while (parent != null && !parent.nodeName().equals(ConversionConstants.TAG_P))
            parent = parent.parent();
          if (parent != null) {
            String margin = findMarginValue(parent.attr(ConversionConstants.ATTR_STYLE));
            if (margin == null)
              margin = "0";
            margins.add(margin);
            tocEntries.add(new TocEntry(extractText(parent), margin, href));
          } else {
            metrics.addMetric(ConversionConstants.METRIC_P_TAG_NOT_FOUND_FOR_A_TAG, null, 1,
                null, MetricType.COUNT_METRIC);
            LOG.warn("No P Tag could be found for the current A tag for the document : "
                + documentName + ", for the noderef : " + node.attr(ConversionConstants.ATTR_HREF));
          }
        }
        if (node.nodeName().equals(ConversionConstants.TAG_A) && node.hasAttr(ConversionConstants.ATTR_NAME)) {
          String href = node.attr(ConversionConstants.ATTR_NAME);
          // Every named anchor is indexed, even one that yields no NCX entry, so the indexes
          // follow document order for the ordering check after the walk.
          anchorIndexes.put(href, index);
          index++;

          Node nextNode = node.nextSibling();
          Node previousNode = node.previousSibling();

          // skip forward until a sibling with an epub:type attribute
          while (nextNode != null && !nextNode.hasAttr(ConversionConstants.ATTR_EPUB_TYPE)) {
            nextNode = nextNode.nextSibling();
          }

          if (nextNode == null) {
            return;
          }

          // skip backward over blank text nodes
          while (previousNode != null && previousNode instanceof TextNode
              && ((TextNode) previousNode).isBlank()) {
            previousNode = previousNode.previousSibling();
          }

          // Only the nearest non-blank preceding sibling counts. If it has no epub:type there is
          // no previous type, and a new entry is always started.
          String previousType = previousNode != null && previousNode.hasAttr(ConversionConstants.ATTR_EPUB_TYPE) ? previousNode.attr(ConversionConstants.ATTR_EPUB_TYPE) : null;

          String epubType = nextNode.attr(ConversionConstants.ATTR_EPUB_TYPE);
          if (Semantics.isNcxType(epubType)) {
            String semantics = Semantics.findSemanticByEpubType(epubType);
            epubTypesUsed.add(semantics);
            String ncxText = Semantics.getNcxText(semantics);
            // Semantics may supply fixed text for this type; otherwise the heading's own text is
            // used. The all-caps rule applies to either.
            boolean hasDefaultText = false;
            String text = extractText(nextNode);
            if (ncxText == null) {
              ncxText = text;
            } else {
              hasDefaultText = true;
            }
            if (Semantics.isAllCapsType(epubType)) {
              ncxText = ncxText.toUpperCase();
            }
            // A heading with blank text yields no entry even when default text exists, although
            // its semantic has already been added to epubTypesUsed.
            if (StringUtils.isBlank(text))
              return;

            String id = "#" + node.attr(ConversionConstants.ATTR_NAME);
            String ncxId = "" + Semantics.getLevel(semantics, epubTypesUsed);
            // An entry with the same epub:type as the previous sibling is merged into the last
            // entry, but only when there is no default text (otherwise it is only logged) and an
            // entry exists to merge into.
            if (previousType == null || !previousType.equalsIgnoreCase(epubType)
                || (!hasDefaultText && ncxEntries.isEmpty())) {
              ncxIds.add(ncxId);
              ncxEntries.add(new TocEntry(ncxText, ncxId, id));
            } else {
              if (hasDefaultText) {
                LOG.info("Consecutive NCX with same epubtype " + epubType
                    + " and no default ncx text defined");
              } else {
                // Dropping the name stops this anchor from being a separate target. Its text
                // continues the last entry, so "Chapter" followed by "One" becomes "Chapter One".
                node.removeAttr(ConversionConstants.ATTR_NAME);
                // An earlier entry exists here; the text is appended to it.
                TocEntry lastEntry = ncxEntries.get(ncxEntries.size() - 1);
                lastEntry.setText(lastEntry.getText().concat(" ").concat(ncxText));
              }
            }
          }
        }
      }

      @Override
      public void tail(Node node, int depth) {

      }
    });
    traversor.traverse(root);
    if (tocEntries.size() == 0 && ncxEntries.size() == 0)
      return;
    // Anchor entries take priority: when any are present, the link entries and their margins are
    // ignored.
    List<TocEntry> entries = ncxEntries.size() > 0 ? ncxEntries : tocEntries;
    String marginsSorted[] = ncxEntries.size() > 0 ? ncxIds.toArray(new String[0]) : margins
        .toArray(new String[0]);
    // The toc anchor is inserted only when the NCX comes from #_Toc links, directly before the
    // first of them.
    if (firstTocAnchor != null && ncxEntries.size() == 0) {
      firstTocAnchor.before("<a " + ConversionConstants.ATTR_NAME + "='" + ConversionConstants.VALUE_TOC + "'></a>");
    }
    // Keys are compared as numbers, not strings, so margins 9, 18 and 36 get levels 1, 2 and 3,
    // whereas string order would put 18 first. A key that is not a number makes parseDouble throw
    // NumberFormatException.
    Arrays.sort(marginsSorted, new Comparator() {
      public int compareNumeric(String s1, String s2) {
        double n1 = Double.parseDouble(s1);
        double n2 = Double.parseDouble(s2);

        if (n1 < n2) {
          return -1;
        }
        if (n1 > n2) {
          return 1;
        }
        return 0;
      }

      @Override
      public int compare(Object o1, Object o2) {
        return compareNumeric((String) o1, (String) o2);
      }
    });
    Map<String, Integer> orderMapping = new HashMap<String, Integer>();
    for (int i = 0; i < marginsSorted.length; i++) {
      orderMapping.put(marginsSorted[i], 1 + i);
      LOG.info("TOC Margin : " + marginsSorted[i] + "-->" + i);
    }

    boolean isCorrectOrder = true;
    int lastHrefIndex = -1;
    for (TocEntry entry : entries) {
      Integer tocIndex = anchorIndexes.get(entry.getHref().substring(1));
      if (tocIndex == null) {
        LOG.warn("TOC text : " + entry.getText() + " with reference : " + entry.getHref()
            + " is not present in the HTML.. Hence, ignoring..");
      } else {
        // Targets must not go backwards. With target indexes 0, 2, 1, the third entry records the
        // metric and stops the loop, leaving the first two points added and tocGenerated false.
        if (tocIndex < lastHrefIndex) {
          metrics.addMetric(ConversionConstants.METRIC_TOC, ConversionConstants.METRIC_LINK_REFERENCES_NOT_IN_ORDER, 1, null,
              MetricType.COUNT_METRIC);
          isCorrectOrder = false;
          break;
        }
        tocWriter.addPoint(entry.getText(), documentName + entry.getHref(),
            orderMapping.get(entry.getMargin()));
        lastHrefIndex = tocIndex;
      }
    }

    // tocGenerated stays false when the order check failed, or, through the early return, when no
    // entries were found.
    if (isCorrectOrder)
      tocGenerated = tocWriter.hasPoints();
  }

  /**
   * Joins the HTML form of every descendant text node. It then parses the result back with Jsoup
   * and takes text(), so entities become characters and whitespace is collapsed.
   */
  private String extractText(Node root) {
    final StringBuilder sb = new StringBuilder();
    NodeTraversor2 extractor = new NodeTraversor2(new NodeVisitor() {
      @Override
      public void head(Node node, int depth) {
        if (node instanceof TextNode)
          sb.append(node);
      }

      @Override
      public void tail(Node node, int depth) {

      }
    });
    extractor.traverse(root);
    return Jsoup.parse(EpubHtmlProcessor.normalizeSpaces(sb.toString())).text();
  }

  /**
   * Returns the captured number from the first pattern that matches anywhere in the style, or null
   * when none does. The value keeps its written form, for example "36" or "36.5".
   */
  private String findMarginValue(String style) {
    for (Pattern pattern : MARGIN_PATTERNS) {
      Matcher matcher = pattern.matcher(style);
      if (matcher.find()) {
        return matcher.group(1);
      }
    }
    return null;
  }
  
  @Override
  public String getTocContent() {
    return this.tocWriter.toXml();
  }
  
  @Override
  public boolean isTocGenerated() {
    return this.tocGenerated;
  }

  /**
   * margin holds the numeric margin for #_Toc entries and the Semantics level string for anchor
   * entries; both are keys into the order mapping.
   */
  private static class TocEntry {
    private String text;

    private String margin;

    private String href;

    public TocEntry(String text, String margin, String href) {
      super();
      this.text = text;
      this.margin = margin;
      this.href = href;
    }

    public String getText() {
      return text;
    }

    public String getMargin() {
      return margin;
    }

    public String getHref() {
      return href;
    }

    public void setText(String text) {
      this.text = text;
    }
  }

}
