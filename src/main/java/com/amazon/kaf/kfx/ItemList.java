/*
 * Entity holding a list of Metadata entries that setItems replaces as a whole and getItems
 * returns.
 */
package com.amazon.kaf.kfx;

import java.util.List;

import com.amazon.kaf.error.KafException;

public interface ItemList extends Entity {

	void setItems(List<Metadata> metadata) throws KafException;

	java.util.List<Metadata> getItems();
}
