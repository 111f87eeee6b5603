/*
 * Wraps a native page-template object, forwarding storyline, property and container access to
 * native methods on its handle. Arguments are unwrapped by casting them to this package's
 * Storyline and PropertyValue adapters. Returned handles are wrapped in new adapters, with zero
 * becoming null. setProperties is not supported and throws.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageTemplateApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StorylineApi;

/**
 * JNI Proxy object of the PageTemplate class
 */
public class PageTemplate extends JNIHandle implements PageTemplateApi
{

    /**
     * Constructor.
     *
     * @param handle native object handle
     */
    PageTemplate(long handle)
    {
        super(handle);
    }

    @Override
    public void setStoryline(StorylineApi storyline) throws KafException
    {
        // storyline must be this package's Storyline adapter, or the cast throws
        // ClassCastException.
        setNativeStoryline(((Storyline)storyline).getHandle());
    }
    
    @Override
    public StorylineApi getStoryline()
    {
        Storyline storyline = null;
        // Zero means no storyline is attached, so the method returns null.
        long stovyHandle = getNativeStoryline();
        if (stovyHandle != 0L) {
            storyline = new Storyline(stovyHandle);
        }
        return storyline;
    }
    
    @Override
    public void setProperties(PropertyValueApi properties) throws KafException
    {
        // This always throws RuntimeException, so callers must set values one key at a time with
        // setProperty.
        throw new RuntimeException("Not Implemented");
    }
    
    @Override
    public boolean setProperty(KafRegistry key, PropertyValueApi value)
    {
        // The native setter returns no status, so this method returns true every time.
        setNativeProperty(key.getKey(), ((PropertyValue)value).getHandle());
        return true;
    }
    
    @Override
    public void removeProperty(KafRegistry key)
    {
        // Only the numeric key crosses into native code.
        removeNativeProperty(key.getKey());
    }
    
    @Override
    public PropertyValueApi getProperty(KafRegistry key)
    {
        PropertyValue val = null;
        long valHandle = getNativeProperty(key.getKey());
        if (valHandle != 0L)
            val = new PropertyValue(valHandle);
        return val;
    }
    
    @Override
    public Page getContainer()
    {
        // The handle is wrapped as a Container, and zero becomes null.
        long containerHandle = getNativeContainer();
        if (containerHandle != 0L)
            return new Container(containerHandle);
        
        return null;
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
    private native void setNativeProperties(long propertyHandle);
    private native void setNativeStoryline(long stovyHandle);
    
    private native long getNativeStoryline();
    private native void setNativeProperty(long key, long value);
    private native long getNativeProperty(long key);
    
    private native void addNativeconditionalProperty(long propertyHandle);
    private native void removeNativeProperty(long key);
        
    private native long getNativeContainer();


}
