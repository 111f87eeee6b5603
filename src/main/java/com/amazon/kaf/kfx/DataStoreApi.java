/*
 * Declares a store of typed data records read back by index, each with an id, a state and a
 * payload; each default method only forwards to one abstract method.
 */
package com.amazon.kaf.kfx;

public interface DataStoreApi {

	/**
	 * The flag values are distinct powers of two, so several can be combined in one int.
	 */
	static final int FLAG_ONE = 1;
	static final int FLAG_TWO = 2;
	static final int FLAG_FOUR = 4;

	void addDataRecord(String type, int size, byte[] data);

	default void put(String type, int size, byte[] data) { addDataRecord(type, size, data); }

	void setDataState(String type, int size);

	default void remove(String type, int size) { setDataState(type, size); }

	int getNumberOfRecords();

	default int size() { return getNumberOfRecords(); }

	String getID(int index);

	default String nameAt(int index) { return getID(index); }

	int getDataState(int index);

	default int flagsAt(int index) { return getDataState(index); }

	byte[] getPayload(int index);

	default byte[] dataAt(int index) { return getPayload(index); }

	void dispose();
}
