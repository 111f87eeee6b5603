/*
 * A checked IOException subtype that carries a message; its constructor is package-private, so
 * only code in this package can create it.
 */
package com.g.a.b.b.index;

import java.io.IOException;

public class TableFormatException extends IOException{ 

	TableFormatException(String s){
		super(s);
	}
	
}
