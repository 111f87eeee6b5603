package com.amazon.q.b.values;

import com.amazon.q.b.values.api.TextValue;

/**
 * An object that permits setting and getting the value of a string.
 */
public class TextHolder implements TextValue
{
	
	/**
	 * Stays null until setValue is called.
	 */
	private String value = null;

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getValue()
	{		
		return this.value;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setValue(String value)
	{		
		this.value = value;
	}
}
