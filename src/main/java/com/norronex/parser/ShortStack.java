/*
 * Stack of boxed Short values with accessors that unbox on read, so every element must be a Short.
 */
package com.norronex.parser;

import java.util.Stack;

public class ShortStack extends Stack
{
	public void pushShort( short value )
	{
		super.push( new Short( value ) );
	}

	public short popShort()
	{
		return ( ( Short ) super.pop() ).shortValue();
	}

	public short peekShort()
	{
		return ( ( Short ) super.peek() ).shortValue();
	}

	public short peekFromTop( int fromTop )
	{
		// fromTop 0 reads the top element, and 1 the one beneath it.
		return ( ( Short ) super.elementAt( size() - 1 - fromTop ) ).shortValue();
	}

	public short getShortAt( int index )
	{
		return ( ( Short ) super.elementAt( index ) ).shortValue();
	}
}
