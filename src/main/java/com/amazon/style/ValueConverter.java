/*
 * Converts JSON data into property values through a ValueFactory. Strings become string values,
 * and JSON arrays become list values built by converting each element in turn. The String overload
 * first passes the text through r into a JSONArray. Anything else is logged as unsupported and
 * yields null, and that null goes into the enclosing list as is.
 */
package com.amazon.style;

import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.h.g;
import org.h.r;
import org.json.JSONArray;

public class ValueConverter {

    public static PropertyValue2 toPropertyValue(Object val, final ValueFactory valueCreator) throws g, CheckedLoggingException {

        // This overload is chosen only when the argument's static type is Object, as for array
        // elements; a String-typed argument selects the String overload, which parses it as an
        // array instead.
        if (val instanceof String) {
            return valueCreator.createStringValue((String)val);
        } else if (val instanceof JSONArray) {
            return toPropertyValue((JSONArray)val, valueCreator);
        } else {
            LogUtil.log(MessageCode.YJRCCOMMONUTILS_GENERAL_INTERANAL_ERROR, new String[] {"Not supported other formats"});
            return null;
        }
    }
    public static PropertyValue2 toPropertyValue(final JSONArray jsonValue, final ValueFactory valueCreator) throws g, CheckedLoggingException {
        List<PropertyValue2> propertyValues = new ArrayList<PropertyValue2>();
        for (int i = 0; i < jsonValue.length(); i++) {
            // Each element goes through the Object overload, so nested arrays recurse and
            // unsupported elements add null entries in place, keeping element order.
            propertyValues.add(toPropertyValue(jsonValue.get(i), valueCreator));
        }
        return valueCreator.createListValue(propertyValues);
    }

    public static PropertyValue2 toPropertyValue(final String str, final ValueFactory valueCreator) throws g, CheckedLoggingException {
        return toPropertyValue(new JSONArray(new r(str)), valueCreator);
    }

}
