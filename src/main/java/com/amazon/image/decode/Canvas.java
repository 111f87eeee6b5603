/*
 * Declares a drawing surface that supplies a Graphics and can be flushed.
 */
package com.amazon.image.decode;

public interface Canvas {
   
	
    Graphics getGraphics();
    void flush();
}
