/*
 * Creates the two-level container structure for a math element and rewrites ex measures in a
 * computed style to em. buildMathElement returns a math container whose last child is the KVG
 * segment, which the math steps find by index and fill. The steps call normalizeExUnits on a style
 * after they have computed it.
 */
package com.amazon.adapter.common.mathml.annotation;

import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.math.UnitResolver;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class MathKvgBuilder {

    /**
     * Called once per buildMathElement, before the segment is added.
     */
    private MathAnnotator annotator;

    public MathKvgBuilder(MathAnnotator annotator) {
        this.annotator = annotator;
    }


    public LayoutContainer buildMathElement(RenderContext context, StyleCacheKey csMath, StyleCacheKey csKvg, StyledNode xhtmlNode) {

        BookFactory bookFactory = context.getBookContext().getBookFactory();
        ValueFactory cr = context.getBookContext().getValueFactory();

        LayoutContainer mathcontainer = bookFactory.createLayoutContainer();
        mathcontainer.setStyle(bookFactory.createStyle(csMath.toString()));
        mathcontainer.getDebugInfo().setProperty(PropertyKey.CLASSIFICATION, cr.createStringValue("math"));

        LayoutContainer kvgSegment = bookFactory.createLayoutContainer();
        kvgSegment.setStyle(bookFactory.createStyle(csKvg.toString()));
        kvgSegment.getDebugInfo().setProperty(PropertyKey.CLASSIFICATION, cr.createStringValue("mathsegment"));

        // The annotator runs before addChild, so any children it adds come before the segment and
        // the segment stays the last child.
        annotator.annotate(xhtmlNode, cr, mathcontainer);
        mathcontainer.getDebugInfo().setProperty(PropertyKey.PAN_ZOOM_VIEWER, cr.createStringValue("enabled"));
        mathcontainer.addChild(kvgSegment);

        return mathcontainer;
    }

    /*
     * Replaces the ex-based measures of the style with em-based ones.
     */
    public void normalizeExUnits(RenderContext context, ViewSource svgBox) {
        ValueFactory cr = context.getBookContext().getValueFactory();

        // Replacements are gathered first and applied after the loop, so the key set of styleProps
        // is not changed while it is iterated.
        Map<PropertyKey, PropertyValue2> toChange = new HashMap<>();
        PropertyMap styleProps = svgBox.getDescriptor();
        for (PropertyKey dim : styleProps.getKeys()) {
            PropertyValue2 dim_prop_val = styleProps.getProperty(dim);

            // Only measure values in ex are converted; values in other units and non-measure
            // values stay as they are.
            if (dim_prop_val.getType() == ValueType.VALUE_TYPE_MEASURE) {
                if (dim_prop_val.getMeasure().getUnit() == UnitType.UNIT_EX) {
                    putEmMeasure(cr, toChange, dim, dim_prop_val);
                }
            }
        }

        for (Entry<PropertyKey, PropertyValue2> e : toChange.entrySet()) {
            styleProps.removeProperty(e.getKey());
            styleProps.setProperty(e.getKey(), e.getValue());
        }
    }

    private void putEmMeasure(ValueFactory cr, Map<PropertyKey, PropertyValue2> toChange, PropertyKey dim, PropertyValue2 dim_prop_val) {
        double dim_val = dim_prop_val.getMeasure().getValue();
        Double Ex_to_Em_Factor = UnitResolver.DEFAULT_LINE_FACTOR;

        // The new value is the ex value times DEFAULT_LINE_FACTOR, in em; e.g. 3 ex with a factor
        // f becomes 3f em.
        toChange.put(dim, cr.createDoubleValueWithUnit(Ex_to_Em_Factor * dim_val, UnitType.UNIT_EM));
    }

}
