/*
 * Predicts a node's layout as list, table, block or inline from twenty-six string feature values
 * by walking a flattened decision tree. The constructor copies the feature strings, in the order
 * given by getLabels, into fields. classify then puts those fields into a map keyed by the label
 * numbers the rules use and scans RULES from top to bottom until a rule yields a result code. It
 * lets INDEX_RULES override that code and translates the code with typeFromCode. Numeric
 * thresholds are widened by a tolerance built from three PROBABILITIES entries per rule and one of
 * the two margins.
 */
package com.amazon.adapter.feature;

import java.util.HashMap;
import java.util.Map;

import com.amazon.adapter.render.RenderLayout;

/**
 * NodeTypeClassifier: A model to predict feature node type as block, inline, table, list.
 *
 */
public class NodeTypeClassifier {

	/**
	 * Scale factors for the tolerance: a mode 1 test lowers its threshold by delta times
	 * LOWER_MARGIN, and a mode 0 test raises it by delta times UPPER_MARGIN.
	 */
	private static final double LOWER_MARGIN =0.073994;
	private static final double UPPER_MARGIN = 0.084453;
	
	/**
	 * Number of PROBABILITIES entries per rule position; classify reads the entries around the
	 * rule's position times this count.
	 */
	private static final int SLOT_COUNT = 3;
	/**
	 * Result codes written in the nextSection column of RULES and the last column of INDEX_RULES;
	 * typeFromCode maps them to layouts and any other value to UNKNOWN.
	 */
	private static final int CODE_LIST = 0;
	private static final int CODE_TABLE = 1;
	private static final int CODE_BLOCK = 2;
	private static final int CODE_INLINE = 3;
	private static final int MODE_DEFAULT = 1;
	private static final int CODE_MAX = 3;
	private static final int RULE_FIELD_COUNT = 6;
	private static final int SECTION_COUNT = 4;
	
	
	/**
	 * Order in which the constructor expects feature values: position i of its argument fills the
	 * field for LABELS[i]. These positions differ from the label numbers RULES use, which go
	 * through the map built in classify, so label 0 in a rule reads einkNfMultiTableColCount,
	 * which is LABELS position 15.
	 */
	private static final String[] LABELS = new String[]{
			HeuristicKey.CHILD_0_NODE_NAME_UNIT.toString(),
			HeuristicKey.ENG_NEXT_SIB_ANY_HAS_TEXT.toString(),
			HeuristicKey.ENG_PARENT_TEXT_INDENT.toString(),
			HeuristicKey.ENG_PREV_SIB_NODE_TEXT_STATUS.toString(),
			HeuristicKey.STYLE_WIDTH_UNIT.toString(),
			HeuristicKey.EINK_HF_HAS_LIST_NUMBERING.toString(),
			HeuristicKey.EINK_HF_HAS_SIBLING_WITH_SAME_INDENT.toString(),
			HeuristicKey.EINK_LF_NODE_HAS_SINGLE_RUNDATA.toString(),
			HeuristicKey.IDEAL_NF_MATCHING_HANGING_INDENT.toString(),
			HeuristicKey.IDEAL_NF_PARENT_HAS_SINGLE_RUNDATA.toString(),
			HeuristicKey.IPAD_LF_HAS_SIBLING_WITH_SAME_INDENT.toString(),
			HeuristicKey.PREV_SIB_NODE_PROCESSABLE.toString(),
			HeuristicKey.NEXT_SIB_NODE_PROCESSABLE.toString(),
			HeuristicKey.ENG_TABLET_LF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT.toString(),
			HeuristicKey.EINK_HF_MULTI_TABLE_COL_COUNT.toString(),
			HeuristicKey.EINK_NF_MULTI_TABLE_COL_COUNT.toString(),
			HeuristicKey.IDEAL_NF_MULTI_TABLE_COL_COUNT.toString(),
			HeuristicKey.IPAD_VHF_MULTI_TABLE_COL_COUNT.toString(),
			HeuristicKey.IPAD_NF_MATCHING_HANGING_INDENT.toString(),
			HeuristicKey.IPAD_NF_PARENT_HAS_SINGLE_RUNDATA.toString(),
			HeuristicKey.ENG_NODE_TEXT_LENGTH_BINS.toString(),
			HeuristicKey.EINK_NF_NODE_HAS_SINGLE_RUNDATA.toString(),
			HeuristicKey.TABLET_LF_MULTI_TABLE_COL_COUNT.toString(),
			HeuristicKey.ENG_PARENT_CURRENT_TEXT_STATUS.toString(),
			HeuristicKey.IDEAL_NF_NODE_HAS_SINGLE_RUNDATA.toString(),
			HeuristicKey.PARENT_NODE_CHILDREN_COUNT.toString()
	};
	/**
	 * [<section index>, <label index>, <ruleMode>, <value>, <nextSection>, <unused>]
	 * [section index: section of the decision tree the rule belongs to]
	 * [label index: key of the feature value the rule tests]
	 * [ruleMode: 0 - value greater than threshold, 1 - value less or equal threshold,
	 *            2 - value equals string value, 3 - value differs from string value]
	 * [value: threshold for modes 0 and 1, key of the string value for modes 2 and 3]
	 * [nextSection: resulting code when the rule matches, -1 to go on with the next section]
	 */

	private static final double[][] RULES = new double[][]{
		{0.0,0.0,0.0,0.5122,-1.0,0.0},
		{1.0,1.0,0.0,1.4966,-1.0,0.0},
		{2.0,2.0,0.0,0.5,0.0,0.0},
		{2.0,2.0,1.0,0.6342,1.0,0.0},
		{1.0,1.0,1.0,1.5,-1.0,0.0},
		{2.0,3.0,0.0,0.5333,2.0,0.0},
		{2.0,3.0,1.0,0.5664,3.0,0.0},
		{0.0,0.0,1.0,0.5026,-1.0,0.0},
		{1.0,4.0,0.0,0.5,-1.0,0.0},
		{2.0,5.0,0.0,0.55,-1.0,0.0},
		{3.0,6.0,0.0,0.5998,-1.0,0.0},
		{4.0,7.0,0.0,1.4856,-1.0,0.0},
		{5.0,8.0,0.0,1.4832,3.0,0.0},
		{5.0,8.0,1.0,1.5223,-1.0,0.0},
		{6.0,9.0,0.0,0.5,-1.0,0.0},
		{7.0,10.0,0.0,0.6339,-1.0,0.0},
		{8.0,17.0,0.0,0.5,3.0,0.0},
		{8.0,17.0,1.0,0.6398,0.0,0.0},
		{7.0,10.0,1.0,0.5,-1.0,0.0},
		{8.0,11.0,2.0,4.0,0.0,0.0},
		{8.0,11.0,2.0,5.0,1.0,0.0},
		{6.0,9.0,1.0,0.5,1.0,0.0},
		{4.0,7.0,1.0,1.555,-1.0,0.0},
		{5.0,12.0,0.0,0.5087,-1.0,0.0},
		{6.0,13.0,0.0,0.5668,1.0,0.0},
		{6.0,13.0,1.0,0.5221,-1.0,0.0},
		{7.0,14.0,0.0,0.6243,1.0,0.0},
		{7.0,14.0,1.0,0.4335,0.0,0.0},
		{5.0,12.0,1.0,0.55,-1.0,0.0},
		{6.0,15.0,0.0,0.5,-1.0,0.0},
		{7.0,16.0,0.0,0.5067,3.0,0.0},
		{7.0,16.0,1.0,0.5314,-1.0,0.0},
		{8.0,17.0,0.0,0.5,3.0,0.0},
		{8.0,17.0,1.0,0.6398,0.0,0.0},
		{6.0,15.0,1.0,0.4126,1.0,0.0},
		{3.0,6.0,1.0,0.5,1.0,0.0},
		{2.0,5.0,1.0,0.54,3.0,0.0},
		{1.0,4.0,1.0,0.5952,-1.0,0.0},
		{2.0,18.0,0.0,0.6342,-1.0,0.0},
		{3.0,19.0,2.0,1.0,0.0,0.0},
		{3.0,19.0,2.0,2.0,1.0,0.0},
		{2.0,18.0,1.0,0.5008,-1.0,0.0},
		{3.0,20.0,0.0,0.5,-1.0,0.0},
		{4.0,2.0,0.0,0.5,0.0,0.0},
		{4.0,2.0,1.0,0.4126,-1.0,0.0},
		{5.0,21.0,0.0,0.5998,-1.0,0.0},
		{6.0,17.0,0.0,0.5,3.0,0.0},
		{6.0,17.0,1.0,0.6398,0.0,0.0},
		{5.0,21.0,1.0,0.4993,-1.0,0.0},
		{6.0,22.0,2.0,3.0,2.0,0.0},
		{6.0,22.0,3.0,3.0,1.0,0.0},
		{3.0,20.0,1.0,0.6342,-1.0,0.0},
		{4.0,17.0,0.0,0.5,2.0,0.0},
		{4.0,17.0,1.0,0.6398,0.0,0.0}
	};

	/**
	 * [<unused>, <label index 1>, <unused>, <value 1>, <label index 2>, <unused>, <value 2>, <result code>]
	 * The result code is taken when both feature values equal the given values.
	 */
	private static final int[][] INDEX_RULES = new int[][]{
		{0,23,2,3,25,2,2,3},
		{0,23,2,2,25,2,2,3},
		{0,23,2,2,24,2,2,3},
		{0,23,2,3,24,2,2,3},
		{0,23,2,4,24,2,2,3},
		{0,23,2,4,25,2,2,3}
	};


	/**
	 * Read three at a time around each rule's position: for the rule at 1-based position p, delta
	 * is entry 3p minus entry 3p-1 plus entry 3p+1. For the first rule (p = 1) that is 0.125 - 0.0
	 * + 0.6666667 = 0.7916667. Every rule position that gets tested must keep index 3p+1 inside
	 * this array.
	 */
	private static final double[] PROBABILITIES = new double[]{
		0.0,0.875,0.0,0.125,0.6666667,0.3333333,1.0,0.75,0.25,0.9896907,
		0.0103093,0.1111111,0.8888889,0.4375,0.5625,0.6,0.4,0.1666667,0.8333333,0.0238095,0.9761905,0.5,
		0.7142857,0.2857143,0.375,0.2142857,0.0714286,0.990099,0.0049505,0.014218,0.985782,0.3793103,
		0.6206897,0.96875,0.03125,0.2,0.8571429,0.1428571,0.0666667,0.9333333,0.0054054,0.9945946,
		0.9411765,0.0588235,0.9791667,0.0208333,0.0212766,0.9787234,0.5714286,0.996337,0.003663,0.8,
		0.9871795,0.0064103,0.4285714,0.0129032,0.9870968,0.0625,0.9375,0.6153846,0.3846154,0.0062305,
		0.9937695,0.9982095,0.0017905,0.0408163,0.9591837,0.625,0.9993174,0.0006826,0.7777778,0.2222222,
		0.5555556,0.0344828,0.9655172,0.009009,0.990991,0.952381,0.047619,0.9875,0.0125,0.9794521,
		0.010274,0.0689655,0.9310345,0.9866667,0.0133333,0.0147783,0.9852217,0.9974182,0.0017212,0.0008606,
		0.6923077,0.3076923,0.0087719,0.9912281,0.032967,0.967033,0.9753086,0.0185185,0.0061728,0.9978738,
		0.0021262,0.05,0.95,0.9545455,0.0454545,0.9666667,0.0333333,0.037037,0.8518519,0.6111111,
		0.0336134,0.9663866,0.002551,0.997449,0.1818182,0.8181818,0.1875,0.78125,0.9957447,0.0042553,
		0.1052632,0.8947368,0.0895522,0.9104478,0.0363636,0.9636364,0.0088757,0.9911243,0.0571429,
		0.9428571,0.9990637,0.0009363,0.0208333,0.0212766,0.9787234,0.0049505,0.014218,0.985782,0.5625,
		0.6,0.010274,0.9791667,0.0208333,0.0212766,0.0061728,0.9978738,0.0021262,0.05,0.8333333,0.0238095,
		0.8333333,0.4285714,0.9791667,0.8,0.9993174,0.9875,0.8571429,0.996337,0.9791667,0.0344828,
		0.9655172,0.9411765,0.9411765
	};
	
	
	/**
	 * Raw feature values kept as strings and filled by populateFields; numeric tests parse them
	 * with Double.parseDouble and string tests compare them exactly. They stay null when the
	 * constructor gets an array of the wrong length.
	 */
	private String childNodeNameUnit;
	private String engNextSibAnyHasText;
	private String engParentTextIndent;
	private String engPrevSibNodeTextStatus;
	private String styleWidthUnit;
	private String einkHfHasListNumbering;
	private String einkHfHasSiblingWithSameIndent;
	private String einkLfNodeHasSingleRundata;
	private String idealNfMatchingHangingIndent;
	private String idealNfParentHasSingleRundata;
	private String ipadLfHasSiblingWithSameIndent;
	private String prevSibNodeProcessable;
	private String nextSibNodeProcessable;
	private String engTabletLfNextSiblingBoxInSameRunCount;
	private String einkHfMultiTableColCount;
	private String einkNfMultiTableColCount;
	private String idealNfMultiTableColCount;
	private String ipadVhfMultiTableColCount;
	private String ipadNfMatchingHangingIndent;
	private String ipadNfParentHasSingleRundata;
	private String engNodeTextLengthBins;
	private String einkNfNodeHasSingleRundata;
	private String tabletLfMultiTableColCount;
	private String engParentCurrentTextStatus;
	private String idealNfNodeHasSingleRundata;
	private String parentNodeChildrenCount;
	

	/**
	 * Check the label counts of a sample against fixed bounds per layout.
	 *
	 * @param labelCntMap
	 *            label counts keyed by layout name
	 * @return false if a count falls into its rejected range
	 */
	public static boolean isPlausibleSample(HashMap<String, Integer> labelCntMap){
		// labelCntMap must hold a count for BLOCK, INLINE, LIST and TABLE; a missing key makes get
		// return null and the unboxing throws NullPointerException.
		if((labelCntMap.get(RenderLayout.BLOCK.toString()) <= 56.74) && (labelCntMap.get(RenderLayout.BLOCK.toString()) >= 58.33)){
			return false;
		}
		if((labelCntMap.get(RenderLayout.INLINE.toString()) <= 14.91) && (labelCntMap.get(RenderLayout.INLINE.toString()) >= 16.1)){
			return false;
		}
		if((labelCntMap.get(RenderLayout.LIST.toString()) <= 15.89) && (labelCntMap.get(RenderLayout.LIST.toString()) >= 17.05)){
			return false;
		}
		if((labelCntMap.get(RenderLayout.TABLE.toString()) <= 9.93) && (labelCntMap.get(RenderLayout.TABLE.toString()) >= 11.24)){
			return false;
		}
		
		return true;
	}
	

	/**
	 * Get stable order list of labels.
	 * @return lable list
	 */
	public static String[] getLabels() {
		return LABELS;
	}

	/**
	 * Translate classification code to node type
	 *
	 * @param code
	 *            classification code
	 * @return node type
	 */
	private static RenderLayout typeFromCode(int code) {
		// Codes follow the CODE_ constants; -1, which means no rule produced a result, falls
		// through to UNKNOWN like any other value.
		switch (code) {
		case CODE_LIST:
			return RenderLayout.LIST;
		case CODE_TABLE:
			return RenderLayout.TABLE;
		case CODE_INLINE:
			return RenderLayout.INLINE;
		case CODE_BLOCK:
			return RenderLayout.BLOCK;
		}
		return RenderLayout.UNKNOWN;
	}

	/**
	 * labels must hold one value per LABELS entry, in the same order; with any other length no
	 * field is set and classify then throws NullPointerException when parsing the first rule's
	 * value.
	 */
	public NodeTypeClassifier(String[] labels){
		populateFields(labels);
	}
	
	/**
	 * Classify the node by predefined rules
	 *
	 * @return the calculated node type
	 */
	public RenderLayout classify() {
		// Keys are the label numbers stored in column 1 of RULES and in INDEX_RULES, not positions
		// in LABELS. Every key from 0 to 25 is present, so a rule naming a label outside that
		// range would read null.
		Map<Integer, String> labelToValueMap = new HashMap<Integer, String>() {{
			put(10, engNextSibAnyHasText);
			put(18, tabletLfMultiTableColCount);
			put(17, engParentTextIndent);
			put(6, einkLfNodeHasSingleRundata);
			put(4, idealNfMatchingHangingIndent);
			put(3, idealNfMultiTableColCount);
			put(12, einkHfHasSiblingWithSameIndent);
			put(16, idealNfParentHasSingleRundata);
			put(22, childNodeNameUnit);
			put(0, einkNfMultiTableColCount);
			put(9, engTabletLfNextSiblingBoxInSameRunCount);
			put(5, ipadNfMatchingHangingIndent);
			put(20, einkNfNodeHasSingleRundata);
			put(2, einkHfHasListNumbering);
			put(7, engNodeTextLengthBins);
			put(14, ipadVhfMultiTableColCount);
			put(15, ipadNfParentHasSingleRundata);
			put(1, einkHfMultiTableColCount);
			put(21, idealNfNodeHasSingleRundata);
			put(19, styleWidthUnit);
			put(13, ipadLfHasSiblingWithSameIndent);
			put(11, engParentCurrentTextStatus);
			put(8, engPrevSibNodeTextStatus);
			put(23, parentNodeChildrenCount);
			put(24, prevSibNodeProcessable);
			put(25, nextSibNodeProcessable);
		}};

		// string values referenced by the rules of mode 2 and 3


		final Map<Double, String> stringValues = new HashMap<Double, String>() {{
			// Keys are the values in column 3 of mode 2 and 3 rules. Comparison is exact, so a
			// rule whose value is 4.0 needs the feature string "3.0", and "3" does not match it.
			put(1.0, "px");
			put(2.0, "");
			put(3.0, "P");
			put(4.0, "3.0");
			put(5.0, "4.0");
		}};

		
		// Holds the depth (column 0) of the last failed row, or -1 after a match. While it is not
		// -1, only rows with that same depth are tested, so a failed test skips the rows below it
		// until the next row of equal depth. A match lets the very next row be tested whatever its
		// depth.
		int previousSection = -1;
		// Counts every row, tested or skipped, so it equals the current row's 1-based position and
		// selects that row's PROBABILITIES entries.
		int section = 0;
		// Stays -1 unless a matching rule carries a code other than -1; the first such match ends
		// the scan.
		int result = -1;
		for (double[] item : RULES) {
			section++;
			final int nextpreviousSection = (int) item[0];
			// Example: row 0 has depth 0 and tests label 0. If it fails, previousSection becomes
			// 0, and rows 1 to 6 (depths 1 and 2) are skipped up to row 7, the next depth-0 row,
			// which tests the same label with mode 1.
			if (previousSection == -1 || nextpreviousSection == previousSection) {
				final int index = (int) item[1];
				final double mode = item[2];
				final double value = item[3];
				final int nextSection = (int) item[4];
				final String aiValue = labelToValueMap.get(index);
				// Modes 2 and 3 compare strings through stringValues and apply no tolerance; a
				// null feature value here throws NullPointerException.
				if(mode == 2 ){
					if(aiValue.compareTo(stringValues.get(value)) == 0){
						if(nextSection != -1){
							result = nextSection;
							break;
						}
						// A matching rule without a code opens its branch: the next row is tested
						// whatever its depth.
						previousSection = -1;
					}else{
						previousSection = nextpreviousSection;
					}
				}else if(mode == 3){
					if(aiValue.compareTo(stringValues.get(value)) != 0){
						if(nextSection != -1){
							result = nextSection;
							break;
						}
						
						previousSection = -1;
					}else{
						previousSection = nextpreviousSection;
					}
					
				}else{
					// Numeric modes need a parsable feature string; a non-numeric value throws
					// NumberFormatException out of classify.
					final double numericValue = Double.parseDouble(aiValue);
					// three probability slots per rule
					int mainAxisIndex = section * SLOT_COUNT;
					final double tolerance;
					// Worked for the first row: delta 0.7916667 times UPPER_MARGIN 0.084453 gives
					// a tolerance of about 0.0669, so row 0 matches only when the value exceeds
					// about 0.5791 rather than 0.5122.
					final double delta = PROBABILITIES[mainAxisIndex] -
							             PROBABILITIES[mainAxisIndex - 1] +
					                     PROBABILITIES[mainAxisIndex + 1];
					// Mode 0 needs the value to be strictly above threshold plus tolerance, and
					// mode 1 needs it at or below threshold minus tolerance, so a value between
					// the two widened bounds fails both tests of a pair.
					if(mode == 0){
						tolerance = delta * UPPER_MARGIN;
						if(numericValue > (value + tolerance)){
							if(nextSection != -1){
								result = nextSection;
								break;
							}
							previousSection = -1;
						}else{
							previousSection = nextpreviousSection;
						}
					} else if(mode == 1){
						tolerance = delta * LOWER_MARGIN;
						if(numericValue <=(value - tolerance)){
							if(nextSection != -1){
								result = nextSection;
								break;
							}
							previousSection = -1;
						}else{
							previousSection = nextpreviousSection;
						}
					}
					
				}
			}
		}
		// INDEX_RULES are checked even when the tree produced a code and can replace it; if
		// neither step yields a code from 0 to 3 the result is UNKNOWN.
		result = refineType(result, labelToValueMap);
		return typeFromCode(result);
	}

	/**
	 * refine predicted type by indexRules
	 *
	 */
	private static int refineType(int code, Map<Integer, String> labelToValueMap) {
		// Scans INDEX_RULES in order and returns the code of the first row whose two feature
		// values both match; without a match the tree's code passes through unchanged.
		int result = code;
		for (int[] item : INDEX_RULES) {
			// Expected values are int columns turned into strings, so a feature must read exactly
			// "2", not "2.0". Example: parentNodeChildrenCount "2" with nextSibNodeProcessable "2"
			// fails the first row, which wants "3", then matches the second and returns code 3,
			// INLINE.
			final String value1 = String.valueOf(item[3]);
			final String value2 = String.valueOf(item[6]);
			final String aiValue1 = labelToValueMap.get(item[1]);
			final String aiValue2 = labelToValueMap.get(item[4]);
			if( (aiValue1.compareTo(value1)==0)  && (aiValue2.compareTo(value2)==0)){
				result = item[7];
				break;
			}
		}
		return result;
	}
	
	 private void populateFields(String[] labelsList) {
	    	
	    	// With a wrong length the method leaves every field null rather than filling only some
	    	// of them.
	    	if ( (labelsList.length) != (LABELS.length)) {
	    		return;
	    	}
	    	
	    	// Assignment order follows LABELS; adding a feature needs an entry in LABELS, a field,
	    	// a line here and a key in the map built in classify.
	    	childNodeNameUnit 							 = labelsList[0];
	    	engNextSibAnyHasText 						 = labelsList[1];
	    	engParentTextIndent 						 = labelsList[2];
	    	engPrevSibNodeTextStatus 					 = labelsList[3];
	    	styleWidthUnit 								 = labelsList[4];
	    	einkHfHasListNumbering 						 = labelsList[5];
	    	einkHfHasSiblingWithSameIndent 				 = labelsList[6];
	    	einkLfNodeHasSingleRundata 					 = labelsList[7];
	    	idealNfMatchingHangingIndent 				 = labelsList[8];
	    	idealNfParentHasSingleRundata 				 = labelsList[9];
	    	ipadLfHasSiblingWithSameIndent 				 = labelsList[10];
	    	prevSibNodeProcessable 						 = labelsList[11];
	    	nextSibNodeProcessable 						 = labelsList[12];
	    	engTabletLfNextSiblingBoxInSameRunCount 	 = labelsList[13];
	    	einkHfMultiTableColCount 					 = labelsList[14];
	    	einkNfMultiTableColCount 					 = labelsList[15];
	    	idealNfMultiTableColCount 					 = labelsList[16];
	    	ipadVhfMultiTableColCount 					 = labelsList[17];
	    	ipadNfMatchingHangingIndent 				 = labelsList[18];
	    	ipadNfParentHasSingleRundata 				 = labelsList[19];
	    	engNodeTextLengthBins 						 = labelsList[20];
	    	einkNfNodeHasSingleRundata 					 = labelsList[21];
	    	tabletLfMultiTableColCount 					 = labelsList[22];
	    	engParentCurrentTextStatus 					 = labelsList[23];
	    	idealNfNodeHasSingleRundata 				 = labelsList[24];
	    	parentNodeChildrenCount 					 = labelsList[25];
	   }
}
