package com.amazon.output.render;

import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.text.cleanup.ComplexScriptCleanup;

/*
 * Interface Renderable: This is the interface for output elements that render
 * themselves into buffers.
 */
public interface Renderable {
	/**
	 * One logger instance shared by every implementation.
	 */
	public static final Logger2 LOGGER = MessageLoaderFactory.getInstance();

	/**
	 * render: Render this element.
	 *
	 * @param buffer:
	 *            StringBuilder: buffer for the output
	 * @param notes:
	 *            StringBuilder: buffer to collect processing notes
	 * @param b:
	 *            Buffers: buffers for the different display regions
	 * @param cb:
	 *            Buffers: a second set of buffers for the display regions
	 * @param t:
	 *            the object being rendered
	 */
	public void render(StringBuilder buffer, StringBuilder notes, Buffers b, Buffers cb, ComplexScriptCleanup t) throws CheckedLoggingException;
}
