/*
 * Property values addressed by int index, with setSlot, getSlot and a hasSlot check for each
 * index.
 */
package com.amazon.kaf.kfx;

public interface SlotArray {
	void setSlot(int idx, PropertyValueApi value);

	PropertyValueApi getSlot(int idx);

	boolean hasSlot(int currentSection);
}
