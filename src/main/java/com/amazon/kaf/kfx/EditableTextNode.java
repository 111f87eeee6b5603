/*
 * Declares a Node2 whose text, value, label and name can be set, each setter able to throw
 * KafException; it is owned through a PageState and returns a kfx TextNode2 as its parent.
 */
package com.amazon.kaf.kfx;

import com.amazon.content.node.Node2;
import com.amazon.kaf.error.KafException;

public interface EditableTextNode extends Node2 {

	String getText();

	void setValue(String value) throws KafException;

	void setLabel(String label) throws KafException;

	void setName(String name) throws KafException;

	void setOwner(PageState state) throws KafException;

	TextNode2 getParentNode();
}
