/*
 * Shared constants for feature extraction: string keys and markers, numeric values in double, text
 * and code forms, and the relation categories that NeighborFeatureExtractor attaches to features
 * of a node's neighbors.
 */
package com.amazon.adapter.feature;

public class FeatureConstants {
    /**
     * Category string of NodeRelation.CURRENT, so the current node's own features carry an empty
     * relation category.
     */
    public static final String EMPTY = "";

    public static final String WIDTH_UAVL = "WIDTH_UAVL";
    public static final String WIDTH_AVL = "WIDTH_AVL";

    public static final String WIDTH_CENT = "WIDTH_CENT";
    public static final String WIDTH_NCENT = "WIDTH_NCENT";

    public static final String SIB_EQ = "SIB_EQ";
    public static final String SIB_UEQ = "SIB_UEQ";

    public static final double EPSILON = 0.000001;
    public static final int HUNDRED = 100;

    public static final String UNKNOWN = "UNKNOWN";
    public static final String UNIT_SUFFIX = "_UNIT";

    public static final double ZERO = 0;
    public static final double ONE = 1.0;
    public static final double TWO = 2.0;
    public static final double THREE = 3.0;
    public static final double FOUR = 4.0;
    public static final double FIVE = 5.0;

    /**
     * Each string equals Double.toString of the matching double above, e.g. Double.toString(TWO)
     * gives "2.0", while the _CODE strings below are the integer forms such as "2".
     */
    public static final String ZERO_STRING = "0.0";
    public static final String ONE_STRING = "1.0";
    public static final String TWO_STRING = "2.0";
    public static final String THREE_STRING = "3.0";
    public static final String FOUR_STRING = "4.0";
    public static final String FIVE_STRING = "5.0";

    public static final String ZERO_CODE = "0";
    public static final String ONE_CODE = "1";
    public static final String TWO_CODE = "2";
    public static final String THREE_CODE = "3";
    public static final String FOUR_CODE = "4";

    public static final String HUNDRED_CODE = "100";

    public static final String MARGIN_LEFT = "MARGIN_LEFT";
    public static final String LENGTH = "LENGTH";
    public static final String WIDTH = "WIDTH";
    public static final String INDENT = "INDENT";
    public static final String NODE_NAME = "NODE_NAME";
    public static final String EMPTY_VALUE = "";

    /**
     * Relation categories used by NeighborFeatureExtractor.NodeRelation: CHILD_0_ labels the first
     * element child and CHILD_1_ the second, counted from zero.
     */
    public static final String PARENT_ = "PARENT_";
    public static final String NEXT_SIB_ = "NEXT_SIB_";
    public static final String PREV_SIB_ = "PREV_SIB_";
    public static final String CHILD_1_ = "CHILD_1_";
    public static final String CHILD_0_ = "CHILD_0_";

    public static final String P_MARKER = "P";

}
