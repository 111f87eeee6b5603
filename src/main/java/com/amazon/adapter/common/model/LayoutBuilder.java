/*
 * Fluent builder that picks a ReflowType from a fixed-layout flag and a language tag. The setters
 * return the builder so calls can be chained before build. Fixed layout always gives FixedLayout;
 * otherwise the language decides among the reflowable types.
 */
package com.amazon.adapter.common.model;

import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.conversion.errors.StringConstants.ReflowType;

public class LayoutBuilder {

    private boolean fixedLayout = false;
    private String language = "";

    public LayoutBuilder setFixedLayout(boolean fixedLayout) {
        this.fixedLayout = fixedLayout;

        return this;
    }

    public LayoutBuilder setLanguage(String language) {
        this.language = language;

        return this;
    }

    /**
     * Language checks run in order and the first match wins. A language that ConversionUtils
     * counts as CJK returns before the Japanese and Chinese checks are reached. Anything unmatched
     * gives LatinReflowable.
     */
    public ReflowType build() {
        if(!this.fixedLayout) {
            if(ConversionUtils.isCjkLanguage(this.language)) {
                return ReflowType.LatinReflowable;
            } else if(ConversionUtils.isJapanese(this.language)) {
                return ReflowType.JPReflowable;
            } else if(ConversionUtils.isChinese(this.language)) {
                return ReflowType.ZHReflowable;
            } else if(ConversionUtils.isRussian(this.language)) {
                return ReflowType.RUReflowable;
            } else {
                return ReflowType.LatinReflowable;
            }
        } else {
            return ReflowType.FixedLayout;
        }
    }
}
