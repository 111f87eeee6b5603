/*
 * Expands a shorthand style key into the per-side keys it covers, so callers can handle shorthand
 * and longhand keys in one loop. The table is built once at class load.
 */
package com.amazon.yj.style.merger.shorthand;

import com.amazon.document.model.enums.PropertyKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShorthandExpander {

    /**
     * Maps each shorthand key to its four side keys, in left, right, top, bottom order. Only the
     * map is wrapped read-only; the side lists inside it are plain ArrayLists.
     */
    private static Map<PropertyKey, List<PropertyKey>> longhandMap;

	static {
		Map<PropertyKey, List<PropertyKey>> styleExpansion = new HashMap<PropertyKey, List<PropertyKey>>();

		List<PropertyKey> marginSides = new ArrayList<PropertyKey>();
		marginSides.add(PropertyKey.MARGIN_LEFT);
		marginSides.add(PropertyKey.MARGIN_RIGHT);
		marginSides.add(PropertyKey.MARGIN_TOP);
		marginSides.add(PropertyKey.MARGIN_BOTTOM);

		styleExpansion.put(PropertyKey.MARGIN, marginSides);

		List<PropertyKey> paddingSides = new ArrayList<PropertyKey>();
		paddingSides.add(PropertyKey.PADDING_LEFT);
		paddingSides.add(PropertyKey.PADDING_RIGHT);
		paddingSides.add(PropertyKey.PADDING_TOP);
		paddingSides.add(PropertyKey.PADDING_BOTTOM);

		styleExpansion.put(PropertyKey.PADDING, paddingSides);

		List<PropertyKey> borderWeightSides = new ArrayList<PropertyKey>();
		borderWeightSides.add(PropertyKey.BORDER_WEIGHT_LEFT);
		borderWeightSides.add(PropertyKey.BORDER_WEIGHT_RIGHT);
		borderWeightSides.add(PropertyKey.BORDER_WEIGHT_TOP);
		borderWeightSides.add(PropertyKey.BORDER_WEIGHT_BOTTOM);

		styleExpansion.put(PropertyKey.BORDER_WEIGHT, borderWeightSides);

		longhandMap = Collections.unmodifiableMap(styleExpansion);
	}

	/**
	 * Returns the table entry for MARGIN, PADDING or BORDER_WEIGHT; for example, PADDING gives
	 * PADDING_LEFT, PADDING_RIGHT, PADDING_TOP, PADDING_BOTTOM. Any other key, longhand ones
	 * included, comes back as a new one-element list holding the key itself, so the result is
	 * never empty. For the three shorthands the returned list is the shared table entry, so a
	 * caller that changes it changes every later expansion.
	 */
	public static List<PropertyKey> expandShorthand (PropertyKey styleType) {
		List<PropertyKey> longhandProperties = longhandMap.get(styleType);
		if (longhandProperties == null) {
			longhandProperties = new ArrayList<PropertyKey>();
			longhandProperties.add(styleType);
		}
		return longhandProperties;
	}

}
