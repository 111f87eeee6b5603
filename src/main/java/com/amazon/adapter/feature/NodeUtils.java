package com.amazon.adapter.feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.amazon.aa.render.ElementKind;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderLayout;
import com.amazon.adapter.render.RenditionSettings;

/**
 * Util methods for node construction.
 *
 */
public class NodeUtils {
	/**
	 * Both groups may match empty, so find() succeeds on any input, even at position 0.
	 */
	public static final Pattern NUMBER_UNIT_PATTERN = Pattern.compile("([-\\d\\.]*)([a-zA-Z%]*)");

	/**
	 * Join multiple strings with '_'
	 *
	 * @param names
	 *            string list
	 * @return connected string
	 */
	public static String join(String... names) {
		// No names gives ""; a single name is returned unchanged.
		if (names.length > 0) {
			StringBuilder builder = new StringBuilder(names[0]);
			for (int i = 1; i < names.length; i++) {
				builder.append("_" + names[i]);
			}
			return builder.toString();
		}
		return "";
	}

	/**
	 * Convert string value to double value
	 *
	 * @param value
	 *            string value
	 * @return 0 if failed to convert
	 */
	public static double parseDoubleOrZero(String value) {
		double result = 0d;
		try {
			// A null value makes Double.parseDouble throw NullPointerException, which this catch
			// does not handle; only malformed text yields 0.
			result = Double.parseDouble(value);
		} catch (NumberFormatException nf) {
			result = 0d;
		}
		return result;
	}

	/**
	 * Convert heuristic key to key strings
	 *
	 * @param keys
	 *            heuristic key array
	 * @return key strings
	 */
	public static List<String> toNames(HeuristicKey... keys) {
		List<String> result = new ArrayList<String>();
		for (HeuristicKey key : keys) {
			result.add(key.toString());
		}
		return result;
	}

	/**
	 * Normlize feature key, trim, upper case, replace '-' with '_'
	 *
	 * @param key
	 *            input key
	 * @return normalized key
	 */
	public static String normalizeKey(String key) {
		// The key is used as a regex by replaceAll; "-" has no special meaning there, so it is
		// replaced literally.
		final Map<String, String> REPLACE_MAP = Collections.unmodifiableMap(new HashMap<String, String>() {
			{
				put("-", "_");
			}
		});
		String result = key.trim().toUpperCase(Locale.ENGLISH);
		for (Entry<String, String> entry : REPLACE_MAP.entrySet()) {
			result = result.replaceAll(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * Convert string to upper case and trim
	 *
	 * @param value
	 *            input string
	 * @return trimmed upper case string
	 */
	public static String toUpperTrimmed(String value) {
		return value.trim().toUpperCase(Locale.ENGLISH);
	}

	/**
	 * Convert string value to int value
	 *
	 * @param value
	 *            string value
	 * @return 0 if failed to convert
	 */
	public static int parseIntOrZero(String value) {
		int result = 0;
		try {
			// Integer.parseInt reports null as NumberFormatException, so null also yields 0 here.
			// Decimals such as "3.0" also yield 0.
			result = Integer.parseInt(value);
		} catch (NumberFormatException nf) {
			result = 0;
		}
		return result;
	}

	/**
	 * Split measurement to number part and unit part.
	 * 
	 * @param measurement
	 *            The measurement string to split.
	 * @return List of strings with the first item as the value part and the
	 *         second item as the unit part
	 */
	public static List<String> splitNumberUnit(String measurement) {
		// Example: "12.5px" gives ["12.5", "px"], "px" gives ["", "px"] and "abc12" gives ["",
		// "abc"]. The list always has two items.
		Matcher matcher = NUMBER_UNIT_PATTERN.matcher(measurement);
		List<String> result = new LinkedList<String>();
		if (matcher.find()) {
			result.add(matcher.group(1));
			result.add(matcher.group(2));
		}
		return result;
	}
	
	/**
	 * pick best matched Node with Deep layout consideration
	 * 
	 * @param settings target rendition settings
	 * @param source the source LayoutAttributes compares to
	 * @param candidates candidates need compare to source
	 * @return the best matched LayoutAttributes
	 */
	public static LayoutAttributes pickBestNode(RenditionSettings settings, LayoutAttributes source, Map<ElementKind, LayoutAttributes> candidates) {
		 List<ElementKind> targetRenditionKinds = settings.getRenditions();
		 LayoutAttributes deepTableNode = null;
		 LayoutAttributes shallowTableNode = null;
		 LayoutAttributes normalNode = null;
		 TreeMap<Integer, List<ElementKind>> deepMap = null;
		 // if source not list/table, always response with simple data
		 RenderLayout srcRenderLayout = source.getLayout();
		 ElementKind deepTableKind = null, shallowListKind = null;
		 for (Entry<ElementKind, LayoutAttributes> entry: candidates.entrySet()) {
			 ElementKind elementKind = entry.getKey();
			 LayoutAttributes layoutAttr = entry.getValue();
			 RenderLayout elementKindLayout = layoutAttr.getLayout();
			 // For a LIST source the deepest TABLE candidate and the deepest LIST candidate are
			 // kept separately. On equal depth the one seen first stays, which depends on map
			 // iteration order.
			 if (srcRenderLayout == RenderLayout.LIST && (elementKindLayout == RenderLayout.TABLE || elementKindLayout == RenderLayout.LIST)) {
				 int columnCount = elementKind.getDepth();
				 if (elementKindLayout == RenderLayout.TABLE) {
					 if (deepTableKind == null) {
						 deepTableKind = elementKind;
						 deepTableNode = layoutAttr;
					 } else {
						 if (deepTableKind.getDepth() < columnCount) {
							 deepTableKind = elementKind;
							 deepTableNode = layoutAttr;
						 }
					 }
				 }
				 if (elementKindLayout == RenderLayout.LIST) {
					 if (shallowListKind == null) {
						 shallowListKind = elementKind;
						 shallowTableNode = layoutAttr;
					 } else {
						 if (shallowListKind.getDepth() < columnCount) {
							 shallowListKind = elementKind;
							 shallowTableNode = layoutAttr;
						 }	
					 }
				 }
			 } else if (srcRenderLayout == elementKindLayout) {
				 // response with simple node if data is same as source
				 normalNode = layoutAttr;
				 // Stops scanning at the first candidate with the same layout, so table or list
				 // candidates met after it are not considered.
				 break;
			 }
		}
		 // Fallback used only when a list or table source got no table or list candidate. It
		 // searches the target rendition kinds, deepest first.
		 if ((srcRenderLayout == RenderLayout.LIST || srcRenderLayout == RenderLayout.TABLE) && deepTableNode == null && shallowTableNode == null) {
			 deepMap = new TreeMap<Integer, List<ElementKind>>();
			 for (ElementKind kind: targetRenditionKinds) {
				 int kindDeep = kind.getDepth();
				 if (!deepMap.containsKey(kindDeep)) {
					 deepMap.put(kindDeep, new ArrayList<ElementKind>());
				 }
				 List<ElementKind> deepKinds = deepMap.get(kindDeep);
				 deepKinds.add(kind);
				 deepMap.put(kindDeep, deepKinds);
			 }
			 
			 
			 Set<Entry<Integer, List<ElementKind>>> sortedDeepKinds = deepMap.descendingMap().entrySet();
			 for (Entry<Integer, List<ElementKind>> entry : sortedDeepKinds) {
				 List<ElementKind> deepKinds = entry.getValue();
				 for (ElementKind kind : deepKinds) {
					 // Every target kind is expected to be a key in candidates; a missing kind
					 // gives null here and the next line throws.
					 LayoutAttributes layoutAttr = candidates.get(kind);
					 String colPositions = layoutAttr.getAttribute("table_col_positions");
					 // Returns the first candidate with a known layout that also has
					 // table_col_positions; kinds at the same depth are tried in settings order.
					 if (!layoutAttr.getLayout().equals(RenderLayout.UNKNOWN) && colPositions != null) {
						 return layoutAttr;
					 }
				 }
			 }
		 }
		 
		 // Priority: deepest table, then deepest list, then same-layout node, and finally the
		 // source itself when nothing fits.
		 return deepTableNode != null ? deepTableNode 
				                      : shallowTableNode != null ? shallowTableNode
				                      : normalNode != null ? normalNode : source;
	}

}
