/*
 * Turns one node's raw feature map into the ordered value array that NodeTypeClassifier reads, and
 * returns that classifier's RenderLayout. build runs a fixed pipeline on the shared map. First,
 * value/unit features are split into a number and a unit. Then missing keys get defaults, and
 * derived ENG_ labels are computed from the raw values. Finally the classifier's labels are looked
 * up in order. Every step reads and writes the same map in place, so the caller's map ends up
 * holding the split, defaulted and derived entries too.
 */
package com.amazon.adapter.feature;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.amazon.adapter.render.RenderLayout;

// This class build features that will be used in NodeTypeClassifier to classify each node
public class FeatureBuilder
{
    /**
     * Map handed in by the caller, not a copy; every step of the pipeline adds or overwrites
     * entries in it.
     */
    private final Map<String, String> features;

    public FeatureBuilder(final Map<String, String> features)
    {
        this.features = features;
    }

    // Convert raw strings to values that are being consumed by NodeTypeClassifier
    private String[] buildValues()
    {
        // The order matters: expandUnits has to run before the setters parse widths and indents,
        // so they see bare numbers. fillDefaults runs after expandUnits, so keys it adds never get
        // a _UNIT companion.
        final String[] values;

        // 1- Convert value/unit style features to two values, one containing numbers and other one
        // containing unit
        expandUnits();

        // 2- Fill all values with default value if it is not specified in feature builder. This assures
        // all field in values array are initialized
        fillDefaults();

        // 3- Build final values that are dependent on other values, we have some rules that depends on
        // another rule's output.
        computeAll();

        // 4- Create an array of values with their specific order (order is
        // defined by NodeTypeClassifier)
        values = lookupValues();

        return values;
    }

    /**
     * Builds the array positionally, so index k carries the value for the classifier's k-th label.
     * A label with no entry in the map yields a null element rather than an error.
     */
    private String[] lookupValues()
    {
        // We initialize values for each node from current feature builder
        String[] names = NodeTypeClassifier.getLabels();
        String[] newValues = new String[names.length];

        for (int k = 0; k < names.length; k++)
        {
            // Locale.ENGLISH keeps the upper-casing independent of the default locale, so letters
            // such as 'i' map to 'I' and match the stored keys.
            String name = names[k].toUpperCase(Locale.ENGLISH);
            newValues[k] = features.get(name);
        }

        return newValues;
    }

    /**
     * Each call reruns the whole pipeline on the same map, including expandUnits on values it may
     * already have split.
     */
    public RenderLayout build()
    {
        String[] values = buildValues();
        NodeTypeClassifier classifier = new NodeTypeClassifier(values);
        return classifier.classify();
    }

    /**
     * Marks whether the first child has text: "0" only when its text length parses to exactly 0. A
     * missing or empty length keeps the default "1", and so does any non-zero length, e.g. "12"
     * gives "1".
     */
    private void setChild0TextStatus()
    {
        String label = HeuristicKey.ENG_CHILD_0_TEXT_STATUS.toString();
        // when there is no text
        String value = "1";
        String select = HeuristicKey.CHILD_0_NODE_TEXT_LENGTH.toString();

        String selectValue = features.get(select);
        if (selectValue != null && !selectValue.isEmpty())
        {
            double length = NodeUtils.parseDoubleOrZero(selectValue);

            if (length == 0)
            {
                value = "0";
            }
            else
            {
                value = "1";
            }

        }

        features.put(label, value);
    }

    /**
     * Buckets the first child's width against 100: 0 gives "0.0", below 100 (negatives included)
     * gives "1.0", exactly 100 gives "2.0" and above 100 gives "3.0". A missing or empty width
     * gives "4.0". For example "50" gives "1.0" and "120" gives "3.0".
     */
    private void setChild0WidthStatus()
    {
        String label = HeuristicKey.ENG_CHILD_0_WIDTH.toString();
        String value = "";
        String select = HeuristicKey.CHILD_0_STYLE_WIDTH.toString();

        String selectValue = features.get(select);
        if (selectValue != null && !selectValue.isEmpty())
        {
            double length = NodeUtils.parseDoubleOrZero(selectValue);

            if (length == 0)
            {
                value = "0.0";
            }
            else if (length < 100)
            {
                value = "1.0";
            }
            else if (length == 100)
            {
                value = "2.0";
            }
            else if (length > 100)
            {
                value = "3.0";
            }
            else
            {
                value = "5.0";
            }
        }
        else
        {
            value = "4.0";
        }

        features.put(label, value);
    }

    /**
     * Same rule as setChild0TextStatus for the second child: a length of 0 gives "0", while any
     * other length, or none at all, gives "1".
     */
    private void setChild1TextStatus()
    {
        String label = HeuristicKey.ENG_CHILD_1_TEXT_STATUS.toString();
        String value = "";
        String select = HeuristicKey.CHILD_1_NODE_TEXT_LENGTH.toString();

        String selectValue = features.get(select);
        if (selectValue != null && !selectValue.isEmpty())
        {
            double length = NodeUtils.parseDoubleOrZero(selectValue);

            if (length == 0)
            {
                value = "0";
            }
            else
            {
                value = "1";
            }

        }
        else
        {
            // when there is no text
            value = "1";
        }

        features.put(label, value);
    }

    /**
     * Only whole counts 0, 1 and 2 get their own bucket. Anything else, such as 5 or 1.5, falls
     * into "3.0", and so does a missing or empty count.
     */
    private void setParentChildRenderBoxStatus()
    {
        String label = HeuristicKey.ENG_EINK_HF_PARENT_CHILD_RENDER_BOX_COUNT.toString();
        String value = "";
        String select = HeuristicKey.EINK_HF_PARENT_CHILD_RENDER_BOX_COUNT.toString();

        String selectValue = features.get(select);
        if (selectValue != null && !selectValue.isEmpty())
        {
            double length = NodeUtils.parseDoubleOrZero(selectValue);

            if (length == 0)
            {
                value = "0.0";
            }
            else if (length == 1)
            {
                value = "1.0";
            }
            else if (length == 2)
            {
                value = "2.0";
            }
            else
            {
                value = "3.0";
            }
        }
        else
        {
            // default value
            value = "3.0";
        }

        features.put(label, value);
    }

    /**
     * Unlike the render-box count, a missing or empty count is treated as 0 here, so it lands in
     * "0.0" rather than the catch-all "3.0". For example "2" gives "2.0" and "4" gives "3.0".
     */
    private void setLfSiblingRunStatus()
    {
        String label = HeuristicKey.ENG_EINK_LF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT.toString();
        String value = "";
        String select = HeuristicKey.EINK_LF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT.toString();

        String selectValue = features.get(select);
        double length = 0.0;
        if (selectValue != null && !selectValue.isEmpty())
        {
            length = NodeUtils.parseDoubleOrZero(selectValue);
        }

        if (length == 0)
        {
            value = "0.0";
        }
        else if (length == 1)
        {
            value = "1.0";
        }
        else if (length == 2)
        {
            value = "2.0";
        }
        else
        {
            value = "3.0";
        }

        features.put(label, value);

    }

    /**
     * "1" means some next sibling has text. A present but empty value, or one that parses to 0,
     * gives "0". An absent key falls back to "1", so a missing feature counts as having text.
     */
    private void setNextSibAnyHasText()
    {
        String label = HeuristicKey.ENG_NEXT_SIB_ANY_HAS_TEXT.toString();
        String value = "";
        String select = HeuristicKey.NEXT_SIB_ANY_NODE_PURE_TEXT_LENGTH.toString();

        if (features.containsKey(select))
        {
            String indent = features.get(select);
            if (indent.isEmpty())
            {
                // when there is no text in sibling
                value = "0";
            }
            else
            {
                if (NodeUtils.parseDoubleOrZero(indent) == 0)
                {
                    value = "0";
                }
                else
                {
                    value = "1";
                }
            }
        }
        else
        {
            // fall back value
            value = "1";
        }

        features.put(label, value);
    }

    /**
     * Three-way status that tells apart no value ("0"), a length of zero or below ("1", anything
     * under 1e-06) and real text ("2"). An absent key gives "0", the same as an empty value.
     */
    private void setNextSibTextStatus()
    {
        String label = HeuristicKey.ENG_NEXT_SIB_NODE_TEXT_STATUS.toString();
        String value = "";
        String key = HeuristicKey.NEXT_SIB_NODE_TEXT_LENGTH.toString();

        if (features.containsKey(key))
        {
            String indent = features.get(key);
            if (indent.isEmpty())
            {
                // when there is no text in sibling
                value = "0";
            }
            else if (NodeUtils.parseDoubleOrZero(indent) < 1e-06)
            {
                // when there is no text in sibling
                value = "1";
            }
            else
            {
                value = "2";
            }
        }
        else
        {
            // fall back value
            value = "0";
        }

        features.put(label, value);
    }

    /**
     * Bins the parent's integer text length: 0 gives "1", 1 gives "2", 2 gives "3" and anything
     * else, including negatives, gives "4". An absent key or empty value keeps "0". For example
     * "7" gives "4".
     */
    private void setParentTextLengthBins()
    {
        String label = HeuristicKey.ENG_NODE_TEXT_LENGTH_BINS.toString();
        String value = "0";
        String key = HeuristicKey.PARENT_NODE_TEXT_LENGTH.toString();

        if (features.containsKey(key))
        {
            String indent = features.get(key);
            if (indent.isEmpty())
            {
                // when there is no text in parent node
            }
            else if (NodeUtils.parseIntOrZero(indent) == 0)
            {
                value = "1";
            }
            else if (NodeUtils.parseIntOrZero(indent) == 1)
            {
                value = "2";
            }
            else if (NodeUtils.parseIntOrZero(indent) == 2)
            {
                value = "3";
            }
            else
            {
                value = "4";
            }
        }
        else
        {
            // fall back value
            value = "0";
        }

        features.put(label, value);
    }

    /**
     * Bins the node's own text length with small tolerances: empty gives "0", below 1e-06 gives
     * "1", up to about 1 gives "2", up to about 2 gives "3", otherwise "4". For example "0.5"
     * gives "2", "2" gives "3" and "3" gives "4". When the key is absent, nothing is written for
     * the label.
     */
    private void setNodeTextStatus()
    {
        String label = HeuristicKey.ENG_NODE_TEXT_STATUS.toString();
        String value = "";
        String key = HeuristicKey.NODE_TEXT_LENGTH.toString();

        if (features.containsKey(key))
        {
            String indent = features.get(key);
            if (indent.isEmpty())
            {
                // when there is no text in current node
                value = "0";
            }
            else if (NodeUtils.parseDoubleOrZero(indent) < 1e-06)
            {
                // when there is no text in current node
                value = "1";
            }
            else if (NodeUtils.parseDoubleOrZero(indent) < 1.000001)
            {
                value = "2";
            }
            else if (NodeUtils.parseDoubleOrZero(indent) < 2.000001)
            {
                value = "3";
            }
            else
            {
                value = "4";
            }

            features.put(label, value);
        }
    }

    /**
     * Compares the parent's text with this node's text plus the text of the nearest siblings.
     * childrenText is the parent's length minus the current node's length. For example, parent 30
     * and current 10 give 20. Then next 20 gives "0", prev 20 gives "1", and next 5 with prev 15
     * gives "2". Any other mix gives "3", and a childrenText of 0 or below gives "4".
     */
    private void setParentCurrentTextStatus()
    {
        String label = HeuristicKey.ENG_PARENT_CURRENT_TEXT_STATUS.toString();
        String value;
        int nextSibText = 0;
        int prevSibText = 0;
        int currentNodeTextLength = 0;
        int parentNodeTextLength = 0;

         String key = HeuristicKey.PARENT_NODE_TEXT_LENGTH.toString();
         if (features.containsKey(key))
         {
        String indent = features.get(key);
        if (!indent.isEmpty())
        {
            parentNodeTextLength = NodeUtils.parseIntOrZero(indent);
        }
         }

         key = HeuristicKey.NODE_TEXT_LENGTH.toString();
         if (features.containsKey(key))
         {
        currentNodeTextLength = NodeUtils.parseIntOrZero(features.get(key));
         }

         key = HeuristicKey.NEXT_SIB_ANY_NODE_PURE_TEXT_LENGTH.toString();
         String nextSibValue = features.get(key);
         if (features.containsKey(key))
         {
        if (!nextSibValue.isEmpty())
        {
            nextSibText = NodeUtils.parseIntOrZero(nextSibValue);
        }
         }

         key = HeuristicKey.PREV_SIB_ANY_NODE_PURE_TEXT_LENGTH.toString();
         // nextSibValue is reused here to hold the previous sibling's value, which is parsed into
         // prevSibText.
         nextSibValue = features.get(key);
         if (features.containsKey(key))
         {
        if (!nextSibValue.isEmpty())
        {
            prevSibText = NodeUtils.parseIntOrZero(nextSibValue);
        }
         }

         // Magnitude of parent text should be equal to sum of current node text
         // and text of her immediate siblings
         int childrenText = parentNodeTextLength - currentNodeTextLength;

         if (childrenText > 0)
         {
        if (nextSibText == childrenText)
        {
            value = "0";
        }
        else if (prevSibText == childrenText)
        {
            value = "1";
        }
        else if (nextSibText + prevSibText == childrenText)
        {
            value = "2";
        }
        else
        {
            value = "3";
        }
         }
         else
         {
        value = "4";
         }

         features.put(label, value);
    }

    /**
     * "1" only when the parent's left margin and text indent are both present, non-empty and both
     * parse to 0. For example "0" and "0" give "1", and "0" with "2" gives "0".
     */
    private void setParentMarginIndent()
    {
        String label = HeuristicKey.ENG_PARENT_MARGIN_INDENT.toString();
        String value = "";
        String keyMargin = HeuristicKey.PARENT_STYLE_MARGIN_LEFT.toString();
        String keyIndent = HeuristicKey.PARENT_STYLE_TEXT_INDENT.toString();

        String margin = features.get(keyMargin);
        String indent = features.get(keyIndent);

        if (margin != null && !margin.isEmpty() && indent != null && !indent.isEmpty())
        {
            double marginVal = NodeUtils.parseDoubleOrZero(margin);
            double indentVal = NodeUtils.parseDoubleOrZero(indent);

            // This rule is satisfied when both values are zero
            if (marginVal == 0 && indentVal == 0)
            {
                value = "1";
            }
            else
            {
                value = "0";
            }
        }
        else
        { // we don't have value for some of these features
            value = "0";
        }

        features.put(label, value);
    }

    /**
     * Takes the smallest of the parent's text indent, the parent's computed text indent and the
     * node's own text indent, then reports its sign. The start is 0 when the parent value is
     * empty, so only a negative value can lower it. For example 10, 4 and empty give 4, which is
     * "2", while 10 with -5 gives "0". An absent parent key gives "2".
     */
    private void setParentTextIndent()
    {
        String label = HeuristicKey.ENG_PARENT_TEXT_INDENT.toString();
        String value = "";
        String key = HeuristicKey.PARENT_STYLE_TEXT_INDENT.toString();

        if (features.containsKey(key))
        {
            double indentLength = 0;
            String keyComputed = HeuristicKey.PARENT_COMPUTED_STYLE_TEXT_INDENT.toString();
            String keyUI = HeuristicKey.STYLE_TEXT_INDENT.toString();

            String indent = features.get(key);
            if (!indent.isEmpty())
            {
                indentLength = NodeUtils.parseDoubleOrZero(indent);
            }

            indent = features.get(keyComputed);
            if (!indent.isEmpty() && NodeUtils.parseDoubleOrZero(indent) < indentLength)
            {
                indentLength = NodeUtils.parseDoubleOrZero(indent);
            }

            indent = features.get(keyUI);
            if (!indent.isEmpty() && NodeUtils.parseDoubleOrZero(indent) < indentLength)
            {
                indentLength = NodeUtils.parseDoubleOrZero(indent);
            }

            if (indentLength < 0)
            {
                value = "0";
            }
            else if (indentLength == 0)
            {
                value = "1";
            }
            else
            {
                // indentLength > 0
                value = "2";
            }
        }
        else
        { // we don't have value for this features
            value = "2";
        }

        features.put(label, value);
    }

    private void setPrevSibTextStatus()
    {
        String label = HeuristicKey.ENG_PREV_SIB_NODE_TEXT_STATUS.toString();
        String value = "";
        String key = HeuristicKey.PREV_SIB_NODE_TEXT_LENGTH.toString();

        if (features.containsKey(key))
        {
            String indent = features.get(key);
            // A previous sibling with no text, or with zero-length text, is replaced by the
            // nearest previous sibling that has text. The status below then describes that
            // fallback value.
            if (indent.isEmpty() || NodeUtils.parseDoubleOrZero(indent) < 1e-06)
            {
                // no text from prev sibling, fall down to prev sibling with text
                key = HeuristicKey.PREV_SIB_ANY_NODE_PURE_TEXT_LENGTH.toString();
                indent = features.get(key);
            }

            if (indent.isEmpty())
            {
                // when there is no text in sibling
                value = "0";
            }
            else if (NodeUtils.parseDoubleOrZero(indent) < 1e-06)
            {
                // when there is no text in sibling
                value = "1";
            }
            else
            {
                value = "2";
            }
        }
        else
        {
            // fall back value
            value = "0";
        }

        features.put(label, value);
    }

    /**
     * "1" when either immediate sibling has a text length above zero. Missing or empty lengths
     * count as 0, so a node with no siblings gets "0".
     */
    private void setSibHasText()
    {
        String label = HeuristicKey.ENG_SIB_HAS_TEXT.toString();
        String value = "";

        double indentPrev = 0;
        String key = HeuristicKey.PREV_SIB_NODE_TEXT_LENGTH.toString();
        if (features.containsKey(key))
        {
            String indent = features.get(key);
            if (!indent.isEmpty())
            {
                indentPrev = NodeUtils.parseDoubleOrZero(indent);
            }
        }

        double indentNext = 0;
        key = HeuristicKey.NEXT_SIB_NODE_TEXT_LENGTH.toString();
        if (features.containsKey(key))
        {
            String indent = features.get(key);
            if (!indent.isEmpty())
            {
                indentNext = NodeUtils.parseDoubleOrZero(indent);
            }
        }

        if (indentPrev > 0 || indentNext > 0)
        {
            value = "1";
        }
        else
        {
            // fall back value
            value = "0";
        }

        features.put(label, value);
    }

    /**
     * Checks whether the widths of the node and its siblings add up to exactly 100, and tries the
     * cases in order. Missing widths count as 0, so a current width of 100 with no previous
     * sibling already matches the first test and gives "0", not "3". "3" needs every sum to miss
     * 100, e.g. prev 20, current 100, next 30.
     */
    private void setSibWidthStatus()
    {
        String label = HeuristicKey.ENG_SIB_WIDTH.toString();
        double prevIndent = 0;
        String key = HeuristicKey.PREV_SIB_STYLE_WIDTH.toString();
        String indent = features.get(key);
        if (indent != null && !indent.isEmpty())
        {
            prevIndent = NodeUtils.parseDoubleOrZero(indent);
        }

        double currentIndent = 0;
        key = HeuristicKey.STYLE_WIDTH.toString();
        indent = features.get(key);

        if (indent != null && !indent.isEmpty())
        {
            currentIndent = NodeUtils.parseDoubleOrZero(indent);
        }

        double nextIndent = 0;
        key = HeuristicKey.NEXT_SIB_STYLE_WIDTH.toString();
        indent = features.get(key);

        if (indent != null && !indent.isEmpty())
        {
            nextIndent = NodeUtils.parseDoubleOrZero(indent);
        }

        final String value;

        if (prevIndent + currentIndent == 100.0)
        {
            value = "0";
        }
        else if (nextIndent + currentIndent == 100)
        {
            value = "1";
        }
        else if (prevIndent + currentIndent + nextIndent == 100)
        {
            value = "2";
        }
        else if (currentIndent == 100)
        {
            value = "3";
        }
        else
        {
            value = "4";
        }

        features.put(label, value);
    }

    /**
     * Builds a composite token from three parts: whether the width is available, whether it equals
     * the string "100", and whether it equals the previous sibling's width. The comparisons are on
     * strings, so "50" and "50.0" count as unequal. For example prev "50" with current "50" joins
     * WIDTH_AVL, WIDTH_NCENT and SIB_EQ.
     */
    private void setStyleWidthStatus()
    {

        String prevWidth = features.get(HeuristicKey.PREV_SIB_STYLE_WIDTH.toString());

        String key = HeuristicKey.STYLE_WIDTH.toString();
        String currentWidth = features.get(key);

        String siblingWidth = "SIB_UEQ";
        if (prevWidth != null)
        {
            if (prevWidth.compareTo(currentWidth) == 0)
            {
                siblingWidth = "SIB_EQ";
            }
        }

        String widthVal = "WIDTH_NCENT";

        if (currentWidth != null)
        {
            if (currentWidth.compareTo("100") == 0)
            {
                widthVal = "WIDTH_CENT";
            }
        }

        String widthAvl = "WIDTH_AVL";

        if (currentWidth == null || currentWidth.isEmpty())
        {
            widthAvl = "WIDTH_UAVL";
        }

        String value = NodeUtils.join(widthAvl, widthVal, siblingWidth);
        features.put(HeuristicKey.ENG_STYLE_WIDTH.toString(), value);
    }

    /**
     * Same buckets as the e-ink count: a missing or empty count is 0, so it gives "0.0", and 3 or
     * more gives "3.0".
     */
    private void setTabletLfRunStatus()
    {
        String label = HeuristicKey.ENG_TABLET_LF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT.toString();
        String value = "";
        String select = HeuristicKey.TABLET_LF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT.toString();

        String selectValue = features.get(select);
        double length = 0.0;
        if (selectValue != null && !selectValue.isEmpty())
        {
            length = NodeUtils.parseDoubleOrZero(selectValue);
        }

        if (length == 0)
        {
            value = "0.0";
        }
        else if (length == 1)
        {
            value = "1.0";
        }
        else if (length == 2)
        {
            value = "2.0";
        }
        else
        {
            value = "3.0";
        }

        features.put(label, value);
    }

    /**
     * Only three buckets here, and the labels have no ".0" suffix: 0 gives "0", 1 gives "1", and
     * anything else, including 1.5, gives "2".
     */
    private void setTabletVhfRunStatus()
    {
        String label = HeuristicKey.ENG_TABLET_VHF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT.toString();
        String value = "";
        String select = HeuristicKey.TABLET_VHF_NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT.toString();

        String selectValue = features.get(select);
        double length = 0.0;
        if (selectValue != null && !selectValue.isEmpty())
        {
            length = NodeUtils.parseDoubleOrZero(selectValue);
        }

        if (length == 0)
        {
            value = "0";
        }
        else if (length == 1)
        {
            value = "1";
        }
        else
        {
            value = "2";
        }

        features.put(label, value);
    }

    /**
     * Returns early without writing the label when the parent length key is absent. Otherwise
     * empty gives "0", zero or below gives "1" and positive gives "2".
     */
    private void setParentNodeTextStatus()
    {
        String key = HeuristicKey.PARENT_NODE_TEXT_LENGTH.toString();

        if (!features.containsKey(key))
        {
            return;
        }
        String label = HeuristicKey.ENG_PARENT_NODE_TEXT_STATUS.toString();

        String value = "";
        String parentText = features.get(key);

        if (parentText.isEmpty())
        {
            value = "0";
        }
        else if (NodeUtils.parseDoubleOrZero(parentText) < 1e-06)
        {
            value = "1";
        }
        else
        {
            value = "2";
        }

        features.put(label, value);
    }

    /**
     * Each setter writes one derived label back into the same map, after units are split and
     * defaults are filled.
     */
    private void computeAll()
    {
        setChild0TextStatus();
        setChild0WidthStatus();
        setChild1TextStatus();
        setParentChildRenderBoxStatus();
        setLfSiblingRunStatus();
        setNextSibAnyHasText();
        setNextSibTextStatus();
        setNodeTextStatus();
        setParentMarginIndent();
        setPrevSibTextStatus();
        setSibWidthStatus();
        setTabletLfRunStatus();
        setTabletVhfRunStatus();
        setParentNodeTextStatus();
        setParentTextIndent();
        setSibHasText();
        setParentCurrentTextStatus();
        setParentTextLengthBins();
        setStyleWidthStatus();
    }

    /**
     * Only adds keys that are missing and never overwrites a value already given. Column counts
     * default to "0.0", layout flags to "0" and unit or box counts to the empty string.
     */
    private void fillDefaults()
    {

        for (String k : LayoutRuleKeys.columnCountKeys)
        {
            if (!features.containsKey(k))
            {
                features.put(k, "0.0");
            }
        }

        for (String k : LayoutRuleKeys.layoutFlagKeys)
        {
            if (!features.containsKey(k))
            {
                features.put(k, "0");
            }
        }

        for (String k : LayoutRuleKeys.unitAndBoxCountKeys)
        {
            if (!features.containsKey(k))
            {
                features.put(k, "");
            }
        }
    }

    // Split each value/unit style feature into a number, stored under its key, and a unit,
    // stored under the key with "_UNIT" appended.
    private void expandUnits()
    {
        String value;
        String key;

        // The loop walks a copy because adding the new _UNIT keys to the map being iterated would
        // change it during iteration. Because of the copy, the _UNIT keys added here are never
        // examined themselves.
        Map<String, String> featuresCopy = new HashMap<String, String>(features);

        for (Map.Entry<String, String> entry : featuresCopy.entrySet())
        {
            key = entry.getKey();
            value = entry.getValue();

            for (String k : LayoutRuleKeys.attributeNames)
            {
                // Matching is by suffix, so every key that ends in one of the attribute names is
                // split. The value always comes from the copy, so several matching suffixes write
                // the same result.
                if (key.endsWith(k))
                {
                    String unitKey = key + "_UNIT";

                    if (!value.isEmpty())
                    {
                        // Concrete unit value
                        List<String> numberUnit = NodeUtils.splitNumberUnit(value);
                        String number = numberUnit.get(0);
                        String unit = numberUnit.get(1);

                        features.put(key, number);
                        features.put(unitKey, unit);
                    }
                    else
                    {
                        // An empty value produces an empty number and an empty unit, so both keys
                        // exist for later lookups.
                        features.put(key, "");
                        features.put(unitKey, "");
                    }
                }
            }
        }
    }

}
