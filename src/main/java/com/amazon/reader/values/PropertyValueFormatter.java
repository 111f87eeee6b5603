package com.amazon.reader.values;

import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.value.PropertyValue2;

import org.apache.commons.lang.Validate;

/**
 * Turns measure and string property values into text.
 */
public class PropertyValueFormatter
{
	/**
	 * Formats a property value to string. The property value passed to this function
	 * should only be either a string or measure. Other types will be unsupported
	 * as of now
	 *
	 * @param value the property value to be formatted
	 * @return the property value in string format
	 */
	public static String format(PropertyValue2 value)
	{
		// Null values and types other than measure or string fail here with
		// IllegalArgumentException.
		Validate.notNull(value, "Input Property value cannot be empty");
		Validate.isTrue(value.getType().equals(ValueType.VALUE_TYPE_MEASURE) || value.getType().equals(ValueType.VALUE_TYPE_STRING),
			"Unsupported value type. Currently types of measure/string only supported");

		if (value.getType().equals(ValueType.VALUE_TYPE_MEASURE))
		{
			// A measure is written as its value, a space, then the unit name.
			return value.getMeasure().getValue() + " "
					+ value.getMeasure().getUnit().getName();
		}
		else if (value.getType().equals(ValueType.VALUE_TYPE_STRING))
		{
			return value.getString();
		}

		// Not reached, because the validation above has already excluded every other type.
		return null;
	}
}
