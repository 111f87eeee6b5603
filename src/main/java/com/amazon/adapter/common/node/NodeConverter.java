/*
 * Turns one DOM node, or a list of nodes, into a ViewSource, reporting mapping failures as
 * MappingException2.
 */
package com.amazon.adapter.common.node;

import java.util.List;

import org.w3c.dom.Node;

import com.amazon.book.document.model.view.ViewSource;
import com.amazon.yjhtmlmapper.errors.MappingException2;

public interface NodeConverter {
   ViewSource convertNode(Node node) throws MappingException2;
   ViewSource convertNodes(List<Node> nodes) throws MappingException2;
}
