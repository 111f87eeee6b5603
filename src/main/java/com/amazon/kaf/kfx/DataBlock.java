/*
 * Named byte holder that is filled either whole through load or entry by entry through putData.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

public interface DataBlock {

	void load(byte[] data) throws KafException;

	void putData(String mDataEntryName, byte[] mItemData);

	String getName();

}
