/*
 * Combines a container with a storyline holder and adds a page layout setting.
 */
package com.amazon.B.d.e.elements;

import com.amazon.document.model.enums.PageLayout;

public interface LayoutContainer extends Container2, StoryLineHolder2 {
    void setLayoutType(PageLayout pageLayout);

    PageLayout getLayoutType();
}
