package com.norronex.parser;

// a char or a pair of chars, with a count
public class CharBuffer2 {
	public char[] chars;
	public int count;
	
	public CharBuffer2(int b, char c1, char c2) {
		chars = new char[2];
		chars[0] = c1;
		chars[1] = c2;
		count = b;
	}
	/**
	 * Single-char form: chars has length 1, so only chars[0] exists.
	 */
	public CharBuffer2(int b, char c) {
		chars = new char[1];
		chars[0] = c;
		count = b;
	}
	
	
}
