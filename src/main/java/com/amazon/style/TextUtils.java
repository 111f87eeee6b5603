/*
 * Small string helpers: sorting a string array in place, joining a list with a delimiter, and
 * rendering a throwable's stack trace as text.
 */
package com.amazon.style;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.lang3.Validate;

public class TextUtils {

    public static String[] sortStrings(final String[] elements) {
        // Sorts the passed array in place by natural String order and returns that same array
        // object rather than a copy.
        Arrays.sort(elements, new Comparator() {
            public int compareStrings(final String str1, final String str2) {
                return str1.compareTo(str2);
            }
            @Override
            public int compare(final Object obj1, final Object obj2) {
                return compareStrings((String)obj1, (String)obj2);
            }
        });
        return elements;
    }

    public static String join(final ArrayList<String> ss, final String delimiter) {
        StringBuffer sb = new StringBuffer();
    	// Appends the delimiter after every element and then cuts one trailing delimiter off, so
    	// ["a", "b"] with "," gives "a,b," and then "a,b"; an empty list gives an empty string.
    	for(String s: ss){
    		sb.append(s+delimiter);
    	}
    	String val = sb.toString();
    	if(val.length()>0){
    		val = val.substring(0, val.length()-delimiter.length());
    	}
    	return val;
    }

    /**
     * Writes the trace into an in-memory writer; a null cause is rejected by Validate.
     */
    public static String stackTraceToString(final Throwable cause) {
        Validate.notNull(cause, "Cause should not be null.");
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        cause.printStackTrace(pw);
        return sw.toString();
    }
}
