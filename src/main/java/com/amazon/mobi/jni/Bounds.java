/*
 * Wraps a native label object: getString and getNumber read it through native calls, and release
 * frees it and zeroes the handle. PageCursor.getLabel and PageRange.getLabel create the instances
 * empty.
 */
package com.amazon.mobi.jni;

import com.amazon.p.toc.api.Label;

public class Bounds implements Label {

    private long handle;

    public Bounds() {
        clearHandle();
    }

    @Override
    public void release() {
        g();
        clearHandle();
    }

    @Override
    public String getString() throws ErrorException {      
      return e();
    }

    @Override
    public long getNumber() throws ErrorException {
      return f();
    }

    @Override
    protected void finalize() {
      release();
    }

    private void clearHandle() {
        handle = 0;
    }

    private native String e();
    private native long f();
    private native void g();
}
