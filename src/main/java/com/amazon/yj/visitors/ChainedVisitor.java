/*
 * Prepares a document in two ordered passes that share one ContentFixerContext. open first runs
 * the PUA character fixer over the document, then builds a visitable node tree and walks it with a
 * float fixer, and finishes with that fixer's float box step. The constructor resets the font
 * family index and fills the context from the layout state, metrics recorder, standalone flag,
 * activity context, content id and run mode callback. Options are ignored.
 */
package com.amazon.yj.visitors;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.visitor.Visitable;
import com.amazon.yj.fixer.context.ContentFixerContext;
import com.amazon.yj.model.session.FontFamilyIndex;
import com.amazon.yj.fixer.layout.FloatFixer;
import com.amazon.yj.m.fixer.PuaCharacterFixer;
import com.amazon.yj.v.stage.Optimiser;
import com.amazon.yj.view.style.RunMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Chained visitor runs the PUA character pre-processing on the document and then walks the tree of nodes with the float fixer.
 * 
 */
public class ChainedVisitor implements Optimiser {
    
    private final ContentFixerContext context;
    
    public ChainedVisitor(final RunMode callback, final LayoutState state, 
            final MetricsRecorder metricsRecorder, boolean isStandalone, final ActivityContext activityContext, 
            final String contentId) {
    	//reset the FontFamilyIndex.
    	FontFamilyIndex.clearInstance();
    	context = new ContentFixerContext(state, metricsRecorder, isStandalone, activityContext, 
    	        contentId);
        context.setCallback(callback);
    }

    /**
     * @see com.amazon.yj.v.stage.Optimiser#setOption(java.lang.String, java.lang.String)
     */
    @Override
    public void setOption(String key, String value) throws CheckedLoggingException {
    }

    /**
     * @see com.amazon.yj.v.stage.Optimiser#open(com.amazon.reflow.layout.DocumentModel)
     */
    @Override
    public void open(DocumentModel document) throws CheckedLoggingException {
        // The document is stored on the context before either pass, so the context carries it into
        // both fixers.
        context.setDocument(document);
        /*
         * Pre-processing 
         */
        runPreProcess(document, context);
        
        /*
         * Node iterator
         */
        runNodeVisitor(document, context);
    }
    
    private void runNodeVisitor(DocumentModel document, ContentFixerContext context) throws CheckedLoggingException {
        // The tree is built only after the PUA pass has returned, so the walk sees the document as
        // that pass left it.
        Visitable visitable = document.getNodeFactory().createFromBook(document);
        List visitors = new ArrayList<>();
        FloatFixer floatFixer = new FloatFixer(context);
        visitors.add(floatFixer);
        try {
            visitable.acceptAll(visitors);
        } 
        catch (UncheckedLoggingException ule) 
        {
            // Unchecked logging errors from the walk are rethrown as checked ones with the same
            // level and arguments, so open reports them through its declared exception and
            // floatBoxContents is not reached.
            throw new CheckedLoggingException(ule.getLevel(), ule.getArgs());
        }
        // Runs once per open call, only after acceptAll has returned.
        floatFixer.floatBoxContents();
    }
    
    private void runPreProcess(DocumentModel document, ContentFixerContext context) throws CheckedLoggingException {
        /*
         * Replace Unicode PUA for basic layout hints
         */
        PuaCharacterFixer fixer = new PuaCharacterFixer(context);
        try 
        {
            fixer.fixDocument(document);
        } 
        catch (CheckedLoggingException cle)
        {
            throw new CheckedLoggingException(cle.getLevel(), cle.getArgs());
        }
    }
}
