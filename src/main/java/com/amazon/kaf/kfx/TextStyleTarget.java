package com.amazon.kaf.kfx;

import java.util.List;

/** <p>
 * TextStyleTarget is a style target that has a variable text extent
 * </p>
 */
public interface TextStyleTarget extends InteractiveElementApi {
	
	/**
	 * Sets up this target from another target, an anchor and a name.
	 */
	void configure(final InteractiveElementApi target, final PageState anchor, final String name);
	
	List<ContentPart> getParts();

}
