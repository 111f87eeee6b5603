/*
 * Builds heading navigation for a document. open turns the document into a visitable node tree,
 * visits it with one heading navigation builder made from the document and the metrics recorder,
 * and then has that builder add its navigation to the document. Options are ignored.
 */
package com.amazon.yj.visitors;

import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.visitor.Visitable;
import com.amazon.yj.fixer.layout.HeadingNavigationBuilder;
import com.amazon.yj.v.stage.Optimiser;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the document's nodes with the heading navigation builder.
 * 
 *
 */
public class SimpleVisitor implements Optimiser
{
    final MetricsRecorder metrics;
    /**
     * Constructor.
     * @param metrics The metric recorder.
     */
    public SimpleVisitor(MetricsRecorder metrics)
    {
        this.metrics = metrics;
    }
    
    /**
     * @see com.amazon.yj.v.stage.Optimiser#setOption(java.lang.String, java.lang.String)
     */
    @Override
    public void setOption(String key, String value) throws CheckedLoggingException
    {
    }
    
    /**
     * @see com.amazon.yj.v.stage.Optimiser#open(com.amazon.reflow.layout.DocumentModel)
     */
    @Override
    public void open(DocumentModel document) throws CheckedLoggingException
    {
        runVisitor(document);
    }

    private void runVisitor(DocumentModel document) throws CheckedLoggingException
    {
        Visitable visitable = document.getNodeFactory().createFromBook(document);
        List visitors = new ArrayList<>();
        HeadingNavigationBuilder tocMaker = new HeadingNavigationBuilder(document, metrics);
        visitors.add(tocMaker);
        try
        {
            // The tree accepts the builder directly rather than through acceptAll.
            visitable.accept(tocMaker);
        }
        catch (UncheckedLoggingException ule) 
        {
            // An unchecked logging error from the visit becomes a checked one with the same level
            // and arguments, and addNavigation is then skipped.
            throw new CheckedLoggingException(ule.getLevel(), ule.getArgs());
        }
        // Called only after the visit has returned.
        tocMaker.addNavigation(document);
    }
}
