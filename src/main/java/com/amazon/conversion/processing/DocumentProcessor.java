/*
 * Contract for a pass over a jsoup node tree that records metrics and may yield table-of-contents
 * content.
 */
package com.amazon.conversion.processing;

import org.jsoup.nodes.Node;

import com.amazon.util.inline.MetricsWriter;

public interface DocumentProcessor {
  void process(Node node, MetricsWriter metrics);

  String getTocContent();

  boolean isTocGenerated(); 
}
