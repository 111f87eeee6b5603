/*
 * Exposes a native offset object through OffsetType, forwarding each accessor to a native method
 * on the held handle. ObjectFactory builds these either from an id or from an x,y point.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.OffsetType;
import com.amazon.kaf.kfx.Point;
import com.amazon.kaf.kfx.StyleEnums;

/**
 * JNI Proxy object of the Offset class
 */
public class Offset extends JNIHandle implements OffsetType
{

    /**
     * Constructor
     *
     * @param handle native object handle
     */
    Offset(long handle)
    {
        super(handle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StyleEnums.ValueKind getType()
    {
        // The native kind arrives as a raw long and is converted to the ValueKind enum with
        // getValueOf.
        return StyleEnums.ValueKind.getValueOf(getNativeOffsetType());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getOffset()
    {
        return getNativeOffset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Point getPoint()
    {
        // The Point object is built and returned directly by native code rather than wrapped from
        // a handle.
        return getNativePoint();
    }

    /**
     * Explicitly delete the object
     */
    @Override
    public void dispose()
    {
        deleteNativeObject();
    }
    
    private native void deleteNativeObject();
    private native long getNativeOffsetType();
    private native long getNativeOffset();
    private native Point getNativePoint();
}
