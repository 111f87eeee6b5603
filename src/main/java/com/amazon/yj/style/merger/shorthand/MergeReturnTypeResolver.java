/*
 * Classifies a style property by what a percentage on it is measured against, which SpacingMerger
 * uses to pick the base when it converts units.
 */
package com.amazon.yj.style.merger.shorthand;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.yj.style.merger.key.RelativeReturn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MergeReturnTypeResolver {

	/**
	 * Margins, paddings, text indent and width: a percent on any of these is taken as a share of a
	 * width.
	 */
	private static Set<PropertyKey> percentProperties = new HashSet<PropertyKey>();

	private static List<PropertyKey> heightProperties;

	static {
		percentProperties.add(PropertyKey.MARGIN_TOP);
		percentProperties.add(PropertyKey.MARGIN_BOTTOM);
		percentProperties.add(PropertyKey.MARGIN_RIGHT);
		percentProperties.add(PropertyKey.MARGIN_LEFT);
		percentProperties.add(PropertyKey.PADDING_LEFT);
		percentProperties.add(PropertyKey.PADDING_RIGHT);
		percentProperties.add(PropertyKey.PADDING_TOP);
		percentProperties.add(PropertyKey.PADDING_BOTTOM);
		percentProperties.add(PropertyKey.TEXT_INDENT);
		percentProperties.add(PropertyKey.WIDTH);

		heightProperties = new ArrayList<PropertyKey>();
		heightProperties.add(PropertyKey.HEIGHT);
	}

	/**
	 * Returns RET_WIDTH_PERCENT for keys in percentProperties and RET_NONE for every other key.
	 * HEIGHT is checked but also ends as RET_NONE, and a null key gives RET_NONE too.
	 */
	public static RelativeReturn getReturnType(PropertyKey propKey) {
		RelativeReturn returnType = RelativeReturn.RET_NONE;
		if (percentProperties.contains(propKey)) {
			returnType = RelativeReturn.RET_WIDTH_PERCENT;
		} else if (heightProperties.contains(propKey)) {
			// height properties have no relative return type
		}
		return returnType;
	}
}
