/*
 * Chooses the ordered list of style fixups from the reader and reflow settings. A custom layout
 * gets an empty list that cannot be modified.
 */
package com.amazon.adapter.common.conversion;

import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.conversion2.ReaderSettings;
import com.amazon.Q.style.FixupType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FixupBuilder {

	// Returns the fixups to apply; none for a custom layout.
	static public List<FixupType> build(ReaderSettings settings,ReflowSettings flags) {
		
		if (settings.isCustomLayout()) {
			return Collections.emptyList();
		}
		
		List<FixupType> fixups = new ArrayList<FixupType>();
		// Margin fixups are added in pairs and never for vertical right-to-left text. With margins
		// enabled, horizontal text and font-size fixup not disabled, the result is MARGIN_LEFT,
		// MARGIN_RIGHT, FONT_SIZE_FIXUP, FLOAT_FIXUP.
		if (flags.isMarginFixupEnabled() && !settings.isVerticalRtl()) {  
			fixups.add(FixupType.MARGIN_LEFT);
			fixups.add(FixupType.MARGIN_RIGHT);
		}
		
		if (!flags.isFontSizeFixupDisabled()) {
			fixups.add(FixupType.FONT_SIZE_FIXUP);
		}
		
		// FLOAT_FIXUP is added in every non-custom case and always comes last.
		fixups.add(FixupType.FLOAT_FIXUP);
		
		return fixups;
	}
}
