package com.amazon.yj.optimiser;

import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.view.style.RunMode;

/**
 * LayoutInput represents input to the layout engine.
 *
 */
public class LayoutInput {

	private final DocumentModel document;
	private final StyleCacheManager adapter;
	private final RunMode mode;
	
	/**
	 * Constructor.
	 * 
	 * @param doc document
	 * @param adapter platform adapter metrics
	 */
	public LayoutInput(final DocumentModel doc, final StyleCacheManager adapter) {
		this.document = doc;
		this.adapter = adapter;
		// Without an explicit mode, input runs in ingestion mode, which differs from
		// LayoutContextFactory's default of cyborg.
		this.mode = RunMode.MODE_INGESTION;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param doc document
	 * @param adapter platform adapter metrics
	 * @param mode mode of operation 
	 */
	public LayoutInput(final DocumentModel doc, final StyleCacheManager adapter, final RunMode mode) {
		this.document = doc;
		this.adapter = adapter;
		this.mode = mode;
	}
	
	/**
	 * @return the document
	 */
	public DocumentModel getDocument() {
		return document;
	}
	
	/**
	 * @return the adapter
	 */
	public StyleCacheManager getAdapter() {
		return adapter;
	}
	
	/**
	 * @return the mode
	 */
	public RunMode getMode() {
		return mode;
	}
}
