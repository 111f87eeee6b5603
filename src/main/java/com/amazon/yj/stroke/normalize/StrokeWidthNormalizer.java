/*
 * Caps an em-based stroke width on a style descriptor at TableConstants.RATIO_THRESHOLD, replacing
 * a larger value with a new em value created through the ValueFactory. Styles without a stroke
 * width, or with one in another unit, are logged and left unchanged, and values at or below the
 * threshold are not touched.
 */
package com.amazon.yj.stroke.normalize;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.constants.TableConstants;

import org.apache.commons.lang.Validate;

/**
 * Normalizes the stroke width to a known scale.
 */
public class StrokeWidthNormalizer {

    private static final Logger2 LOG = MessageLoaderFactory.getInstance();

    public static void normalize(final ViewSource modifiedStyle, final ValueFactory propertiesManager) {
        // Null arguments fail with IllegalArgumentException from Validate before any property is
        // read.
        Validate.notNull(modifiedStyle, "modifiedStyle should not be null for stroke width normalization");
        Validate.notNull(propertiesManager, "propertiesManager should not be null for stroke width normalization");

        PropertyValue2 strokePropValue = modifiedStyle.getDescriptor().getProperty(PropertyKey.STROKE_WIDTH);
        if (null == strokePropValue) {
            LOG.info(MessageCode.YJUNITNORMALIZER_GENERAL_INFO, "STROKE_WIDTH" +
                " property not found. Skipping normalization");
            return;
        }

        Double value = strokePropValue.getMeasure().getValue();
        UnitType unit = strokePropValue.getMeasure().getUnit();

        // Only em widths are compared, because the cap is written back as an em value; widths in
        // other units are skipped, not converted.
        if (unit != UnitType.UNIT_EM) {
            LOG.info(MessageCode.YJUNITNORMALIZER_GENERAL_INFO, "STROKE_WIDTH" +
                " unit not in em. Skipping normalization");
            return;
        }

        // For a threshold t, a width above t is logged with both values and rewritten as t em; a
        // width equal to t stays as it is.
        if (value > TableConstants.RATIO_THRESHOLD) {
            LOG.warn(MessageCode.YJUNITNORMALIZER_STROKE_WIDTH_GREATER_THAN_MAX,
                value.toString(), TableConstants.RATIO_THRESHOLD.toString());

            // Stroke widths above the threshold are clamped to the threshold
            modifiedStyle.getDescriptor().setProperty(PropertyKey.STROKE_WIDTH,
                propertiesManager.createDoubleValueWithUnit(TableConstants.RATIO_THRESHOLD, UnitType.UNIT_EM));
        }
    }

}
