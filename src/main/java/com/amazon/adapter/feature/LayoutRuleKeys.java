/*
 * Groups heuristic key names into three public lists (column-count, layout-flag and unit/box-count
 * keys), each built once at class initialization by passing HeuristicKey constants to
 * NodeUtils.toNames, plus a protected list of five attribute-name strings. The class holds only
 * static fields, so callers read them directly without creating an instance. Java runs the
 * initializers in the order they are written, when the class first loads; if any toNames call
 * throws, loading fails with ExceptionInInitializerError and no list is usable.
 */
package com.amazon.adapter.feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each list field is final, but final only fixes the reference: whether a list's contents can
 * change depends on the list object assigned to it.
 */
public class LayoutRuleKeys {
	/**
	 * Thirteen keys: ten per-device multi-table column counts, one tablet column count, and two
	 * text-indent keys (the node's own style and the parent's computed style). Because those two
	 * indent keys are here, a key's membership is set by this list and not by its name suffix.
	 */
	public static final List<String> columnCountKeys = NodeUtils.toNames(
			HeuristicKey.EINK_HF_MULTI_TABLE_COL_COUNT,
			HeuristicKey.EINK_LF_MULTI_TABLE_COL_COUNT,
			HeuristicKey.EINK_NF_MULTI_TABLE_COL_COUNT,
			HeuristicKey.IDEAL_HF_MULTI_TABLE_COL_COUNT,
			HeuristicKey.IDEAL_LF_MULTI_TABLE_COL_COUNT,
			HeuristicKey.IDEAL_NF_MULTI_TABLE_COL_COUNT,
			HeuristicKey.IPAD_HF_MULTI_TABLE_COL_COUNT,
			HeuristicKey.IPAD_LF_MULTI_TABLE_COL_COUNT,
			HeuristicKey.IPAD_NF_MULTI_TABLE_COL_COUNT,
			HeuristicKey.IPAD_VHF_MULTI_TABLE_COL_COUNT,
			HeuristicKey.STYLE_TEXT_INDENT,
			HeuristicKey.PARENT_COMPUTED_STYLE_TEXT_INDENT,
			HeuristicKey.TABLET_LF_MULTI_TABLE_COL_COUNT);

	/**
	 * Mostly per-device boolean-style keys for list bullets, list numbering, same-indent siblings,
	 * hanging indents and single run data. It also holds four keys without a device prefix:
	 * previous/next sibling processable, parent child count and previous-sibling pure text length.
	 * The device variants are not symmetric; for example, IDEAL_LF has no HAS_LIST_BULLET entry.
	 */
	public static final List<String> layoutFlagKeys = NodeUtils.toNames(
			HeuristicKey.EINK_HF_HAS_LIST_BULLET,
			HeuristicKey.EINK_HF_HAS_LIST_NUMBERING,
			HeuristicKey.EINK_HF_HAS_SIBLING_WITH_SAME_INDENT,
			HeuristicKey.EINK_HF_MATCHING_HANGING_INDENT,
			HeuristicKey.EINK_HF_NODE_HAS_SINGLE_RUNDATA,
			HeuristicKey.EINK_HF_NODE_IS_FIRST_RENDER_BOX_OF_PARENT,
			HeuristicKey.EINK_HF_PARENT_HAS_SINGLE_RUNDATA,
			HeuristicKey.EINK_LF_HAS_LIST_BULLET,
			HeuristicKey.EINK_LF_HAS_LIST_NUMBERING,
			HeuristicKey.EINK_LF_HAS_SIBLING_WITH_SAME_INDENT,
			HeuristicKey.EINK_LF_NODE_HAS_SINGLE_RUNDATA,
			HeuristicKey.EINK_LF_PARENT_HAS_SINGLE_RUNDATA,
			HeuristicKey.EINK_NF_HAS_LIST_BULLET,
			HeuristicKey.EINK_NF_HAS_LIST_NUMBERING,
			HeuristicKey.EINK_NF_NODE_HAS_SINGLE_RUNDATA,
			HeuristicKey.EINK_NF_PARENT_HAS_SINGLE_RUNDATA,
			HeuristicKey.IDEAL_HF_HAS_LIST_BULLET,
			HeuristicKey.IDEAL_HF_HAS_LIST_NUMBERING,
			HeuristicKey.IDEAL_HF_NODE_HAS_SINGLE_RUNDATA,
			HeuristicKey.IDEAL_HF_PARENT_HAS_SINGLE_RUNDATA,
			HeuristicKey.IDEAL_LF_HAS_LIST_NUMBERING,
			HeuristicKey.IDEAL_LF_HAS_SIBLING_WITH_SAME_INDENT,
			HeuristicKey.IDEAL_LF_PARENT_HAS_SINGLE_RUNDATA,
			HeuristicKey.IDEAL_NF_HAS_LIST_BULLET,
			HeuristicKey.IDEAL_NF_HAS_LIST_NUMBERING,
			HeuristicKey.IDEAL_NF_HAS_SIBLING_WITH_SAME_INDENT,
			HeuristicKey.IDEAL_NF_MATCHING_HANGING_INDENT,
			HeuristicKey.IDEAL_NF_NODE_HAS_SINGLE_RUNDATA,
			HeuristicKey.IDEAL_NF_PARENT_HAS_SINGLE_RUNDATA,
			HeuristicKey.IPAD_HF_MATCHING_HANGING_INDENT,
			HeuristicKey.IPAD_HF_NODE_HAS_SINGLE_RUNDATA,
			HeuristicKey.IPAD_HF_PARENT_HAS_SINGLE_RUNDATA,
			HeuristicKey.IPAD_LF_HAS_SIBLING_WITH_SAME_INDENT,
			HeuristicKey.IPAD_LF_MATCHING_HANGING_INDENT,
			HeuristicKey.IPAD_LF_PARENT_HAS_SINGLE_RUNDATA,
			HeuristicKey.IPAD_NF_HAS_SIBLING_WITH_SAME_INDENT,
			HeuristicKey.IPAD_NF_MATCHING_HANGING_INDENT,
			HeuristicKey.IPAD_NF_PARENT_HAS_SINGLE_RUNDATA,
			HeuristicKey.IPAD_VHF_HAS_LIST_NUMBERING,
			HeuristicKey.IPAD_VHF_HAS_SIBLING_WITH_SAME_INDENT,
			HeuristicKey.IPAD_VHF_MATCHING_HANGING_INDENT,
			HeuristicKey.NEXT_SIB_NODE_PROCESSABLE,
			HeuristicKey.PARENT_NODE_CHILDREN_COUNT,
			HeuristicKey.PREV_SIB_ANY_NODE_PURE_TEXT_LENGTH,
			HeuristicKey.PREV_SIB_NODE_PROCESSABLE,
			HeuristicKey.TABLET_HF_MATCHING_HANGING_INDENT,
			HeuristicKey.TABLET_HF_PARENT_HAS_SINGLE_RUNDATA,
			HeuristicKey.TABLET_LF_HAS_SIBLING_WITH_SAME_INDENT,
			HeuristicKey.TABLET_LF_PARENT_HAS_SINGLE_RUNDATA,
			HeuristicKey.TABLET_NF_HAS_SIBLING_WITH_SAME_INDENT,
			HeuristicKey.TABLET_NF_PARENT_HAS_SINGLE_RUNDATA,
			HeuristicKey.TABLET_VHF_HAS_LIST_NUMBERING,
			HeuristicKey.TABLET_VHF_PARENT_HAS_SINGLE_RUNDATA);

	/**
	 * Collects the UNIT-suffixed name and width keys, the ENG_ text-status keys, and per-device
	 * sibling-box-in-same-run counts. STYLE_MARGIN_LEFT and CHILD_0_STYLE_WIDTH carry no UNIT
	 * suffix, yet they are in this list as well.
	 */
	public static final List<String> unitAndBoxCountKeys = NodeUtils
			.toNames(
					HeuristicKey.CHILD_0_NODE_NAME_UNIT,
					HeuristicKey.CHILD_0_STYLE_WIDTH,
					HeuristicKey.CHILD_0_STYLE_WIDTH_UNIT,
					HeuristicKey.CHILD_1_NODE_NAME,
					HeuristicKey.CHILD_1_NODE_NAME_UNIT,
					HeuristicKey.ENG_CHILD_0_TEXT_STATUS,
					HeuristicKey.ENG_CHILD_1_TEXT_STATUS,
					HeuristicKey.ENG_NEXT_SIB_ANY_HAS_TEXT,
					HeuristicKey.ENG_NEXT_SIB_NODE_TEXT_STATUS,
					HeuristicKey.ENG_PARENT_TEXT_INDENT,
					HeuristicKey.ENG_PREV_SIB_NODE_TEXT_STATUS,
					HeuristicKey.ENG_SIB_HAS_TEXT,
					HeuristicKey.ENG_TABLET_VHF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.PARENT_STYLE_MARGIN_LEFT_UNIT,
					HeuristicKey.PARENT_STYLE_WIDTH_UNIT,
					HeuristicKey.PARENT_NODE_NAME_UNIT,
					HeuristicKey.PREV_SIB_STYLE_WIDTH_UNIT,
					HeuristicKey.PREV_SIB_NODE_NAME_UNIT,
					HeuristicKey.NODE_NAME_UNIT,
					HeuristicKey.NEXT_SIB_NODE_NAME_UNIT,
					HeuristicKey.STYLE_WIDTH_UNIT,
					HeuristicKey.STYLE_MARGIN_LEFT,
					HeuristicKey.TABLET_HF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.TABLET_HF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.TABLET_LF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.TABLET_LF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.TABLET_NF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.TABLET_NF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.EINK_HF_SIBLING_HAS_SAME_LIST_NUMBER,
					HeuristicKey.IPAD_VHF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.IPAD_LF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.IPAD_HF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.IDEAL_NF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.IDEAL_NF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.IDEAL_LF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.IDEAL_LF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.IDEAL_HF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.IDEAL_HF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.EINK_NF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.EINK_NF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.EINK_LF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.EINK_LF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.EINK_HF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.EINK_HF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					HeuristicKey.EINK_HF_PARENT_CHILD_RENDER_BOX_COUNT);

	/**
	 * Unlike the lists above, this one is a resizable ArrayList copied from Arrays.asList, so code
	 * in the package or in subclasses can add or remove entries despite final. The strings repeat
	 * fragments of the key names; for example, "WIDTH" occurs in both CHILD_0_STYLE_WIDTH and
	 * CHILD_0_STYLE_WIDTH_UNIT, so a plain substring test would match both.
	 */
	protected static final List<String> attributeNames = new ArrayList<String>(
			Arrays.asList("NODE_NAME", "INDENT", "WIDTH", "LENGTH", "MARGIN_LEFT"));
}
