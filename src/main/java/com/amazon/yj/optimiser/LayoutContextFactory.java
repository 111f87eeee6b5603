package com.amazon.yj.optimiser;

import com.amazon.adapter.activity.ActivityFactory;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.view.style.RunMode;

/**
 * Factory for LayoutContext.
 *
 */
public class LayoutContextFactory {

	
	/**
	 * Creates a new LayoutContext with default settings.
	 */
	public static LayoutContext createDefault() {
		// The default is cyborg mode.
		return create(RunMode.MODE_CYBORG);
	}
	
	/**
	 * Creates a new LayoutContext with specified mode. The rest of the settings are default.
	 */
	public static LayoutContext create(final RunMode mode) {
		// Non-primary, with an empty feature registry and a default activity context.
		return new LayoutContext(
				mode,
				false, // not primary
				new FeatureRegistry(),
				ActivityFactory.createDefault());
	}
	
	/**
	 * Passes every argument straight through, for callers that need a primary context or custom
	 * options.
	 */
	public static LayoutContext createWith(final RunMode mode, 
			final boolean primary, final FeatureRegistry options, ActivityContext activityContext) {
		return new LayoutContext(mode, primary, options, activityContext);
	}
}
