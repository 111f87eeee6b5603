package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/**
 * A node with a name, a label and a single child node.
 */
public interface NamedNode extends Node {

	void setName(String value) throws KafException;

	void setLabel(String label) throws KafException;

	Node getChild();

	void setChild(Node child) throws KafException;

	String getLabel();

}
