/*
 * Sets out what every container in the tree offers: ids, timestamps, styling, resources and an
 * indexed child list with parent links. Several default methods only forward to another member, so
 * implementers supply just the underlying method.
 */
package com.amazon.B.d.e.elements;

import com.amazon.book.model.ContainerRelation;
import com.amazon.book.model.ContentItem;
import com.amazon.book.model.SectionItem;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.AttributedText;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.visitor.VisitorFilter;

import java.util.List;

public interface Container2 extends ContentItem, VisitorFilter {
    PropertyMap getDebugInfo();

    /**
     * Properties and debug info are the same map here, so overriding getDebugInfo changes both.
     */
    default PropertyMap getProperties() {
        return getDebugInfo();
    }

    /**
     * Both text accessors below forward to getMetadata, which comes from a super-interface.
     */
    default AttributedText getAttributes() {
        return getMetadata();
    }

    default AttributedText getAttributedText() {
        return getMetadata();
    }

    /**
     * The content kind is whatever getContainerId reports.
     */
    default ContentKind getContentKind() {
        return getContainerId();
    }

    ViewSource getStyleSheet();

    void setStyleSheet(ViewSource viewSource);

    void reset();

    ElementType2 getContainerType();

    void clear();

    long getTimestamp();

    void setTimestamp(long id);

    Long getCustomId();

    void setCustomId(Long customId);

    ContentKind getContainerId();

    Container2 getParent();

    void addActivator(ContainerRelation containerRelation);

    List<ContainerRelation> getResources();

    List<Container2> getChildren2();

    int getChildCount();

    void insertChild(Container2 child, int index);

    void removeChildAt(int index);

    void removeChild(Container2 child);

    void addChild(Container2 child);

    /**
     * appendChild, getChildren and getElementType are plain aliases for addChild, getChildren2 and
     * getContainerType.
     */
    default void appendChild(Container2 child) {
        addChild(child);
    }

    default List<Container2> getChildren() {
        return getChildren2();
    }

    default ElementType2 getElementType() {
        return getContainerType();
    }

    ViewSource getStyle();

    void setStyle(ViewSource viewSource);

    SectionItem getNativeContainer();
}
