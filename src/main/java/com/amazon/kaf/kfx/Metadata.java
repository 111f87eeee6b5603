/*
 * Book metadata made of an author, a title and a PositionApi locator, each with a getter and a
 * setter that may throw KafException.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

public interface Metadata {

	String getAuthor();

	String getTitle();

	PositionApi getLocator();

	void setTitle(String title) throws KafException;

	void setAuthor(String author) throws KafException;

	void setLocator(PositionApi positionApi) throws KafException;
}
