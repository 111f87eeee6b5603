/*
 * Declares a byte buffer: bytes go in through write, and read returns a byte array.
 */
package com.amazon.codec;

public interface ByteBuffer2
{
    public void write(byte[] bytes);
    
    public byte[] read();
}
