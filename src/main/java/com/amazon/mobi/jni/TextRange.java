package com.amazon.mobi.jni;

import com.amazon.p.toc.api.Fragment;

class TextRange implements Fragment {

    /**
     * Plain holder for a text fragment and its start and end positions, filled by native code
     * through PageReader; release has nothing to free.
     */
    private String name;
    private long start;
    private long end;

    @Override
    public String getText() {
        return name;
    }

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public long getEnd() {
        return end;
    }

    @Override
    public void release() {
       
    }
}
