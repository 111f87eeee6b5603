/*
 * Holds one mutable StringBuilder per output region; Renderer.render creates two fresh sets for
 * each call and hands both to every rendered element.
 */
package com.amazon.output.render;

/*
 * Buffers: the buffers used for the different output regions.
 */
public class Buffers {
	public StringBuilder title;
	public StringBuilder content;
	public StringBuilder footer;
	public StringBuilder prefix;
	public StringBuilder suffix;
	public StringBuilder indent;
	public StringBuilder notes;

	/**
	 * Every region starts as an empty buffer rather than null, so elements can append to any field
	 * at once.
	 */
	public Buffers() {
		this.title   = new StringBuilder();
		this.content = new StringBuilder();
		this.footer  = new StringBuilder();
		this.prefix  = new StringBuilder();
		this.suffix  = new StringBuilder();
		this.indent  = new StringBuilder();
		this.notes   = new StringBuilder();
	}
}
