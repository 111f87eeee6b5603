package com.amazon.adapter.render;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.simplifier.ElementSimplifier;
import com.amazon.adapter.simplifier.SimplifiedNodeCache;
import com.amazon.adapter.contentsimplifier.BlockSimplifier;
import com.amazon.adapter.contentsimplifier.TableSectionSimplifier;
import com.amazon.adapter.layout.detection.LayoutFinderFactory;
import com.amazon.adapter.transform2.TransformHandler;
import com.amazon.error.CheckedLoggingException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Recursive iterator over a Document.
 *
 */

public class DocumentWalker
{

    public DocumentWalker(final RenderContext context)
    {
        this.context = context;
        this.preProcessors = new ArrayList<StyleProcessor>();
        this.postProcessors = new ArrayList<StyleProcessor>();
    }

    /*
     * Layout pass, determine layout of each node
     */
    private void setupLayoutPass()
    {
        this.preProcessors.clear();
        this.postProcessors.clear();
        // The cache is created fresh for each walk. The style pass reads it through
        // ElementSimplifier, so the layout pass must run first.
        this.layoutHandler = new SimplifiedNodeCache(LayoutFinderFactory.create(context), context);
        this.postProcessors.add(this.layoutHandler);
    }

    /*
     * Style pass: simplifies the nodes using the layout found in the layout pass
     */
    private void setupStylePasses()
    {
        this.preProcessors.clear();
        this.postProcessors.clear();
        this.postProcessors.add(new TableSectionSimplifier());

        this.preProcessors.add(new BlockSimplifier(context));
        this.preProcessors.add(new ElementSimplifier(this.layoutHandler, context));

        // ClipStyleProcessor is added only for Latin fallback. TransformHandler and
        // TableWritingModeFilter are skipped for custom layouts.
        if (context.getStyleHelper().isLatinFallback() == true) {
            this.preProcessors.add(new ClipStyleProcessor());
        }

        if (context.getStyleHelper().isCustomLayout() == false) {
            this.preProcessors.add(new TransformHandler());
            this.preProcessors.add(new TableWritingModeFilter());
        }
    }

    /*
     * Walks the document once for the layout pass and once for the style pass, then runs the
     * handlers registered in the context.
     */
    public void walkDocument() throws CheckedLoggingException
    {
        setupLayoutPass();
        // Both passes visit the same DOM, so the style pass sees any changes the layout pass made.
        visitChildren(this.context.getDocument().getChildNodes());
        setupStylePasses();
        visitChildren(this.context.getDocument().getChildNodes());

        /* Run any handler that should be run after the document is walked */
        this.context.runHandlers();
    }

    /*
     * Visit each node
     */
    private void visitNode(Node currentNode) throws CheckedLoggingException
    {
        // Text, comment and other non-element nodes are skipped, and their children are never
        // visited.
        if (Node.ELEMENT_NODE == currentNode.getNodeType()) {
            processNode(currentNode);
        }
    }

    /*
     * Re-load style then process for an element
     */
    private void processNode(Node currentNode) throws CheckedLoggingException
    {
        StyledNode node = new StyledNode(currentNode);
        for (Iterator<StyleProcessor> iterator = preProcessors.iterator(); iterator.hasNext();) {
            StyleProcessor processor = iterator.next();
            processor.beforeChildren(node);
        }

        // Post-processors are applied before the children are visited, despite the name, so the
        // layout is computed top-down.
        for (Iterator<StyleProcessor> iterator = postProcessors.iterator(); iterator.hasNext();) {
            StyleProcessor processor = iterator.next();
            processor.apply(node);
        }

        // Recurse through children
        visitChildren(currentNode.getChildNodes());

        // Pre-processors run beforeChildren on the way down, then afterChildren followed by apply
        // after the subtree is done. Their apply therefore sees already processed children.
        for (Iterator<StyleProcessor> iterator = preProcessors.iterator(); iterator.hasNext();) {
            StyleProcessor processor = iterator.next();
            processor.afterChildren(node);
            processor.apply(node);
        }
    }

    /*
     * Visit each child node in the NodeList
     */
    private void visitChildren(NodeList nodeList) throws CheckedLoggingException
    {
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            visitNode(node);
        }
    }

    /* Context used to store information */
    private final RenderContext context;

    /* Style processors notified before and after the children of each node, then applied */
    private final List<StyleProcessor> preProcessors;

    /* Style processors applied to each node before its children are visited */
    private final List<StyleProcessor> postProcessors;

    /* Layout finder */
    private SimplifiedNodeCache layoutHandler;
}
