/*
 * Wraps a native navigation-unit object behind NavigationUnitApi by holding its handle and
 * forwarding each call to a private native method. Objects cross the boundary as long handles.
 * Incoming Position, PropertyValue and NavigationUnit arguments are cast to these adapter classes
 * to get their handles, and returned handles are wrapped in new adapters, with a zero handle
 * turned into null. Tree edits, navigation to parent and neighbours, and property access all act
 * on the same native object. getPropertyNames probes a fixed static key list through getProperty.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.NavigationUnitApi;
import com.amazon.kaf.kfx.PositionApi;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * JNI Proxy object of the NavigationUnit class
 */
public class NavigationUnit extends JNIHandle implements NavigationUnitApi
{
    /** list of navigation-unit properties */
    private static List<KfxProperty> navigationProperties = new ArrayList<KfxProperty>();
    
    static {
        // getPropertyNames reports present properties in the order they are added here. A key left
        // out of this list is never reported, even if it is set natively.
        navigationProperties.add(KfxProperty.NavUnitName);
        navigationProperties.add(KfxProperty.LandmarkType);
        navigationProperties.add(KfxProperty.Representation);
        navigationProperties.add(KfxProperty.ArticleID);
        navigationProperties.add(KfxProperty.Description);
        navigationProperties.add(KfxProperty.Author);
        navigationProperties.add(KfxProperty.Kicker);
        navigationProperties.add(KfxProperty.NavVisibility);
        navigationProperties.add(KfxProperty.Layout);
        navigationProperties.add(KfxProperty.ContentHasAudio);
        navigationProperties.add(KfxProperty.ContentHasVideo);
        navigationProperties.add(KfxProperty.ContentHasSlideShow);
    }
    
    /**
     * Constructor
     *
     * @param handle native object handle
     */
    NavigationUnit(long handle)
    {
        super(handle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PositionApi getTargetPosition() throws KafException
    {
        // Zero is the native signal for no target position, so it maps to null rather than to a
        // Position wrapping an empty handle.
        long posHandle = getNativeTargetPosition();
        if (posHandle != 0L)
            return new Position(posHandle);
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTargetPosition(PositionApi targetPosition) throws KafException
    {
        // The argument must be this package's Position adapter: another PositionApi implementation
        // fails the cast with ClassCastException, and null throws NullPointerException at
        // getHandle.
        setNativeTargetPosition(((Position)targetPosition).getHandle());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PropertyValueApi getProperty(KafRegistry key)
    {
        PropertyValue val = null;
        // The registry key is reduced to its numeric key before the native lookup; the overload
        // below takes that number directly.
        long valHandle = getNativeProperty(key.getKey());
        if (valHandle != 0L)
            val = new PropertyValue(valHandle);
        return val;
    }

    /**
     * This overload does the same lookup from a raw numeric id; an unset property comes back as
     * handle 0 and is returned as null.
     */
    @Override
    public PropertyValueApi getProperty(long id)
    {
        long valHandle = getNativeProperty(id);
        return valHandle != 0L ? new PropertyValue(valHandle) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setProperty(KafRegistry key, PropertyValueApi value)
    {
        // The native setter returns no status, so this method returns true every time; value must
        // be a PropertyValue adapter for the cast.
        setNativeProperty(key.getKey(), ((PropertyValue)value).getHandle());
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addChild(NavigationUnitApi child) throws KafException
    {
        // child must be a NavigationUnit adapter; only its handle is passed, so the existing
        // native object is the one attached.
        addNativeChild(((NavigationUnit)child).getHandle());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addChild(NavigationUnitApi child, long index) throws KafException
    {
        // The index goes to native code unchanged; nothing on the Java side checks it against
        // getChildCount.
        addNativeChildAt(((NavigationUnit)child).getHandle(), index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addChildren(List<NavigationUnitApi> children) throws KafException
    {      
        // Array of native NavigationUnit handles
        long[] recArr = new long[children.size()];
        
        // Handles are copied in list iteration order, so native code receives the children in list
        // order; an empty list sends a zero-length array.
        int i = 0;
        for (NavigationUnitApi record : children)
            recArr[i++] = ((NavigationUnit)record).getHandle();

        addNativeChildren(recArr);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addChildren(List<NavigationUnitApi> children, long index) throws KafException
    {
        // Array of native NavigationUnit handles
        long[] recArr = new long[children.size()];
        
        // The handles are filled exactly as in the overload above, and the whole array is passed
        // with one index.
        int i = 0;
        for (NavigationUnitApi record : children)
            recArr[i++] = ((NavigationUnit)record).getHandle();
        
        addNativeChildrenAt(recArr, index);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void removeChild(long index)
    {
        removeNativeChildAt(index);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public long getChildCount()
    {
        return getNativeChildrenCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<NavigationUnitApi> getChildren()
    {
        // Each handle becomes a fresh NavigationUnit wrapper, so repeated calls return distinct
        // Java objects for the same native children; an empty array gives an empty list.
        long recArr[] = getNativeChildNavigationUnits();
        
        List<NavigationUnitApi> recs = new ArrayList<NavigationUnitApi>();
        for (long rec : recArr)
            recs.add(new NavigationUnit(rec));
        
        return recs;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public NavigationUnitApi getParent()
    {
        // A zero handle means there is no parent and is returned as null.
        long navHandle = getNativeParentNavigationUnit();
        if (navHandle != 0L)
            return new NavigationUnit(navHandle);
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public NavigationUnitApi getNext()
    {
        // A zero handle means there is no next unit and is returned as null.
        long navHandle = getNativeNextNavigationUnit();
        if (navHandle != 0L)
            return new NavigationUnit(navHandle);
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public NavigationUnitApi getPrevious()
    {
        // A zero handle means there is no previous unit and is returned as null.
        long navHandle = getNativePreviousNavigationUnit();
        if (navHandle != 0L)
            return new NavigationUnit(navHandle);
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearChildren()
    {
        clearNativeChildren();
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<KafRegistry> getPropertyNames()
    {
        List<KafRegistry> values = new LinkedList<KafRegistry>();
        for (KfxProperty prop : navigationProperties) {
            // Each fixed key is wrapped as a PropertyName and looked up. Only keys whose lookup is
            // non-null are kept, so the result lists properties that are actually set, in static
            // list order; the probed value itself is discarded.
            PropertyName pn = new PropertyName(prop.getValue());
            PropertyValueApi val = getProperty(pn); 
            if (val != null)
                values.add(pn);
        }
        
        return values;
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
    
    /**
     * Every method that returns a handle uses 0 for absence, and the public wrappers rely on that
     * to return null.
     */
    private native long getNativeTargetPosition();
    private native void setNativeTargetPosition(long position);
    
    private native long getNativeProperty(long key);
    private native void setNativeProperty(long key, long value);
    
    private native void addNativeChild(long child);
    private native void addNativeChildAt(long child, long index);
    private native void addNativeChildren(long[] children);
    private native void addNativeChildrenAt(long[] children, long index);
    
    private native void removeNativeChildAt(long index);
    private native long getNativeChildrenCount();
    private native long[] getNativeChildNavigationUnits();
    
    private native long getNativeParentNavigationUnit();
    private native long getNativeNextNavigationUnit();
    private native long getNativePreviousNavigationUnit();
    
    private native void clearNativeChildren();
}
