/*
 * Node2 with a name, a label and a single Node2 child; the setters may throw KafException, and
 * getLabel and getChild do not.
 */
package com.amazon.kaf.kfx;

import com.amazon.content.node.Node2;
import com.amazon.kaf.error.KafException;

public interface NamedNode extends Node2 {

	void setName(String value) throws KafException;

	void setLabel(String label) throws KafException;

	Node2 getChild();

	void setChild(Node2 child) throws KafException;

	String getLabel();

}
