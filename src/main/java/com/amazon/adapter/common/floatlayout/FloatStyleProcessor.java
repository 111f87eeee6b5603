/*
 * Positions a floated element by pinning it at zero pixels to each side named in its -amzn-float
 * and float values. The sides are parsed in the constructor, before process strips those two
 * properties from the node, so the list survives the removal.
 */
package com.amazon.adapter.common.floatlayout;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/*
 * Element processor for elements styled with float or -amzn-float.
 */
public class FloatStyleProcessor extends AbstractElementProcessor {

    /**
     * All the sides the element is floated to.
     */
    private final List<String> floatSides = new ArrayList<String>();

    public FloatStyleProcessor(RenderContext context, StyledNode htmlStyledNode)
            throws CheckedLoggingException {
        super(context, htmlStyledNode);
        Validate.notNull(htmlStyledNode.getStyleMap(), "Input Tag Style Prop Map Cannot be null");
        // -amzn-float is parsed first, so its sides come before those of float. Duplicates are
        // kept; putting the same key again writes the same value.
        parseFloatSides(htmlStyledNode.getStyleMap().get("-amzn-float"));
        parseFloatSides(htmlStyledNode.getStyleMap().get("float"));
    }

    /**
     * Parses a comma separated float or -amzn-float value into its sides.
     */
    private void parseFloatSides(String justify) {
        if (justify == null) {
            return;
        }
        // Each comma-separated part is trimmed, so "top, left" yields top and left. An empty value
        // yields one empty side, which is later logged as unsupported.
        String[] sides = justify.split(",");
        for (String side : sides) {
            floatSides.add(side.trim());
        }
    }

    @Override
    protected void collectConsumedProperties() throws CheckedLoggingException {
        Set<String> prop = new HashSet<String>();
        prop.add("-amzn-float");
        prop.add("float");
        style.removeStyles(prop);
    }

    @Override
    protected void applyFloatStyles(Container2 parentlayout, Map<String, String> unmutableAttributes,
            Container2 floatElement) throws CheckedLoggingException {
        // One zero-pixel value is shared by every side written below.
        PropertyValue2 pv = context.getBookContext().getValueFactory()
                .createLongValueWithUnit(0L, UnitType.UNIT_PIXEL);
        for (String side : floatSides) {
            // Matching is exact and case-sensitive, so Top or none reaches the default branch,
            // which only logs the value and moves on to the next side.
            switch (side) {
            case "top":
                floatElement.getDebugInfo().put(PropertyKey.TOP, pv);
                break;
            case "bottom":
                floatElement.getDebugInfo().put(PropertyKey.BOTTOM, pv);
                break;
            case "left":
                floatElement.getDebugInfo().put(PropertyKey.LEFT, pv);
                break;
            case "right":
                floatElement.getDebugInfo().put(PropertyKey.RIGHT, pv);
                break;
            default:
                LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_PROPERTY_VALUE, new String[]{side});
            }
        }
    }
}
