/*
 * Adds editable text to a container. It exposes the text as nodes and view states and lets callers
 * insert characters or strings at offsets, embed or remove containers, and query or create styles
 * over ranges.
 */
package com.amazon.B.d.e.elements;

import com.amazon.content.node.Node2;
import com.amazon.book.document.model.view.ViewState;

import java.util.List;

public interface TextHolder extends Container2 {
    List<Node2> getNodes();

    void setText(String text);

    void appendContainer(Container2 container2);

    void removeContainer(Container2 container2);

    int getLength();

    boolean isEmpty();

    ViewState getStyleRange(int start, int end);

    ViewState getStyleRange(int index, int length, boolean create);

    ViewState getStyleAt(int index, int length);

    ViewState getStyleAtIndex(int index);

    List<ViewState> getViewStates();

    void clearStyleRange(int index, int length);

    void insertChar(int offset, char ch);

    void insertText(int offset, String text);

    void applyStyle(ViewState viewState);

    String getText(char ch);
}
