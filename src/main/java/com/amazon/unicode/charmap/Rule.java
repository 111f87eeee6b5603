package com.amazon.unicode.charmap;

import lombok.Generated;

public class Rule {
    private String comment;
    private String source;
    private String target;

    public Rule() {
        source = "";
        target = "";
        comment = "";
    }

    @Generated
    public String getSource() {
        return source;
    }

    @Generated
    public void setSource(String source) {
        this.source = source;
    }

    @Generated
    public String getTarget() {
        return target;
    }

    @Generated
    public void setTarget(String target) {
        this.target = target;
    }

    @Generated
    public String getComment() {
        return comment;
    }

    @Generated
    public void setComment(String comment) {
        this.comment = comment;
    }
}
