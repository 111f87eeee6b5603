/*
 * Extends the content-node TextNode2 of the same simple name, which is why that parent must be
 * written fully qualified here.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

public interface TextNode2 extends com.amazon.content.node.TextNode2 {

	String getText();

	void setValue(String value) throws KafException;

	void setLabel(String label) throws KafException;

	void setName(String name) throws KafException;

}
