package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.SlotArray;

/**
 * Java-Native jni Adapter for a native core property list.
 *
 */
public class CorePropertyList extends JNIHandle implements SlotArray
{
    /**
     * @param handle native handle of the core property list object.
     */
    CorePropertyList(long handle)
    {
        super(handle);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.SlotArray#setSlot(int, com.amazon.kaf.kfx.PropertyValueApi)
     */
    public void setSlot(int position, PropertyValueApi object)
    {
        // object must be a PropertyValue from this package; the slot stores its native handle.
        setPropertyNative(position, ((PropertyValue) object).getHandle());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.SlotArray#getSlot(int)
     */
    public PropertyValueApi getSlot(int position)
    {
        // A handle of 0 means the slot is empty, and the method then returns null.
        long propertyHandle = getPropertyNative(position);

        if (propertyHandle != 0)
        {
            return new PropertyValue(propertyHandle);
        }
        else
            return null;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.SlotArray#hasSlot(int)
     */
    public boolean hasSlot(int position)
    {
        // Lets a caller tell an empty slot apart without creating a wrapper.
        return hasPropertyNative(position);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.SlotArray#dispose()
     */
    public void dispose() {
        disposeNative();
    }

    private native void setPropertyNative(int position, long property);
    private native long getPropertyNative(int position);
    private native boolean hasPropertyNative(int position);
    private native void disposeNative();
 }
