/*
 * Keeps a native handle as a long; normalize hands the line to b, and release passes a nonzero
 * handle to a.
 */
package com.amazon.yj.normalizer;

public class NativeNormalizerHandle
{
    private long handle;

    public NativeNormalizerHandle(long handle)
    {
        this.handle = handle;
    }

    public String normalize(String line)
    {
        return b(line);
    }

    private native String b(String line);

    public void release()
    {
        if (handle != 0) {
            a(handle);
            // Zeroing stops a repeat release or finalize from reaching a again.
            handle = 0;
        }
    }

    private native void a(long handle);

    @Override
    protected void finalize()
    {
        release();
    }
}
