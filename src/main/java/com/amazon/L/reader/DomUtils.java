package com.amazon.L.reader;

import java.util.Arrays;

import org.w3c.dom.NodeList;

public class DomUtils
{
	static final String DELIMITER = " ";
	
	public static boolean containsValue(NodeList nodes, String value)
	{
		return containsToken(nodes, value, DELIMITER);
	}
	
	/**
	 * True if any node's value matches. With a delimiter, the value is split and tokens are
	 * compared case-sensitively. Without one, the whole value is compared ignoring case.
	 */
	public static boolean containsToken(NodeList nodes, String value, String delimiter)
	{
		if (nodes == null || nodes.getLength() == 0)
		{
			return false;
		}
		
		for (int i = 0; i < nodes.getLength(); i++)
		{
			String itemValue = nodes.item(i).getNodeValue();
			
			// if delimiter is set, then parse the item value by delimiter
			// and then compare for equals on each part
			if (null != delimiter)
			{
				// split treats the delimiter as a regular expression. The default single space
				// acts literally, but adjacent spaces yield empty tokens.
				if (Arrays.asList(itemValue.split(delimiter)).contains(value))
				{
					return true; 
				}
			} else
			{
				// delimiter was not set, so we just compare equals
				if (itemValue.equalsIgnoreCase(value))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static String getFirstValue(NodeList nodes)
	{
		if (nodes == null || nodes.getLength() == 0)
		{
			return null;
		}
		
		return nodes.item(0).getNodeValue();
	}
	
	/**
	 * Returns null, not an empty array, for a null or empty list.
	 */
	public static String[] getAllValues(NodeList nodes)
	{
		if (nodes == null || nodes.getLength() == 0)
		{
			return null;
		}
		
		String[] result = new String[nodes.getLength()];
		for (int i = 0; i < nodes.getLength(); i++)
		{
			result[i] = nodes.item(i).getNodeValue();
		}
		
		return result;
	}
}
