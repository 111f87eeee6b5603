/*
 * Groups PropertyKey values into fixed sets, lists and maps for border, margin, padding and
 * spacing properties. Two static blocks build the generic border set, four per-side maps and the
 * padding and margin sets. Each of these is filled in a local collection and wrapped as
 * unmodifiable before it is assigned. The side maps turn a generic border key (color, style or
 * weight) into its left, right, top or bottom key. The spacing lists are built at declaration, so
 * their textual order decides when each one becomes non-null.
 */
package com.amazon.yj.constants;

import com.amazon.document.model.enums.PropertyKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.ListUtils;

public class BorderPropertySets {
	
	  /**
	   * Holds only the four side-specific style keys, not the generic BORDER_STYLE, so a
	   * membership test tells a per-side style apart from the shorthand.
	   */
	  public static final Set<PropertyKey> BORDER_SIDE_STYLE_SET = Collections.unmodifiableSet(
		      new HashSet<>(
		              Arrays.asList(PropertyKey.BORDER_STYLE_LEFT, PropertyKey.BORDER_STYLE_RIGHT,
		                      PropertyKey.BORDER_STYLE_TOP, PropertyKey.BORDER_STYLE_BOTTOM)));
	  /**
	   * Each of these lists puts the margin key before the padding key. Arrays.asList gives a
	   * fixed-size list: add or remove throws, but set is still allowed.
	   */
	  public static final List<PropertyKey> TOP_VERTICAL_SPACING_LIST =
	            Arrays.asList(PropertyKey.MARGIN_TOP, PropertyKey.PADDING_TOP);
	    public static final List<PropertyKey> BOTTOM_VERTICAL_SPACING_LIST =
	            Arrays.asList(PropertyKey.MARGIN_BOTTOM, PropertyKey.PADDING_BOTTOM);
	    /**
	     * ListUtils.union appends the second list to the first in a new list, giving MARGIN_TOP,
	     * PADDING_TOP, MARGIN_BOTTOM, PADDING_BOTTOM. This line must stay below both source lists,
	     * because static fields initialize in textual order and an earlier position would pass
	     * null.
	     */
	    public static final List<PropertyKey> VERTICAL_SPACING_LIST =
	            ListUtils.union(TOP_VERTICAL_SPACING_LIST, BOTTOM_VERTICAL_SPACING_LIST);
	    /**
	     * Left-side horizontal spacing also counts TEXT_INDENT, so this list has three entries and
	     * the vertical lists have two.
	     */
	    public static final List<PropertyKey> LEFT_SPACING_LIST =
	            Arrays.asList(PropertyKey.TEXT_INDENT, PropertyKey.MARGIN_LEFT, PropertyKey.PADDING_LEFT);

	/**
	 * Unlike MARGIN_SET, this list leaves out the MARGIN shorthand and keeps the fixed order left,
	 * right, top, bottom.
	 */
	public static final List<PropertyKey> MARGIN_LIST = Collections
			.unmodifiableList(Arrays.asList(PropertyKey.MARGIN_LEFT, PropertyKey.MARGIN_RIGHT,
           PropertyKey.MARGIN_TOP, PropertyKey.MARGIN_BOTTOM));
	
    /**
     * Assigned in the static block below. Its three generic keys are exactly the keys of each side
     * map.
     */
    public static final Set<PropertyKey> BORDER_PROPERTY_SET;
    
    
    /**
     * Each side map starts as an empty HashMap, and the static block replaces it with an
     * unmodifiable three-entry map. For example, LEFT_BORDER_MAP.get(BORDER_COLOR) gives
     * BORDER_COLOR_LEFT, while a key outside BORDER_PROPERTY_SET gives null.
     */
    public static Map<PropertyKey, PropertyKey> LEFT_BORDER_MAP = new HashMap<>();
    public static Map<PropertyKey, PropertyKey> RIGHT_BORDER_MAP = new HashMap<>();
    public static Map<PropertyKey, PropertyKey> BOTTOM_BORDER_MAP = new HashMap<>();
    public static Map<PropertyKey, PropertyKey> TOP_BORDER_MAP = new HashMap<>();

	static {
		Set<PropertyKey> borderProperties = new HashSet<>();
		borderProperties.add(PropertyKey.BORDER_STYLE);
		borderProperties.add(PropertyKey.BORDER_WEIGHT);
		borderProperties.add(PropertyKey.BORDER_COLOR);
		
        BORDER_PROPERTY_SET = Collections.unmodifiableSet(borderProperties);
        // Initialize border maps
        Map<PropertyKey, PropertyKey> leftBorder = new HashMap<>();
        leftBorder.put(PropertyKey.BORDER_COLOR, PropertyKey.BORDER_COLOR_LEFT);
        leftBorder.put(PropertyKey.BORDER_STYLE, PropertyKey.BORDER_STYLE_LEFT);
        leftBorder.put(PropertyKey.BORDER_WEIGHT, PropertyKey.BORDER_WEIGHT_LEFT);
        LEFT_BORDER_MAP = Collections.unmodifiableMap(leftBorder);

        Map<PropertyKey, PropertyKey> rightBorder = new HashMap<>();
        rightBorder.put(PropertyKey.BORDER_COLOR, PropertyKey.BORDER_COLOR_RIGHT);
        rightBorder.put(PropertyKey.BORDER_STYLE, PropertyKey.BORDER_STYLE_RIGHT);
        rightBorder.put(PropertyKey.BORDER_WEIGHT, PropertyKey.BORDER_WEIGHT_RIGHT);
        RIGHT_BORDER_MAP = Collections.unmodifiableMap(rightBorder);

        Map<PropertyKey, PropertyKey> bottomBorder = new HashMap<>();
        bottomBorder.put(PropertyKey.BORDER_COLOR, PropertyKey.BORDER_COLOR_BOTTOM);
        bottomBorder.put(PropertyKey.BORDER_STYLE, PropertyKey.BORDER_STYLE_BOTTOM);
        bottomBorder.put(PropertyKey.BORDER_WEIGHT, PropertyKey.BORDER_WEIGHT_BOTTOM);
        BOTTOM_BORDER_MAP = Collections.unmodifiableMap(bottomBorder);

        Map<PropertyKey, PropertyKey> topBorder = new HashMap<>();
        topBorder.put(PropertyKey.BORDER_COLOR, PropertyKey.BORDER_COLOR_TOP);
        topBorder.put(PropertyKey.BORDER_STYLE, PropertyKey.BORDER_STYLE_TOP);
        topBorder.put(PropertyKey.BORDER_WEIGHT, PropertyKey.BORDER_WEIGHT_TOP);
        TOP_BORDER_MAP = Collections.unmodifiableMap(topBorder);
        
	}
	
	
	// Define Sets
    public static final Set<PropertyKey> PADDING_SET;
    /**
     * Holds the four side margins plus the MARGIN shorthand, five keys in all; PADDING_SET follows
     * the same pattern with PADDING.
     */
    public static final Set<PropertyKey> MARGIN_SET;
    
	static {
		Set<PropertyKey> paddingSet = new HashSet<>();
		paddingSet.add(PropertyKey.PADDING_LEFT);
		paddingSet.add(PropertyKey.PADDING_TOP);
		paddingSet.add(PropertyKey.PADDING_RIGHT);
		paddingSet.add(PropertyKey.PADDING_BOTTOM);
		paddingSet.add(PropertyKey.PADDING);
        PADDING_SET = Collections.unmodifiableSet(paddingSet);

        Set<PropertyKey> marginSet = new HashSet<>();
        marginSet.add(PropertyKey.MARGIN_LEFT);
        marginSet.add(PropertyKey.MARGIN_TOP);
        marginSet.add(PropertyKey.MARGIN_RIGHT);
        marginSet.add(PropertyKey.MARGIN_BOTTOM);
        marginSet.add(PropertyKey.MARGIN);
        MARGIN_SET = Collections.unmodifiableSet(marginSet);
	}
}
