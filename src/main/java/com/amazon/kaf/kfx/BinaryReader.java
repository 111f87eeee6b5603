/*
 * Stores typed binary entries and reads back each one's name, flags and data by index.
 */
package com.amazon.kaf.kfx;

public interface BinaryReader {

	static final int FLAG_ONE = 1;
	static final int FLAG_TWO = 2;
	static final int FLAG_FOUR = 4;

	void put(String type, int size, byte[] data);

	void remove(String type, int size);

	int size();

	String nameAt(int index);

	int flagsAt(int index);

	byte[] dataAt(int index);
}
