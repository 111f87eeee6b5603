package com.amazon.kfx.serdes.style;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentSession;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * Class responsible to convert style values between different formats.
 */
public final class StyleValueConverter
{
    /** Keys for style properties whose decimal values are pixels */
    public static final Set<PropertyKey> pixelProperties= Collections.unmodifiableSet( new HashSet<PropertyKey>()
    {
        {
            add( PropertyKey.BACKGROUND_POSITIONX );
            add( PropertyKey.BACKGROUND_POSITIONY );
            add( PropertyKey.BACKGROUND_SIZEX );
            add( PropertyKey.BACKGROUND_SIZEY );
            add( PropertyKey.BASELINE_SHIFT );
            add( PropertyKey.BORDER_RADIUS_BOTTOM_LEFT );
            add( PropertyKey.BORDER_RADIUS_BOTTOM_RIGHT );
            add( PropertyKey.BORDER_RADIUS_TOP_LEFT );
            add( PropertyKey.BORDER_RADIUS_TOP_RIGHT );
            add( PropertyKey.BORDER_SPACING_HORIZONTAL );
            add( PropertyKey.BORDER_SPACING_VERTICAL );
            add( PropertyKey.BORDER_WEIGHT );
            add( PropertyKey.BORDER_WEIGHT_BOTTOM );
            add( PropertyKey.BORDER_WEIGHT_LEFT );
            add( PropertyKey.BORDER_WEIGHT_RIGHT );
            add( PropertyKey.BORDER_WEIGHT_TOP );
            add( PropertyKey.BOTTOM );
            add( PropertyKey.FONT_SIZE );
            add( PropertyKey.HEIGHT );
            add( PropertyKey.LEFT );
            add( PropertyKey.LETTERSPACING );
            add( PropertyKey.LINE_HEIGHT );
            add( PropertyKey.MARGIN );
            add( PropertyKey.MARGIN_BOTTOM );
            add( PropertyKey.MARGIN_LEFT );
            add( PropertyKey.MARGIN_RIGHT );
            add( PropertyKey.MARGIN_TOP );
            add( PropertyKey.MAX_HEIGHT );
            add( PropertyKey.MAX_WIDTH );
            add( PropertyKey.MIN_HEIGHT );
            add( PropertyKey.MIN_WIDTH );
            add( PropertyKey.OUTLINE_OFFSET );
            add( PropertyKey.OUTLINE_WEIGHT );
            add( PropertyKey.PADDING );
            add( PropertyKey.PADDING_BOTTOM );
            add( PropertyKey.PADDING_LEFT );
            add( PropertyKey.PADDING_RIGHT );
            add( PropertyKey.PADDING_TOP );
            add( PropertyKey.RIGHT );
            add( PropertyKey.STROKE_WIDTH );
            add( PropertyKey.TEXT_INDENT );
            add( PropertyKey.TOP );
            add( PropertyKey.WIDTH );
            add( PropertyKey.WORDSPACING );
            add( PropertyKey.HORIZONTAL_OFFSET );
            add( PropertyKey.VERTICAL_OFFSET );
            add( PropertyKey.BLUR );
        }
    } );

    /**
     * Int values of the FLOAT property mapped to their names; any int not listed here fails
     * validation in mapEnumValue.
     */
    private static final Map<Integer, String> floatValues= Collections.unmodifiableMap( new HashMap<Integer, String>()
    {
        {
            put( 0, "none" );
            put( 1, "left" );
            put( 2, "right" );
            put( 16, "top" );
            put( 32, "bottom" );
            put( 68, "center" );
            put( 256, "snap_block" );
        }
    } );

    private static final String INLINE= "inline";
    private static final String BLOCK= "block";
    private static final Map<Integer, String> renderValues= Collections.unmodifiableMap( new HashMap<Integer, String>()
    {
        {
            put( 0, BLOCK );
            put( 1, INLINE );
        }
    } );

    /**
     * Only FLOAT and RENDER have int-to-name mappings; ints of other properties are left
     * unchanged.
     */
    private static final Map<PropertyKey, Map<Integer, String>> enumValuesByProperty= Collections
            .unmodifiableMap( new HashMap<PropertyKey, Map<Integer, String>>()
            {
                {
                    put( PropertyKey.FLOAT, floatValues );
                    put( PropertyKey.RENDER, renderValues );
                }
            } );

    private StyleValueConverter()
    {
    }

    /**
     * Updates all values in properties, adding unit if needed and changing small ints to enum values
     * @param props
     * @param valueFactory
     */
    public static void convertStyle( PropertyMap props, ValueFactory valueFactory )
    {
        // Each value is replaced in place under the same key; the key set itself is not changed.
        for( PropertyKey key : props.getKeys() )
        {
            props.setProperty( key, convertValue( key, props.getProperty( key ), valueFactory ) );
        }
    }

    /**
     * Converts a decimal value of a pixel property to a pixel value and an int value of an
     * enum property (e.g. FLOAT) to its name; other values are returned unchanged.
     * @param key
     * @param value
     * @param valueFactory
     * @return the converted value
     */
    public static PropertyValue2 convertValue( PropertyKey key, PropertyValue2 value, ValueFactory valueFactory )
    {
        // Only decimals and ints are converted; values of any other type are returned unchanged.
        if( value.getType() == ValueType.VALUE_TYPE_DECIMAL )
        {
            return toPixels( key, value, valueFactory );
        }
        else if( value.getType() == ValueType.VALUE_TYPE_INT )
        {
            return mapEnumValue( key, value, valueFactory );
        }
        return value;
    }

    /**
     * If the key is a pixel property (see {@link #pixelProperties}) then its value should be pixels
     * @param key key
     * @param value
     * @return the same value but in pixels
     */
    private static PropertyValue2 toPixels( PropertyKey key, PropertyValue2 value, ValueFactory valueFactory )
    {
        // A decimal of a listed key is re-created as the same double with a pixel unit, e.g. 12.5
        // for FONT_SIZE becomes 12.5 px; unlisted keys keep the bare decimal.
        if( pixelProperties.contains( key ) )
        {
            return valueFactory.createDoubleValueWithUnit( value.getDouble(), UnitType.UNIT_PIXEL );
        }
        else
        {
            return value;
        }
    }

    private static PropertyValue2 mapEnumValue( PropertyKey key, PropertyValue2 value, ValueFactory valueFactory )
    {
        Map<Integer, String> valuesMap= enumValuesByProperty.get( key );
        if( valuesMap == null )
        {
            return value;
        }
        // The long is narrowed to int before lookup, so a value beyond int range wraps and will
        // generally miss the map.
        String valueName= valuesMap.get( (int) value.getLong() );
        // Throws for an int with no mapping, so an unknown FLOAT or RENDER value stops the whole
        // convertStyle pass.
        Validate.notNull( valueName, "Mapping for " + key + " : " + value.getLong() + "is not available" );
        return valueFactory.createStringValue( valueName );
    }

    public static Map<PropertyKey, Map<Integer, String>> getEnumValueMappings()
    {
        return enumValuesByProperty;
    }

    /**
     * Creates the property node for the given property key in the session.
     * @param session
     * @param propertyKey
     * @return the property node
     * @throws KafException
     */
    public static KafRegistry getProperty( DocumentSession session, PropertyKey propertyKey )
            throws KafException
    {
        // Unlike findNode used elsewhere, this creates the node in the session.
        return session.createNode( propertyKey.getNamespace(), propertyKey.getPropertyName() );
    }
}
