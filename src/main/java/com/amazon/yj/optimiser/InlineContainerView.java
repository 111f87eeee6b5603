package com.amazon.yj.optimiser;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.container.optimiser.StyleMergingLayoutNode;
import com.amazon.yj.style.merger.key.ComputedStyle;

/**
 * Node for containers that are marked as inline.
 *
 */
public class InlineContainerView extends StyleMergingLayoutNode {

	/**
	 * InlineContainerView constructor.
	 *
	 * @param container container to apply this node for
	 * @param source   ViewSource containing container specified elements like style.
	 * @param computedStyle computedStyle in the hierarchy till now 
	 * @param index    index of container being processed in the source tree 
	 * @param parent    parent container output if any, null otherwise
	 * @param context   LayoutContext
	 * @param lockedDirection writing mode
	 * @throws CheckedLoggingException
	 */
	public InlineContainerView(final Container2 container,
							   final ViewSource source,
							   final ComputedStyle computedStyle,
							   final int index,
							   final Container2 parent,
							   final LayoutContext context,
							   final WritingMode lockedDirection) throws CheckedLoggingException {
		// The superclass takes index before parent and computedStyle, which is a different order
		// from this constructor's parameters.
		super(container, source, index, parent, computedStyle, context, lockedDirection);
	}
	
	/**
	 * Inline containers do no layout work of their own; the result is always 0.
	 */
	@Override
	protected int layout() {
		// A fixed 0 means this node never contributes a count of its own.
		return 0;
	}
}
