package com.amazon.yj.optimiser;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.yj.view.style.RunMode;

/**
 * The context holds the state shared across the layout
 * processing steps.
 *
 */
public class LayoutContext {
	
    /**
     * Created lazily on first get, so callers always receive a non-null map that is shared for the
     * life of the context.
     */
    private ContainerMapping positionMap = null;
    /**
     * Stays null until setDocument is called; createTextView reads it without a check.
     */
    private DocumentModel document = null;
    private StyleCacheManager adapter = null;
    private boolean dirty = false;
    
    private final RunMode mode;
    private final boolean primary;
    private final FeatureRegistry options;
    private final RenderConfig styleMerger;
    
	
    /**
     * Constructor for context creation.
     */
    public LayoutContext(final RunMode mode, final boolean primary,
    		final FeatureRegistry options, final ActivityContext activityContext) {
    	this.options = options;
    	this.mode = mode;
    	this.primary = primary;
    	this.styleMerger = RenderConfig.forMode(mode);
    	// The metrics sink is taken once at construction, and activityContext must be non-null.
    	this.adapter = activityContext.getStyleCacheManager();
	}
	
	/**
	 * @return the positionMap
	 */
	public ContainerMapping getPositionMap() {
		if (positionMap == null) {
			positionMap = new ContainerMapping();
		}
		
		return positionMap;
	}
	
	/**
	 * @return the document
	 */
	public DocumentModel getDocument() {
		return document;
	}
	
	/**
	 * @param document the document to set
	 */
	public void setDocument(DocumentModel document) {
		this.document = document;
	}
	
	/**
	 * @return the adapter
	 */
	public StyleCacheManager getAdapter() {
		return adapter;
	}
	
	/**
	 * @return the dirty flag
	 */
	public boolean isDirty() {
		return dirty;
	}
	
	/**
	 * @param isChanged the dirty flag to set
	 */
	public void setDirty(boolean isChanged) {
		this.dirty = isChanged;
	}
	
	/**
	 * @return the styleMerger
	 */
	public RenderConfig getStyleMerger() {
		return styleMerger;
	}

	/**
	 * @return the primary
	 */
	public boolean isPrimary() {
		return primary;
	}

	/**
	 * @return the options
	 */
	public FeatureRegistry getOptions() {
		return options;
	}
}
