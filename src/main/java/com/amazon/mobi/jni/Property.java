package com.amazon.mobi.jni;

import com.amazon.p.toc.api.GuideItem;

class Property implements GuideItem {

    private String key;
    private String value;
    private String description;

    @Override
    public String getReference() {
        // Guide entry filled by native code: getReference returns key, getTitle returns value and
        // getTarget returns description, and release has nothing to free.
        return key;
    }

    @Override
    public String getTitle() {
        return value;
    }

    @Override
    public String getTarget() {
        return description;
    }

    @Override
    public void release() {
    }
}
