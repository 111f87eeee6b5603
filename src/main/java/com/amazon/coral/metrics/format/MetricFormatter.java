package com.amazon.coral.metrics.format;

import com.amazon.coral.metrics.wrapper.Dimension;

import java.io.IOException;
import java.util.List;

/**
 * Formats metric data as <tt>key=value</tt> lines for the report log.
 */
class MetricFormatter
{
    /**
     * The base representation we use for millisecond measures.
     */
    private static final javax.measure.unit.Unit< ? > MILLISECONDS = javax.measure.unit.SI.MILLI( javax.measure.unit.SI.SECOND );

    /**
     * The base representation we use for microsecond measures.
     */
    private static final javax.measure.unit.Unit< ? > MICROSECONDS = javax.measure.unit.SI.NANO( javax.measure.unit.SI.SECOND );

    // the date-time instance to be used for date formatting
    private final CalendarProvider calendarProvider;

    // creates compact date representations
    private final DateWriter endTimeDimensions = new PerThreadCachingFormatter( new HttpDateFormatter() );
    /**
     * Every key other than StartTime and EndTime in appendNumber goes through this writer, so
     * changing it changes the output of all ordinary numbers.
     */
    private final DateWriter valueDimensions = new PerThreadCachingFormatter( new DateFormatter() );

    // time elapsed writer
    private final ValueWriter numberWriter = new ValueWriter();
    /**
     * Shared by appendMillis, appendRaw, appendPrecise, appendCount, appendValue and each element
     * of appendSeries, so a setting changed here affects all of them.
     */
    private final ValueWriter preciseWriter = new ValueWriter();

    // List representation
    private final UnitFormatter listWriter = new UnitFormatter();
    /**
     * Writes each dimension after the single space that appendDimensions puts in front of it.
     */
    private final DimensionWriter dimensionWriter = new DimensionWriter();

    /**
     * Create a report formatter
     *
     * @param dates the calendar date source
     *
     * @throws IllegalArgumentException if the date source is <tt>null</tt>
     */
    MetricFormatter( CalendarProvider dates )
    {
        // Fails at construction so that a null date source cannot surface later in the StartTime
        // or EndTime paths.
        if ( dates == null )
        {
            throw new IllegalArgumentException();
        }

        this.calendarProvider = dates;

        // least precise number writer
        this.numberWriter.setMinimumDigits( 3 );
        // With minimum and maximum both at 3 digits, the StartTime value always has a fixed width
        // after being divided by 1000.
        this.numberWriter.setMaximumDigits( 3 );

        // most precise number writer
        this.preciseWriter.setMinimumDigits( 6 );
    }

    /**
     * Format a text metrics datum to a string. Newlines are escaped to prevent parsing failures.
     *
     * @param buffer the string accumulator
     * @param key    the value label
     * @param value  the text value
     *
     * @throws IOException if the buffer reports an error
     */
    public void appendText( StringBuilder buffer, String key, CharSequence value ) throws IOException
    {
        // Only the value is escaped; a key holding a newline would still split the line.
        buffer.append( key ).append( "=" );
        appendEscaped( buffer, value );
        buffer.append( "\n" );
    }

    /**
     * Format a string for the log. All newline and carriage return characters are retained in a manner that can be
     * processed by the log parser.
     *
     * @param buffer the string accumulator
     * @param value  the text value
     */
    protected void appendEscaped( StringBuilder buffer, CharSequence value )
    {
        // A null value writes nothing, so the line still reads "key=" followed by a newline.
        if ( null != value )
        {
            final int length = value.length();
            for ( int i = 0; i < length; ++i )
            {
                final char c = value.charAt( i );
                // Each line break becomes a two-character escape, so every entry stays on one
                // physical line; for example "a\nb" is written as a, backslash, n, b.
                if ( '\n' == c )
                {
                    buffer.append( "\\n" );
                }
                else if ( '\r' == c )
                {
                    buffer.append( "\\r" );
                }
                else
                {
                    buffer.append( c );
                }
            }
        }
    }

    /**
     * Format a double value.
     *
     * @param buffer the string accumulator
     * @param key    the value label
     * @param value  the numeric value
     *
     * @throws IOException if the buffer reports an error
     */
    public void appendNumber( StringBuilder buffer, String key, double value )
            throws IOException
    {
        buffer.append( key ).append( "=" );
        // The key is compared by exact case-sensitive string match, so "starttime" falls through
        // to the general date path.
        if ( "StartTime".equals( key ) )
        {
            // Dividing by 1000 turns a StartTime of 1500 into 1.5 before the three-digit writer
            // formats it.
            this.numberWriter.write( buffer, value / 1000.0 );
        }
        else if ( "EndTime".equals( key ) )
        {
            this.endTimeDimensions.format( buffer, value, this.calendarProvider );
        }
        else
        {
            this.valueDimensions.format( buffer, value, this.calendarProvider );
        }
        buffer.append( "\n" );
    }

    /**
     * Format a measure that only makes sense when presented in milliseconds.
     *
     * @param buffer the string accumulator
     * @param key    the value label
     * @param value  the number
     * @param units  the units of measure
     * @param digits ignored
     *
     * @throws IOException if the buffer reports an error
     */
    public void appendMillis( StringBuilder buffer, String key, double value, javax.measure.unit.Unit< ? > units, int digits )
            throws IOException
    {
        buffer.append( key ).append( "=" );
        // The units argument decides the scale; the digits argument is never read.
        final double ms = convertToMillis( value, units );
        this.preciseWriter.write( buffer, ms );
        // The suffix is always " ms" because the value has already been converted to milliseconds.
        buffer.append( " ms" );
        buffer.append( "\n" );
    }

    /**
     * Format a raw value.
     *
     * @param buffer   the string accumulator
     * @param key      the value label
     * @param value    the number
     * @param baseUnit the ignored units of measure
     * @param digits   ignored
     *
     * @throws IOException if the buffer reports an error
     */
    public void appendRaw( StringBuilder buffer, String key, double value, javax.measure.unit.Unit< ? > baseUnit, int digits )
            throws IOException
    {
        buffer.append( key ).append( "=" );
        // The value is written as given, with no unit conversion, because baseUnit and digits are
        // ignored.
        this.preciseWriter.write( buffer, value );
        buffer.append( "\n" );
    }

    /**
     * Format a precise measure.
     *
     * @param buffer   the string accumulator
     * @param key      the value label
     * @param value    the number
     * @param baseUnit the ignored units of measure
     * @param digits   ignored
     *
     * @throws IOException if the buffer reports an error
     */
    public void appendPrecise( StringBuilder buffer, String key, double value, javax.measure.unit.Unit< ? > baseUnit, int digits )
            throws IOException
    {
        buffer.append( key ).append( "=" );
        this.preciseWriter.write( buffer, value );
        buffer.append( "\n" );

    }

    /**
     * Format a list of measured values. The result will contain the sequence of values, concatenated /without/ units of
     * measure. The last value is followed by the units and dimensions, when present.
     *
     * @param buffer     the string accumulator
     * @param key        the value label
     * @param value      the list of numeric values
     * @param unit       the units of measure
     * @param dimension1 the first dimension, when present
     * @param dimension2 the further dimensions, when present
     */
    public void appendSeries( StringBuilder buffer,
                              String key,
                              List< Double > value,
                              javax.measure.unit.Unit< ? > unit,
                              Dimension dimension1,
                              Dimension[] dimension2 )
    {
        buffer.append( key ).append( '=' );
        boolean first = true;

        // An empty list writes nothing between "=" and the unit. A null element is passed to
        // formatValue as it is.
        for ( Double x : value )
        {
            if ( !first )
            {
                // "+" goes between values only, so the values 1, 2 and 3 become "1+2+3".
                buffer.append( '+' );
            }
            this.listWriter.formatValue( buffer, x, unit, this.preciseWriter );
            first = false;
        }
        // The unit is appended once, after the last value, not after each value.
        this.listWriter.appendUnit( buffer, unit );
        // Unlike the append methods above, this one does not end the line with a newline; the
        // caller must add it.
        appendDimensions( buffer, dimension1, dimension2 );
    }

    /**
     * Format a count.
     *
     * @param buffer     the string accumulator
     * @param key        the value label
     * @param value      the numeric value
     * @param count      the number of times the value occurred
     * @param dimension1 the first dimension, when present
     * @param dimension2 the further dimensions, when present
     */
    public void appendCount( StringBuilder buffer,
                             String key,
                             double value,
                             int count,
                             Dimension dimension1,
                             Dimension[] dimension2 )
    {
        buffer.append( key ).append( '=' );
        this.preciseWriter.write( buffer, value );
        // The count comes directly after the value, so a value of 4 with a count of 2 reads "4*2".
        buffer.append( '*' ).append( count );
        // This line is also left without a trailing newline.
        appendDimensions( buffer, dimension1, dimension2 );
    }

    /**
     * Format the dimensions.
     *
     * @param buffer  the string accumulator
     * @param first   the first dimension
     * @param younger the younger dimensions
     */
    private void appendDimensions( StringBuilder buffer, Dimension first, Dimension[] younger )
    {
        // the first dimension is optional
        if ( null != first )
        {
            buffer.append( ' ' );
            this.dimensionWriter.appendDimension( buffer, first );
        }

        // the others are optional
        if ( null != younger )
        {
            // Every element is written, including null ones; only a null array is skipped.
            for ( Dimension otherDimension : younger )
            {
                buffer.append( ' ' );
                this.dimensionWriter.appendDimension( buffer, otherDimension );
            }
        }
    }

    /**
     * Answer a value in units of milliseconds
     *
     * @param value value to convert to milliseconds
     * @param unit  actual source unit
     *
     * @return value in milliseconds
     */
    public double convertToMillis( double value, javax.measure.unit.Unit< ? > unit )
    {
        double ms;
        // fast path catch; calculations are still correct if we miss
        if ( MILLISECONDS.equals( unit ) )
        {
            // The identity and power-of-ten cases skip the generic converter; any unit not matched
            // here still reaches the converter on the last branch.
            ms = value;
        }
        else if ( javax.measure.unit.SI.SECOND.equals( unit ) )
        {
            // Each unit of javax.measure.unit.SI.SECOND multiplies by 1000 here, so 2.5 becomes 2500.0.
            ms = value * 1000.0;
        }
        else if ( MICROSECONDS.equals( unit ) )
        {
            // A value in MICROSECONDS is multiplied by 1e-06 on this branch.
            ms = value * 1e-06;
        }
        else
        {
            // A null unit fails no earlier equals check and reaches this call.
            ms = unit.getConverterTo( (javax.measure.unit.Unit) MILLISECONDS ).convert( value );
        }
        return ms;
    }

    /**
     * Append a value with the precise writer.
     *
     * @param buffer     the buffer to write to
     * @param v          the value to write
     */
    public void appendValue( StringBuilder buffer, double v )
    {
        this.preciseWriter.write( buffer, v );
    }


}
