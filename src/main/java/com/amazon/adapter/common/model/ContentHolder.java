/*
 * Wraps a single Container2 set at construction so it can be passed around and read back.
 */
package com.amazon.adapter.common.model;

import com.amazon.B.d.e.elements.Container2;

public class ContentHolder {

    private final Container2 content;

    public ContentHolder(Container2 content) {
        this.content = content;
    }

    public Container2 getContent() {
        return content;
    }

}
