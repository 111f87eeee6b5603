/*
 * Backs a text-holding container with one TextContent object that stores its characters, embedded
 * containers and style events. Each method checks access for the content kind and then hands the
 * work to that object. Methods that add text or add or remove containers also set the subtype to
 * content. Embedded containers get this container as their parent when appended and lose it when
 * removed.
 */
package com.amazon.B.d.e.elements;

import com.amazon.content.node.Node2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.book.document.model.view.ViewState;

import java.util.Collections;
import java.util.List;

public abstract class TextContainer extends BaseContainer implements TextHolder {
    /**
     * Created once in the constructor and never replaced, so every call works on the same content
     * for the container's whole life.
     */
    protected final TextContent text;

    @Override
    public void setText(@e.o String aText) {
        if (aText == null) {
            throw new NullPointerException("aText is marked non-null but is null");
        }
        ensureWritable(ContentKind.CONTENT);
        // The subtype becomes content before the string goes to appendText, so even an empty
        // string marks the container as holding content.
        this.containerSubType = ContentKind.CONTENT;
        this.text.appendText(aText);
    }

    @Override
    public void appendContainer(@e.o Container2 aContainer) {
        if (aContainer == null) {
            throw new NullPointerException("aContainer is marked non-null but is null");
        }
        ensureWritable(ContentKind.CONTENT);
        this.containerSubType = ContentKind.CONTENT;
        this.text.appendContainer(aContainer);
        ((Container) aContainer).setParent(this);
    }

    @Override
    public void removeContainer(@e.o Container2 aContainer) {
        if (aContainer == null) {
            throw new NullPointerException("aContainer is marked non-null but is null");
        }
        ensureWritable(ContentKind.CONTENT);
        this.containerSubType = ContentKind.CONTENT;
        // Removing a container also sets the subtype to content, even when it was the last item.
        this.text.removeContainer(aContainer);
        ((Container) aContainer).setParent(null);
    }

    @Override
    public int getLength() {
        ensureReadable(ContentKind.CONTENT);
        return this.text.getLength();
    }

    @Override
    public boolean isEmpty() {
        ensureReadable(ContentKind.CONTENT);
        // Empty means a length of zero as reported by the content, and it needs the same read
        // access as getLength.
        return this.text.getLength() == 0;
    }

    @Override
    public ViewState getStyleRange(int aStart, int aEnd) {
        // The two-argument form forwards to the three-argument one and always passes true as the
        // create flag.
        return getStyleRange(aStart, aEnd, true);
    }

    @Override
    public ViewState getStyleAt(int aIndex, int aLength) {
        // This lookup and getStyleAtIndex skip the access check and read the content directly.
        return this.text.getStyleEvent(aIndex, aLength);
    }

    @Override
    public ViewState getStyleAtIndex(int aIndex) {
        return this.text.getStyleEventAt(aIndex);
    }

    @Override
    public ViewState getStyleRange(int aIndex, int aLength, boolean aCreate) {
        ensureWritable(ContentKind.CONTENT);
        return this.text.createStyleEvent(aIndex, aLength, aCreate);
    }

    @Override
    public void clearStyleRange(int aIndex, int aLength) {
        ensureWritable(ContentKind.CONTENT);
        this.text.deleteText(aIndex, aLength);
    }

    @Override
    public void insertChar(int aOffset, char aChar) {
        ensureWritable(ContentKind.CONTENT);
        this.text.insertChar(aOffset, aChar);
    }

    @Override
    public void insertText(int aOffset, String aText) {
        ensureWritable(ContentKind.CONTENT);
        this.text.insertText(aOffset, aText);
    }

    @Override
    public void applyStyle(@e.o ViewState aStyleEvent) {
        if (aStyleEvent == null) {
            throw new NullPointerException("aStyleEvent is marked non-null but is null");
        }
        ensureWritable(ContentKind.CONTENT);
        this.text.removeStyleEvent(aStyleEvent);
    }

    @Override
    public String getText(char aChar) {
        ensureWritable(ContentKind.CONTENT);
        return this.text.toText(aChar);
    }

    @Override
    public List<Node2> getNodes() {
        // Both list getters return read-only views over the content's own lists.
        return Collections.unmodifiableList(this.text.getChunks());
    }

    @Override
    public List<ViewState> getViewStates() {
        return Collections.unmodifiableList(this.text.getStyleEvents());
    }

    public TextContainer() {
        this.text = new TextContent();
    }
}
