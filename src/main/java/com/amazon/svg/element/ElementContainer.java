/*
 * Exposes a DocumentModel, a list of child ViewSource objects and Container2 elements looked up by
 * index, where the lookup may throw any Exception.
 */
package com.amazon.svg.element;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;

import java.util.List;

public interface ElementContainer {
   public Container2 getElement(int index) throws Exception;

   public DocumentModel getDocument();

   List<ViewSource> getChildren();
}
