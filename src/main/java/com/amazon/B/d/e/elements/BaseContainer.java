/*
 * Holds the child list shared by the concrete containers and keeps each child's parent link in
 * step with it. Reads first call ensureReadable and writes first call ensureWritable, both for the
 * content-list kind. Attaching needs a child with no parent and then sets this container as its
 * parent. Detaching clears that link.
 */
package com.amazon.B.d.e.elements;

import com.amazon.reflow.layout.exception.DocumentRuntimeException;
import com.amazon.document.model.enums.ContentKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseContainer extends Container {
    /**
     * This is protected so that subclasses can reach it directly. Everyone else sees it only
     * through the read-only view that getChildren2 returns.
     */
    protected final List<Container2> children;

    @Override
    public List<Container2> getChildren2() {
        ensureReadable(ContentKind.CONTENT_LIST);
        // The view is read-only, so outside changes must go through the add, insert and remove
        // methods, which keep parent links correct.
        return Collections.unmodifiableList(this.children);
    }

    @Override
    public int getChildCount() {
        ensureReadable(ContentKind.CONTENT_LIST);
        return this.children.size();
    }

    @Override
    public void insertChild(@e.o Container2 aChildContainer, int aIndex) {
        if (aChildContainer == null) {
            throw new NullPointerException("aChildContainer is marked non-null but is null");
        }
        ensureWritable(ContentKind.CONTENT_LIST);
        if (aChildContainer.getParent() != null) {
            throw new DocumentRuntimeException("Cannot attach a container which already has a parent");
        } else if (aIndex < 0 || aIndex > this.children.size()) {
            throw new DocumentRuntimeException("Invalid Index is passed to insert the Child Container. Index : " + aIndex);
        } else {
            // The child is then cast to Container to set its parent, so every child must extend
            // Container.
            this.children.add(aIndex, aChildContainer);
            ((Container) aChildContainer).setParent(this);
        }
    }

    @Override
    public void removeChildAt(int aIndex) {
        ensureWritable(ContentKind.CONTENT_LIST);
        // The upper bound is exclusive here because only an existing slot can be removed.
        if (aIndex < 0 || aIndex >= this.children.size()) {
            throw new DocumentRuntimeException("Invalid Index is passed to remove the Child. Index : " + aIndex);
        }
        ((Container) this.children.get(aIndex)).setParent(null);
        // The child is looked up and unparented before this removal, because afterwards the index
        // would point at another child or past the end.
        this.children.remove(aIndex);
    }

    @Override
    public void removeChild(@e.o Container2 aChildContainer) {
        if (aChildContainer == null) {
            throw new NullPointerException("aChildContainer is marked non-null but is null");
        }
        ensureWritable(ContentKind.CONTENT_LIST);
        // Membership is decided by equals. A missing child throws with its id rather than being
        // silently ignored.
        if (this.children.contains(aChildContainer)) {
            ((Container) aChildContainer).setParent(null);
            this.children.remove(aChildContainer);
            return;
        }
        throw new DocumentRuntimeException("Given input child container is not present. Container Debug Id : " + aChildContainer.getId());
    }

    @Override
    public void addChild(@e.o Container2 aChildContainer) {
        if (aChildContainer == null) {
            throw new NullPointerException("aChildContainer is marked non-null but is null");
        }
        ensureWritable(ContentKind.CONTENT_LIST);
        // A child can have only one parent, so it must be detached from its old parent first.
        if (aChildContainer.getParent() != null) {
            throw new DocumentRuntimeException("Cannot attach a container which already has a parent");
        }
        this.children.add(aChildContainer);
        ((Container) aChildContainer).setParent(this);
    }

    public BaseContainer() {
        this.children = new ArrayList();
    }
}
