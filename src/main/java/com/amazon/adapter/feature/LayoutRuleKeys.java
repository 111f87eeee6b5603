package com.amazon.adapter.feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds fixed groups of feature key names, each built once when the class loads. Membership in a
 * group comes only from these listings, not from any naming pattern, so a new key must be added
 * here by hand to join a group.
 */
public class LayoutRuleKeys {
	/**
	 * Although named for column counts, this group also holds the two text-indent keys,
	 * STYLE_TEXT_INDENT and PARENT_COMPUTED_STYLE_TEXT_INDENT. Code that reads the group sees them
	 * together with the MULTI_TABLE_COL_COUNT keys. Moving either key to another group changes
	 * which group it falls under.
	 */
	public static final List<String> columnCountKeys = NodeUtils.toNames(
			ExternalResourceSerializer.EINK_HF_MULTI_TABLE_COL_COUNT,
			ExternalResourceSerializer.EINK_LF_MULTI_TABLE_COL_COUNT,
			ExternalResourceSerializer.EINK_NF_MULTI_TABLE_COL_COUNT,
			ExternalResourceSerializer.IDEAL_HF_MULTI_TABLE_COL_COUNT,
			ExternalResourceSerializer.IDEAL_LF_MULTI_TABLE_COL_COUNT,
			ExternalResourceSerializer.IDEAL_NF_MULTI_TABLE_COL_COUNT,
			ExternalResourceSerializer.IPAD_HF_MULTI_TABLE_COL_COUNT,
			ExternalResourceSerializer.IPAD_LF_MULTI_TABLE_COL_COUNT,
			ExternalResourceSerializer.IPAD_NF_MULTI_TABLE_COL_COUNT,
			ExternalResourceSerializer.IPAD_VHF_MULTI_TABLE_COL_COUNT,
			ExternalResourceSerializer.STYLE_TEXT_INDENT,
			ExternalResourceSerializer.PARENT_COMPUTED_STYLE_TEXT_INDENT,
			ExternalResourceSerializer.TABLET_LF_MULTI_TABLE_COL_COUNT);

	/**
	 * Apart from the HAS_, MATCHING_ and SINGLE_RUNDATA flags, this group also takes the
	 * sibling-processable keys, PARENT_NODE_CHILDREN_COUNT and PREV_SIB_ANY_NODE_PURE_TEXT_LENGTH.
	 * Not every device prefix carries every flag. For example, IDEAL_LF has no HAS_LIST_BULLET
	 * entry, so no prefix can be assumed to hold the full set. Keys are not sorted, so keep any
	 * new entry beside its prefix to keep the listing readable.
	 */
	public static final List<String> layoutFlagKeys = NodeUtils.toNames(
			ExternalResourceSerializer.EINK_HF_HAS_LIST_BULLET,
			ExternalResourceSerializer.EINK_HF_HAS_LIST_NUMBERING,
			ExternalResourceSerializer.EINK_HF_HAS_SIBLING_WITH_SAME_INDENT,
			ExternalResourceSerializer.EINK_HF_MATCHING_HANGING_INDENT,
			ExternalResourceSerializer.EINK_HF_NODE_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.EINK_HF_NODE_IS_FIRST_RENDER_BOX_OF_PARENT,
			ExternalResourceSerializer.EINK_HF_PARENT_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.EINK_LF_HAS_LIST_BULLET,
			ExternalResourceSerializer.EINK_LF_HAS_LIST_NUMBERING,
			ExternalResourceSerializer.EINK_LF_HAS_SIBLING_WITH_SAME_INDENT,
			ExternalResourceSerializer.EINK_LF_NODE_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.EINK_LF_PARENT_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.EINK_NF_HAS_LIST_BULLET,
			ExternalResourceSerializer.EINK_NF_HAS_LIST_NUMBERING,
			ExternalResourceSerializer.EINK_NF_NODE_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.EINK_NF_PARENT_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.IDEAL_HF_HAS_LIST_BULLET,
			ExternalResourceSerializer.IDEAL_HF_HAS_LIST_NUMBERING,
			ExternalResourceSerializer.IDEAL_HF_NODE_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.IDEAL_HF_PARENT_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.IDEAL_LF_HAS_LIST_NUMBERING,
			ExternalResourceSerializer.IDEAL_LF_HAS_SIBLING_WITH_SAME_INDENT,
			ExternalResourceSerializer.IDEAL_LF_PARENT_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.IDEAL_NF_HAS_LIST_BULLET,
			ExternalResourceSerializer.IDEAL_NF_HAS_LIST_NUMBERING,
			ExternalResourceSerializer.IDEAL_NF_HAS_SIBLING_WITH_SAME_INDENT,
			ExternalResourceSerializer.IDEAL_NF_MATCHING_HANGING_INDENT,
			ExternalResourceSerializer.IDEAL_NF_NODE_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.IDEAL_NF_PARENT_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.IPAD_HF_MATCHING_HANGING_INDENT,
			ExternalResourceSerializer.IPAD_HF_NODE_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.IPAD_HF_PARENT_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.IPAD_LF_HAS_SIBLING_WITH_SAME_INDENT,
			ExternalResourceSerializer.IPAD_LF_MATCHING_HANGING_INDENT,
			ExternalResourceSerializer.IPAD_LF_PARENT_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.IPAD_NF_HAS_SIBLING_WITH_SAME_INDENT,
			ExternalResourceSerializer.IPAD_NF_MATCHING_HANGING_INDENT,
			ExternalResourceSerializer.IPAD_NF_PARENT_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.IPAD_VHF_HAS_LIST_NUMBERING,
			ExternalResourceSerializer.IPAD_VHF_HAS_SIBLING_WITH_SAME_INDENT,
			ExternalResourceSerializer.IPAD_VHF_MATCHING_HANGING_INDENT,
			ExternalResourceSerializer.NEXT_SIB_NODE_PROCESSABLE,
			ExternalResourceSerializer.PARENT_NODE_CHILDREN_COUNT,
			ExternalResourceSerializer.PREV_SIB_ANY_NODE_PURE_TEXT_LENGTH,
			ExternalResourceSerializer.PREV_SIB_NODE_PROCESSABLE,
			ExternalResourceSerializer.TABLET_HF_MATCHING_HANGING_INDENT,
			ExternalResourceSerializer.TABLET_HF_PARENT_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.TABLET_LF_HAS_SIBLING_WITH_SAME_INDENT,
			ExternalResourceSerializer.TABLET_LF_PARENT_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.TABLET_NF_HAS_SIBLING_WITH_SAME_INDENT,
			ExternalResourceSerializer.TABLET_NF_PARENT_HAS_SINGLE_RUNDATA,
			ExternalResourceSerializer.TABLET_VHF_HAS_LIST_NUMBERING,
			ExternalResourceSerializer.TABLET_VHF_PARENT_HAS_SINGLE_RUNDATA);

	/**
	 * Mixes UNIT and WIDTH keys, the ENG_ text-status keys, the BOX_IN_SAME_RUN_COUNT keys and a
	 * few others: STYLE_MARGIN_LEFT, EINK_HF_SIBLING_HAS_SAME_LIST_NUMBER and
	 * EINK_HF_PARENT_CHILD_RENDER_BOX_COUNT. As in the other groups, membership rests on this
	 * listing alone. A key listed in more than one group belongs to each of them.
	 */
	public static final List<String> unitAndBoxCountKeys = NodeUtils
			.toNames(
					ExternalResourceSerializer.CHILD_0_NODE_NAME_UNIT,
					ExternalResourceSerializer.CHILD_0_STYLE_WIDTH,
					ExternalResourceSerializer.CHILD_0_STYLE_WIDTH_UNIT,
					ExternalResourceSerializer.CHILD_1_NODE_NAME,
					ExternalResourceSerializer.CHILD_1_NODE_NAME_UNIT,
					ExternalResourceSerializer.ENG_CHILD_0_TEXT_STATUS,
					ExternalResourceSerializer.ENG_CHILD_1_TEXT_STATUS,
					ExternalResourceSerializer.ENG_NEXT_SIB_ANY_HAS_TEXT,
					ExternalResourceSerializer.ENG_NEXT_SIB_NODE_TEXT_STATUS,
					ExternalResourceSerializer.ENG_PARENT_TEXT_INDENT,
					ExternalResourceSerializer.ENG_PREV_SIB_NODE_TEXT_STATUS,
					ExternalResourceSerializer.ENG_SIB_HAS_TEXT,
					ExternalResourceSerializer.ENG_TABLET_VHF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.PARENT_STYLE_MARGIN_LEFT_UNIT,
					ExternalResourceSerializer.PARENT_STYLE_WIDTH_UNIT,
					ExternalResourceSerializer.PARENT_NODE_NAME_UNIT,
					ExternalResourceSerializer.PREV_SIB_STYLE_WIDTH_UNIT,
					ExternalResourceSerializer.PREV_SIB_NODE_NAME_UNIT,
					ExternalResourceSerializer.NODE_NAME_UNIT,
					ExternalResourceSerializer.NEXT_SIB_NODE_NAME_UNIT,
					ExternalResourceSerializer.STYLE_WIDTH_UNIT,
					ExternalResourceSerializer.STYLE_MARGIN_LEFT,
					ExternalResourceSerializer.TABLET_HF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.TABLET_HF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.TABLET_LF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.TABLET_LF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.TABLET_NF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.TABLET_NF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.EINK_HF_SIBLING_HAS_SAME_LIST_NUMBER,
					ExternalResourceSerializer.IPAD_VHF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.IPAD_LF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.IPAD_HF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.IDEAL_NF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.IDEAL_NF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.IDEAL_LF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.IDEAL_LF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.IDEAL_HF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.IDEAL_HF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.EINK_NF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.EINK_NF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.EINK_LF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.EINK_LF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.EINK_HF_PREV_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.EINK_HF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT,
					ExternalResourceSerializer.EINK_HF_PARENT_CHILD_RENDER_BOX_COUNT);

	/**
	 * A mutable ArrayList copy: final fixes only the reference, so subclasses and same-package
	 * code can add or remove entries at runtime, and every later reader sees the change. The names
	 * are upper-case fragments such as MARGIN_LEFT, matching the spelling inside the serializer
	 * constant names above.
	 */
	protected static final List<String> attributeNames = new ArrayList<String>(
			Arrays.asList("NODE_NAME", "INDENT", "WIDTH", "LENGTH", "MARGIN_LEFT"));
}
