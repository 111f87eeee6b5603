/*
 * Lists the kinds of semantic information, each tied to a lowercase name; getSemanticType maps
 * such a name back to its constant.
 */
package com.amazon.semantic.model;

/**
 * Enum containing list of all the types of semantic information.
 * 
 */
public enum SemanticType {

    TITLE("title"), BODYTEXT("bodytext"), AUTHOR("author"), BLOCKQUOTE("block_quote"), INTRODUCTION("introduction"), BREADCRUMB("breadcrumb"), HEROIMAGE("heroimage");
    String type;

    private SemanticType(String type) {
        this.type = type;
    }

    /**
     * Names match exactly and case-sensitively, so "block_quote" gives BLOCKQUOTE, while an
     * unknown or null name returns null.
     */
    public static SemanticType getSemanticType(String type) {
        for (SemanticType f : values()) {
            if (f.type.equals(type)) {
                return f;
            }
        }
        return null;
    }
}
