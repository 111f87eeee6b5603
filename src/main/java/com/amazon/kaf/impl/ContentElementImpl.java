/*
 * Holds one indexed content value with its offset: either a character code tagged TEXT or an
 * embedded Page tagged EMBEDDED_CONTAINER, depending on which constructor runs.
 */
package com.amazon.kaf.impl;

import com.amazon.kaf.kfx.IndexedValueApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;

public class ContentElementImpl implements IndexedValueApi {

    public ContentElementImpl(final int offset, final int code)
    {
        this.kind = StyleEnums.StorageKind.TEXT;
        this.offset = offset;
        this.code = code;
    }

    /**
     * The container form leaves code at 0, so getChar then returns the char with value 0.
     */
    public ContentElementImpl(final int offset, final Page page)
    {
        this.kind = StyleEnums.StorageKind.EMBEDDED_CONTAINER;
        this.offset = offset;
        this.page = page;
    }

    @Override
    public StyleEnums.StorageKind getKind() {
        return this.kind;
    }

    @Override
    public Page getPage() {
        return this.page;
    }

    @Override
    public int getOffset() {
        return this.offset;
    }

    @Override
    public char getChar() {
        // The cast keeps only the low 16 bits, so code 0x1F600 reads back as 0xF600 here while
        // getCode still returns the full int.
        return (char) this.code;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    private StyleEnums.StorageKind kind;

    private int offset;

    private Page page;

    private int code;

}
