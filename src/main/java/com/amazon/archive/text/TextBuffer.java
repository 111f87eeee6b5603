/*
 * Treats a char array as a view given by an offset and a length. The constructors that take an
 * array or a TextBuffer, along with copyFrom and assign, share the array without copying it.
 * Writes through one such view therefore show in the others. The append methods first call grow,
 * which uses reserve to copy the live slice into a new array of exact size and reset offset to 0.
 * The put methods write at offset + length with no capacity check, so they rely on that earlier
 * growth. trim and skip move the view without changing the array.
 */
package com.amazon.archive.text;

import com.amazon.logging2.Log2;

import java.io.DataOutputStream;
import java.io.IOException;

/** 
 * Growable char buffer viewed through an offset and a length.
 */
public class TextBuffer {

    /**
     * May be null after the no-argument constructor or clear; toString returns "" in that case.
     */
    public char[] chars;
    public int offset;
    public int length;

    public TextBuffer() {
    };

    /**
     * Gives a capacity of size with an empty view at offset 0.
     */
    public TextBuffer(int size) {
        this.chars = new char[size];
    }

    public TextBuffer(char[] arr) {
        offset = 0;
        length = arr.length;
        chars = arr;
    }

    public TextBuffer(String s) {
        offset = 0;
        chars = s.toCharArray();
        length = chars.length;
    }

    /**
     * The offset and length are not checked against the string's length.
     */
    public TextBuffer(String s, int offset, int length) {
        this.offset = offset;
        this.length = length;
        chars = s.toCharArray();
    }

    public TextBuffer(char[] arr, int offset, int length) {
        this.offset = offset;
        this.length = length;
        chars = arr;
    }

    public TextBuffer(TextBuffer that) { // no allocate
        offset = that.offset;
        length = that.length;
        chars = that.chars;
    }

    public void copyFrom(TextBuffer that) {
        offset = that.offset;
        length = that.length;
        chars = that.chars;
    }

    public int getLength() {
        return length;
    }

    /**
     * Moves the start forward by n while keeping length, so the end of the view moves by n as
     * well.
     */
    public void skip(int n) {
        offset += n;
    }

    public void setLength(int n) {
        length = n;
    }

    /**
     * release the buffer
     * 
     */
    public void clear() { // free the buffer
        chars = null;
        length = 0;
        offset = 0;
    }

    public char charAt(int n) {
        if (n < 0 || n >= length)
            throw new IndexOutOfBoundsException();
        // n is relative to the view, so the array index is offset + n.
        return chars[offset + n];
    }

    /* first index of c in [from, to); to == -1 means up to length */
    public int indexOf(char c, int from, int to) {
        // from, to and the result are all relative to the view. With offset 5 and length 4, a
        // match at array index 7 returns 2.
        if (to == -1)
            to = length;

        from += offset;
        to += offset;

        for (int i = from; i < to; ++i) {
            if (chars[i] == c)
                return i - offset;
        }
        return -1;
    }

    public void assign(TextBuffer that, int startIndex, int len) {
        // A zero length drops the array reference through clear instead of keeping an empty view.
        if (len == 0)
            clear();

        else {
            chars = that.chars;
            offset = that.offset + startIndex;
            length = len;
        }
    }

    public void wrap(char[] arr) {
        clear();

        chars = arr;
        offset = 0;
        length = arr.length;
    }

    public void reserve(int n) {
        // Raising n to length keeps the current content from being cut off.
        if (n < length)
            n = length;

        // A new array is always allocated, even when the old one is big enough.
        char[] tempArr = new char[n];

        if (length > 0)
            System.arraycopy(chars, offset, tempArr, 0, length);

        // Example: offset 3, length 4 and reserve(10) give a 10-char array holding the 4 chars at
        // indexes 0 to 3, with offset 0.
        offset = 0;
        chars = tempArr;
    }

    public void grow(int n) { // ensure we have extra n space, increase by n
        // Capacity becomes exactly length + n, so every append reallocates and copies.
        reserve(length + n);
    }

    /* append methods */
    public void append(char ch) {
        grow(1);
        putChar(ch);
    }

    public void appendChars(char[] arr, int n) {
        if (n == 0)
            return;

        grow(n);
        putChars(arr, n);
    }

    public void appendBuffer(TextBuffer that) {
        if (that.getLength() == 0)
            return;

        grow(that.getLength());
        appendUnchecked(that);
    }

    public void appendUnchecked(TextBuffer that) {
        if (that.length <= 0)
            return;

        // These debug lines index that.chars[that.offset] and chars[offset + length], so both must
        // be in range. The grow call in appendBuffer ensures this for the target.
        Log2.log(Log2.DEBUG, "concat fast primodial info: " + that.offset + ", " + that.length + ", " + offset + ", " + length);
        Log2.log(Log2.DEBUG, "concat fast more info1: " + chars.length);
        Log2.log(Log2.DEBUG, "concat fast more info2: " + that.chars.length);
        Log2.log(Log2.DEBUG, "concat fast more info3: " + that.chars[that.offset]);
        Log2.log(Log2.DEBUG, "concat fast more info4: " + (int) chars[offset + length]);
        System.arraycopy(that.chars, that.offset, chars, offset + length, that.length);

        length = length + that.length;
    }

    public void putChar(char c) {
        // Needs offset + length < chars.length. Only the grow calls made by the append methods
        // guarantee this.
        chars[offset + length] = c;
        length++;
    }

    public void putChars(char[] arr, int n) {
        System.arraycopy(arr, 0, chars, offset + length, n);

        length = length + n;
    }

    public void putSlice(TextBuffer that, int startIndex, int n) {
        // startIndex is relative to that's view, not to its array.
        System.arraycopy(that.chars, that.offset + startIndex, chars, offset + length, n);

        length = length + n;
    }

    @Override
    public String toString() {
        if (chars == null)
            return "";

        return new String(chars, offset, length);
    }

    public void writeTo(DataOutputStream out) throws IOException {
        int i = offset, end = offset + length;
        // DataOutputStream.writeChar writes each char as two bytes, high byte first.
        for (; i < end; ++i)
            out.writeChar(chars[i]);
    }
    
    public void trim(boolean left, boolean right) 
    {
        // Only spaces, newlines, carriage returns and tabs are stripped, and an empty view stays
        // empty.
        if(left)
        {
            while(length != 0)
            {
                char c = charAt(0);
                if(c == ' ' || c == '\n' || c == '\r' || c == '\t')
                {
                    offset++;
                    length--;
                }
                else
                    break;
            }
        }
        
        if(right)
        {
            while(length != 0)
            {
                char c = charAt(length-1);
                if(c == ' ' || c == '\n' || c == '\r' || c == '\t')
                    length--;
                else
                    break;
            }
        }
    }
    
    public int parseDecimal(int deci)
    {
        // Returns -1 for an empty view or any non-digit from index deci on. For "x42" with deci 1
        // the result is 42. A deci at or past length gives 0, and values beyond the int range
        // wrap.
        if(length == 0)
            return -1;
        
        int value = 0;
        for(int i = deci; i < length; i++)
        {
            char c = charAt(i);
            if(c < '0' || c>'9')
                return -1;
            value *= 10; 
            value += (int)c - (int)'0'; 
        }
        return value;
    }
}
