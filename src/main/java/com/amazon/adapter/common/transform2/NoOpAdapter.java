/*
 * Defines an element transformer whose lifecycle hooks from prepare through finish are all empty.
 * Only the base class constructor runs, along with any inherited methods not overridden here. Any
 * element handled by this adapter is therefore passed over by these stages.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

public class NoOpAdapter extends AbstractElementTransformer {

	public NoOpAdapter(final StyledNode element, final NodeRendererFactory factory,
			final RenderContext context) {
		super(element, factory, context);
	}

	@Override
	public void prepare() throws CheckedLoggingException {
		// NO OP
	}

	@Override
	public void handleElement() throws CheckedLoggingException {
		// NO OP
	}

	@Override
	public void processPreamble() throws CheckedLoggingException {
		// NO OP
	}

	@Override
	public void processAfter() throws CheckedLoggingException {
		// NO OP
	}

	@Override
	public void processDone() throws CheckedLoggingException {
		// NO OP
	}

	@Override
	public void finish() throws CheckedLoggingException {
		// NO OP
	}

}
