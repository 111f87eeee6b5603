package com.amazon.math;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.style.YjStyleUtils;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.error.LogShortcuts;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.text.style.TextStyle;
import com.amazon.kfx.features.Pair;
import com.amazon.yj.constants.enums.ConversionUnit;
import com.amazon.yj.style.computed.ComputedStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnitResolver {

    public final static Map<UnitType, Double> POINTS_PER_UNIT;
    private final static Map<UnitType, Double> PIXELS_PER_UNIT;
    public final static Double HORIZONTAL_DEFAULT_SIZE;
    public final static Double VERTICAL_DEFAULT_SIZE;
    private final static Double EM_SIZE = 16.0;
    private final static Double POINTS_PER_INCH = 72.0;

    public final static Double DEFAULT_PARENT_DIMENSION;
    public final static Double DEFAULT_LINE_FACTOR = 0.44;
    public final static int DEFAULT_PARENT_RATIO;
    public final static Set<PropertyKey> HEIGHT_PROPERTIES;

    static {
        HORIZONTAL_DEFAULT_SIZE = 32.0;
        VERTICAL_DEFAULT_SIZE = 40.0;

        DEFAULT_PARENT_DIMENSION = HORIZONTAL_DEFAULT_SIZE * EM_SIZE;
        DEFAULT_PARENT_RATIO = (int)(DEFAULT_PARENT_DIMENSION / 
                HORIZONTAL_DEFAULT_SIZE);
    	POINTS_PER_UNIT = new HashMap<UnitType, Double>();
        POINTS_PER_UNIT.put(UnitType.UNIT_CENTI_METER, POINTS_PER_INCH / 2.54);
        POINTS_PER_UNIT.put(UnitType.UNIT_MILLI_METER, POINTS_PER_INCH / 25.4);
        POINTS_PER_UNIT.put(UnitType.UNIT_INCH, POINTS_PER_INCH);
        POINTS_PER_UNIT.put(UnitType.UNIT_PIXEL, POINTS_PER_INCH / 
                ConversionUnit.CONVERSION_TO_FIXED_UNITS.getDpi());
        
        PIXELS_PER_UNIT = new HashMap<UnitType, Double>();
        PIXELS_PER_UNIT.put(UnitType.UNIT_POINT, 4.0 / 3.0);

        // Define the properties that represent the height in a document type.
        HEIGHT_PROPERTIES = Collections.unmodifiableSet(new HashSet<PropertyKey>(Arrays.asList(PropertyKey.HEIGHT,
                PropertyKey.MAX_HEIGHT, PropertyKey.MIN_HEIGHT)));
    }

    
    /**
     * Calculate the default line size based on the mode of writing.
     * 
     * @param i_mode -- the given writing mode (orientation).
     * @return the default parent size double instance.
     */
    public static Double getDefaultLineSize(WritingMode i_mode) {
        return getDefaultParentSize(i_mode) * EM_SIZE;
    }

    
    /**
     * Calculate the default parent container size based on the given mode of
     * writing.
     * 
     * @param i_mode -- the given writing mode (orientation).
     * @return the default parent size double instance.
     */
    public static Double getDefaultParentSize(WritingMode i_mode) {
        if (i_mode == WritingMode.HORIZONTAL_TB) {
            return HORIZONTAL_DEFAULT_SIZE;
        }
        return VERTICAL_DEFAULT_SIZE;
    }


    /**
     * Get the dimension property key for the given property. 
     * 
     * @param propertyKey
     * @return
     */
    public static PropertyKey toDimensionProperty(PropertyKey propertyKey) {
        if (HEIGHT_PROPERTIES.contains(propertyKey)) {
            return PropertyKey.HEIGHT;
        } else {
            // just return width.
            return PropertyKey.WIDTH;
        }
    }

    /**
     * Converts the measures of the given style holder's descriptor.
     * 
     * @param btStyle
     * @param usePixels
     * @param i_valueFactory 
     */
    public static void convertHolder(ViewSource btStyle, boolean usePixels,
            ValueFactory i_valueFactory) {
        
        if (btStyle == null) {
            return;
        }

        PropertyMap btDescriptor = btStyle.getDescriptor();
        if (btDescriptor == null) {
            return;
        }

        convertEntries(btDescriptor, usePixels, i_valueFactory);
    }




    /**
     * Convert descriptor entries.
     * 
     * @param indexMap
     * @param usePixels -- true if pixel conversion is required.
     * @param i_valueFactory 
     */
    private static void convertEntries(PropertyMap indexMap, boolean usePixels,
            ValueFactory i_valueFactory) {

        List<PropertyKey> keys = indexMap.getKeys();
        if (keys == null) {
            return;
        }
        
        for (PropertyKey entryProperty : keys) {            
            PropertyValue2 entryValue = indexMap.getProperty(entryProperty);
            if (YjStyleUtils.isListValue(entryProperty, indexMap)) {
                convertListValues(indexMap, entryProperty, i_valueFactory,
                        usePixels);
                continue;
            }

            if (entryValue.getType().equals(ValueType.VALUE_TYPE_COMPOSITE)) {

                convertEntries(entryValue.getComposite(), usePixels,
                        i_valueFactory);
            } else {
                PropertyValue2 convertedValue = convertMeasure(entryValue,
                        i_valueFactory, usePixels);
                if (convertedValue != null) {
                    indexMap.setProperty(entryProperty, convertedValue);
                }
            }
        }

    }

    /**
     * @param indexMap
     * @param entryProperty
     * @param i_valueFactory
     * @param usePixels
     */
    public static 
            void convertListValues(PropertyMap indexMap, PropertyKey entryProperty, ValueFactory i_valueFactory, boolean usePixels) {
        List<PropertyValue2> listEntries = indexMap.getProperty(entryProperty)
                .getList();
        List<PropertyValue2> convertedValues = 
                new ArrayList<PropertyValue2>();
        for (PropertyValue2 listEntryValue : listEntries) {
            PropertyValue2 convertedValue = convertMeasure(
                    listEntryValue, i_valueFactory, usePixels);
            if (convertedValue != null) {
                convertedValues.add(convertedValue);
            } else {
                convertedValues.add(listEntryValue);
            }
        }

        if (!convertedValues.isEmpty()) {
            indexMap.setProperty(entryProperty,
                    i_valueFactory.createListValue(convertedValues));
        }
    }
    
    /**
     * Convert to points or pixels when value type is measure.
     * 
     * @param i_entryValue
     * @param usePixels -- true if we are using pixels, otherwise points.
     * @return null if no conversion is required, otherwise the converted value. 
     */
   
    public static PropertyValue2 convertMeasure(
            PropertyValue2 i_entryValue, ValueFactory i_valueFactory, boolean usePixels) {
        if (ValueType.VALUE_TYPE_MEASURE.equals(i_entryValue.getType())) {
            MeasureValue measure = i_entryValue.getMeasure();            
            UnitType unit = measure.getUnit();            
            double value = measure.getAmount();            
            Pair<Double, UnitType> factor = lookupUnitFactor(unit, 
                    usePixels);            
            if (factor == null) {
                // for unsupported measure types we return a null factor. In that case no conversion will happen and
                // the
                // existing value will be set.
                return null;
            }           
            return i_valueFactory.createDoubleValueWithUnit((value * 
                    factor.getFirst()), factor.getSecond());
        }

        // No conversion required for other value types.
        return null;
    }


    /**
     * Lookup the unit factor for the given unit and output unit type.
     * 
     * @param i_unit -- see {@link UnitType}
     * @param i_usePixels -- use pixels for conversion result, otherwise 
     * uses points.
     * @return 
     */
    public static Pair<Double,UnitType> lookupUnitFactor(final UnitType i_unit, boolean i_usePixels) {
        Double factor = null;
        UnitType resultUnit = null;
        if (i_usePixels) {
            factor = PIXELS_PER_UNIT.get(i_unit);
            resultUnit = UnitType.UNIT_PIXEL;
        } else {
            factor = POINTS_PER_UNIT.get(i_unit);
            resultUnit = UnitType.UNIT_POINT;
        }
        return (factor != null) ? Pair.of(factor, resultUnit) : null;
    }
    
    /**
     * 
     * @return the conversion factor for converting pixels to points, based on
     * the dpi of {@link ConversionUnit#CONVERSION_TO_FIXED_UNITS}.
     */
    public static double getPixelFactor() {
        return POINTS_PER_UNIT.get(UnitType.UNIT_PIXEL).doubleValue();
        
    }
    
 
    /**
     * @return relative conversion factor with reference to the dpi of
     *         {@link ConversionUnit#CONVERSION_TO_RELATIVE_UNITS}.
     */
    public static double getRelativeUnitFactor() {
        return POINTS_PER_INCH / ConversionUnit.CONVERSION_TO_RELATIVE_UNITS.getDpi();
    }
    
    public static double getUnitFactor(
            ConversionUnit conversionUnit) {
        return POINTS_PER_INCH / conversionUnit.getDpi();        
    }

    /**
     * Normalizes width to percent.
     * 
     * @param width
     *            Double
     * @param unit
     *            UnitType
     * @param parentWidth
     *            Double
     * @param fontSize
     *            double
     * @return pair of Double and UnitType
     * @throws UncheckedLoggingException
     */
    public static Pair<Double, UnitType> resolveWidth(Double width, UnitType unit, Double parentWidth, double fontSize)
            throws UncheckedLoggingException {

        return resolveWidthWithMap(width, unit, parentWidth, fontSize, false, new HashMap<MessageCode, Double>());
    }

 
    /**
     * Normalizes width to percent.
     * 
     * @param width
     *            Double
     * @param unit
     *            UnitType
     * @param parentWidth
     *            Double
     * @param fontSize
     *            double
     * @param enableWebkitOverflow
     *            boolean - allows resolved values above 100%
     * @param errorCodesDefaults
     *            Map<MessageCode, Double>
     * @return Pair of Width and Unit type
     * @throws UncheckedLoggingException
     */
    @Deprecated
    public static Pair<Double, UnitType> resolveWidthWithMap(Double width, UnitType unit, Double parentWidth,
            double fontSize, boolean enableWebkitOverflow, Map<MessageCode, Double> errorCodesDefaults)
            throws UncheckedLoggingException {
        // Uses the horizontal writing mode.
        return resolveWidthInContext(width, unit, parentWidth, fontSize, enableWebkitOverflow, errorCodesDefaults,
                WritingMode.HORIZONTAL_TB);
    }

    /**
     * Resolves line-height units to em and inches to points, then normalizes
     * the width to percent.
     * 
     * @param value
     * @param unit
     * @param inputDimension
     * @param lineHeight
     * @param fontSize
     * @param webkit
     * @param defaults
     * @param  mode
     *            The writing mode of the text.
     * @return
     * @throws UncheckedLoggingException
     */
    public static Pair<Double, UnitType> resolveLineHeightWidth(Double value, UnitType unit, Double inputDimension,
            double lineHeight, double fontSize, boolean webkit, Map<MessageCode, Double> defaults, 
            final WritingMode mode) throws UncheckedLoggingException {
        if (unit == UnitType.UNIT_LINE_HEIGHT) {
            return resolveWidthInContext(value * lineHeight, UnitType.UNIT_EM, inputDimension, fontSize, webkit,
                    defaults, mode);
        } else if (unit == UnitType.UNIT_INCH) {
            return resolveWidthInContext(value * POINTS_PER_INCH, UnitType.UNIT_POINT, inputDimension, fontSize, webkit,
                    defaults, mode);
        }

        return resolveWidthInContext(value, unit, inputDimension, fontSize, webkit, defaults, mode);

    }

    
    /**
     * Normalizes width to percent.
     * 
     * @param width
     *            Double
     * @param unit
     *            UnitType
     * @param parentWidth
     *            Double
     * @param fontSize
     *            double
     * @param enableWebkitOverflow
     *            boolean - allows resolved values above 100%
     * @param errorCodesDefaults
     *            Map<MessageCode, Double>
     * @return Pair of Width and Unit type
     * @throws UncheckedLoggingException
     */
    public static Pair<Double, UnitType> resolveWidthInContext(Double width, UnitType unit, Double parentWidth,
            double fontSize, boolean enableWebkitOverflow, Map<MessageCode, Double> errorCodesDefaults,
            final WritingMode orientation) throws UncheckedLoggingException {

        double amount;
        UnitType resultingUnit = UnitType.UNIT_PERCENT;

        // parent width is set to the default if the given parameter is null.
        if (parentWidth == null) {
            parentWidth = getDefaultParentSize(orientation);
        }

        if (parentWidth <= 0) {
            Double lineWidth = errorCodesDefaults.get(MessageCode.YJRCCOMMONUTILS_INVALID_PARENT_WIDTH);

            if (lineWidth != null) {
                return Pair.of(lineWidth, UnitType.UNIT_PERCENT);
            }

            // if we get here we didn't have a default, so log and send back
            // a pre-defined lineWidth of 30%;
            LogShortcuts.log(MessageCode.YJRCCOMMONUTILS_INVALID_PARENT_WIDTH);

            return Pair.of(30.0, UnitType.UNIT_PERCENT);
        }

        // Work out the parent width in pixels and in points with respect to
        // the given font size.
        Double parentWidthInPixels = parentWidth * EM_SIZE;

        Double parentWidthInPointsAtFontSize = parentWidthInPixels * POINTS_PER_INCH / fontSize;

        // Parent with in em remains constant
        Double parentWidthInEm = parentWidth;

        switch (unit) {
        case UNIT_EM: {
            amount = width * 100.0 / parentWidthInEm;
            break;
        }
        case UNIT_PIXEL: {
            amount = width * 100.0 / parentWidthInPixels;
            break;
        }
        case UNIT_POINT: {
            // Resolved parentWidthInPointsAtFontSize 
            amount = width * 100.0 / parentWidthInPointsAtFontSize;
            break;
        }
        case UNIT_VW: {
            resultingUnit = UnitType.UNIT_VW;
            amount = width;

            break;
        }
        case UNIT_VH: {
            resultingUnit = UnitType.UNIT_VH;
            amount = width;

            break;
        }
        case UNIT_PERCENT: {
            resultingUnit = UnitType.UNIT_PERCENT;
            // Percentage value remains the same.
            amount = width;

            break;
        }
        default: {
            LogShortcuts.log(MessageCode.YJRCCOMMONUTILS_VISITOR_UNHANDLED_WIDTH_UNIT_TYPE);
            amount = 80.0;
        }
        }

        if (Double.isInfinite(amount) || Double.isNaN(amount)) {
            throw new NumberFormatException("Infinity or NaN");
        }

        amount = roundToThousandths(amount);

        if (enableWebkitOverflow && (amount > 100)) {
            ; // no op : pass thru the amount is > 100% width when
              // overflow is desired
        } else {
            amount = (amount > 100) ? 100 : amount;
        }

        return Pair.of(amount, resultingUnit);
    }

    /**
     * Resolves the given cell width measure to a length in em.
     */
    public static double resolveLength(double resolvedFontSize, MeasureValue cellWidth, MeasureValue parentDimension, Double resourceWidth, MessageCode unitDefaultMessage, TextStyle textStyle, WritingMode mode) {
        double length = resolvedFontSize;
        if (cellWidth.getUnit() == UnitType.UNIT_EM) {
            length = cellWidth.getAmount();
        } else if (cellWidth.getUnit() == UnitType.UNIT_POINT) {
            length = UnitConversion.pointsToPicas(cellWidth.getAmount()) / parentDimension.getAmount();
        } else if (cellWidth.getUnit() == UnitType.UNIT_PERCENT) {
            double newResourceWidth = cellWidth.getAmount() * resourceWidth / 100.0d;
            length = (1.0 / parentDimension.getAmount()) * ((newResourceWidth * getDefaultParentSize(mode) / 100.0d));
        } else {
            LogShortcuts.log(unitDefaultMessage, textStyle);
            length = 2.0d;
        }
        return length;
    }
    
    public static MeasureValue resolveRemMeasure (ComputedStyle o_computedStyle, MeasureValue i_measure, ValueFactory i_valueFactory ) {
        if (UnitType.UNIT_REM.equals(i_measure.getUnit())) {
            double fontSize = o_computedStyle.getProperty(PropertyKey.FONT_SIZE).getMeasure().getAmount();
            double emValue = i_measure.getAmount() / fontSize;
            return i_valueFactory.createDoubleValueWithUnit(emValue, UnitType.UNIT_EM).getMeasure();
        } else
            return i_measure;
    }
    
    public static MeasureValue resolveLineHeightMeasure (ComputedStyle o_computedStyle, MeasureValue i_measure, ValueFactory i_valueFactory ) {
        if (UnitType.UNIT_LINE_HEIGHT.equals(i_measure.getUnit())) {
            double lineHeight = o_computedStyle.getProperty(PropertyKey.LINE_HEIGHT).getMeasure().getAmount();
            double emValue = i_measure.getAmount() * lineHeight;
            return i_valueFactory.createDoubleValueWithUnit(emValue, UnitType.UNIT_EM).getMeasure();
        } else
            return i_measure;
    }


    
    
    /**
     * Round a value to the nearest thousandths.
     * 
     * @param value
     * @return
     */
    public static double roundToThousandths(double value) {
       return Math.round(value * 1000.0) / 1000.0;
    }

    /**
     * Resolves integer value from property
     * 
     * @param property
     *            PropertyValue2 representing the property value
     * @param maxChars
     *            double (used as reference for percent values)
     * @param yjFontSize
     *            double (resolved font size)
     * @param defaultMessageCode
     *            MessageCode (message code logged for unhandled values)
     * @param defaultValue
     *            int (value to return should a default ever happen)
     */
    public static int resolveInt(PropertyValue2 property, double maxChars, double yjFontSize, 
            MessageCode defaultMessageCode, int defaultValue) {
        int result = defaultValue;
        if (property == null) {
            return result;
        }
        switch (property.getType()) {
        case VALUE_TYPE_INT:

            result = (int) property.getLong();
            break;

        case VALUE_TYPE_DECIMAL:
            result = (int) property.getDouble();
            break;
        case VALUE_TYPE_MEASURE:
            MeasureValue weight = property.getMeasure();

            if (weight.getUnit() == UnitType.UNIT_PERCENT) {
                result = (int) (maxChars * weight.getAmount() / 100.0);
            } else if (weight.getUnit() == UnitType.UNIT_EM) {
                result = (int) (yjFontSize * weight.getAmount());
            } else {
                LogShortcuts.log(defaultMessageCode);
                result = (int) weight.getAmount();
            }
            break;

        default:
            LogShortcuts.log(defaultMessageCode);
            break;
        }

        return result;
    }

    
    /**
     * Resolve a font size information to points based on its unit type.
     * 
     * @param i_lineHeight
     *            the current line height
     * @param i_unit
     *            the current unit type
     * @param i_currentLineHeight
     *            the current line height
     * @param i_inputDimension
     *            the input resource width
     * @param i_defaultMessageCode
     *            the current message code
     * @return double
     */
    public static double resolveFontLength(final double i_lineHeight, final UnitType i_unit,
            final double i_currentLineHeight, final double i_inputDimension, final MessageCode i_defaultMessageCode) {

        if (i_unit == UnitType.UNIT_EM) {
            double pixelsPerEM = UnitConversion.pixelsToEm(i_currentLineHeight);
            return UnitConversion.picasToPoints(pixelsPerEM * i_lineHeight);
        } else if (i_unit == UnitType.UNIT_POINT) {
            return i_lineHeight;
        } else if (i_unit == UnitType.UNIT_PERCENT) {
            double pointsWidth = UnitConversion.picasToPoints(i_lineHeight * i_inputDimension / 100.0
                    * HORIZONTAL_DEFAULT_SIZE / 100.0);
            return pointsWidth;
        } else {
            LogShortcuts.log(i_defaultMessageCode);
        }

        return 2.0d;
    }
}
