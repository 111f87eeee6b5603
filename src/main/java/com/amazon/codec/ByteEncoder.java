/*
 * Declares one operation that turns a byte array into a String.
 */
package com.amazon.codec;

public interface ByteEncoder
{
    public String encode(byte[] bytes);
}
