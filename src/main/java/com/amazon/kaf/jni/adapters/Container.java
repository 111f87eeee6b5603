/*
 * Wraps a native container handle as a Page and turns each call into a native call on that handle.
 * Methods that return related objects read a native handle and return null when it is 0. Otherwise
 * they wrap the handle in a new adapter (PropertyValue, Storyline, Container, ContentList,
 * TextContainer and others), so each call yields a fresh Java object. Methods that take Page,
 * property, storyline or event arguments cast them to this package's adapters to get their
 * handles; for pages the cast applies to what getParent returns. getSize combines getDocument and
 * getItem to classify the content, and dispose deletes the native object.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ImageContainerApi;
import com.amazon.kaf.kfx.KvgContainerApi;
import com.amazon.kaf.kfx.ListContainerApi;
import com.amazon.kaf.kfx.ListItemContainerApi;
import com.amazon.kaf.kfx.ParagraphElementApi;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StorylineApi;
import com.amazon.kaf.kfx.StyleEventApi;
import com.amazon.kaf.kfx.TextContainerApi;
import com.amazon.kaf.kfx.ViewOptions;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageList;
import com.amazon.kaf.kfx.PageState;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.util.PropertyNameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Java-Native jni Adapter for a native container.
 *
 */
public class Container extends JNIHandle implements Page
{
    /**
     * @param handle native handle of the container object.
     */
	Container(long handle)
    {
        // Package-private, so containers are built by this package's adapters from handles the
        // native layer returns, as getPageAt, getSubPages, ContentList and ContainerIterator do.
        super(handle);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getId()
     */
    public long getId()
    {
        return getNativeID();
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getElementType()
     */
    public StyleEnums.ElementType2 getElementType()
    {
        // The native element type is a numeric property id. It is narrowed to int, looked up
        // through PropertyNameUtil, and the property's name is mapped to an ElementType2 constant.
        return StyleEnums.ElementType2.getValueOf(PropertyNameUtil.getPropertyName((int) getNativeElementType()).getName());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#register()
     */
    public void register()
    {
        // This method and the three mark methods below only forward to the native object; the Java
        // wrapper keeps no state of its own.
        registerNative();
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#markDirty()
     */
    public void markDirty()
    {
        markAsDirtyNative();
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#markDeleted()
     */
    public void markDeleted()
    {
        markAsDeletedNative();
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#markClean()
     */
    public void markClean()
    {
        markAsCleanNative();
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getContainerType()
     */
    public StyleEnums.RenderType getContainerType()
    {
        // Same lookup as getElementType, but the property name is mapped to a RenderType constant.
        return StyleEnums.RenderType.getValueOf(PropertyNameUtil.getPropertyName((int) getNativeContainerType()).getName());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getElementID()
     */
    public long getElementID()
    {
        return getNativeElementID();
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#canAttach(com.amazon.kaf.kfx.KafRegistry, com.amazon.kaf.kfx.PropertyValueApi)
     */
    public boolean canAttach(KafRegistry propertyName, PropertyValueApi container)
    {
        // Stores the value's native handle under the registry's numeric id. The value must be a
        // PropertyValue adapter, or the cast throws ClassCastException.
        setNativeProperty(propertyName.getId(), ((PropertyValue) container).getHandle());

        // The result says nothing about the native outcome: true comes back whenever
        // setNativeProperty returns without throwing.
        return true;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getItem(com.amazon.kaf.kfx.KafRegistry)
     */
    public PropertyValueApi getItem(KafRegistry propertyName)
    {
    	PropertyValue value = null;

        // A handle of 0 means no property is stored under this id, and the method then returns
        // null.
        long propertyHandle = getNativeProperty(propertyName.getId());

        if (propertyHandle != 0)
        {
        	value = new PropertyValue(propertyHandle);
        }

        return value;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#setParent(com.amazon.kaf.kfx.Page)
     */
    public synchronized void setParent(Page p) throws KafException
    {
        // getParent on a Container returns the container itself. For a Container argument this
        // therefore passes p's own handle and adds p as a child of this container.
        nativeAddChild(((Container) p.getParent()).getHandle());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#setItem(com.amazon.kaf.kfx.PropertyValueApi)
     */
    public void setItem(PropertyValueApi layout) throws KafException
    {
        // Replaces the native layout with the PropertyValue's handle; getLastItem reads that
        // layout back.
        setNativeLayout(((PropertyValue) layout).getHandle());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getLastItem()
     */
    public PropertyValueApi getLastItem()
    {
        // 0 means no layout is set, so null is returned.
        long propertyHandle = getNativeLayout();

        if (propertyHandle != 0)
        {
            return new PropertyValue(propertyHandle);
        }
        else
        	return null;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#setSettings(com.amazon.kaf.kfx.StorylineApi)
     */
    public void setSettings(StorylineApi log) throws KafException
    {
        // The argument must be a Storyline adapter. getSettings wraps the handle it reads back in
        // a new Storyline.
        nativeSetStoryline(((Storyline) log).getHandle());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getSettings()
     */
    public StorylineApi getSettings()
    {
        long storylineHandle = nativeGetStoryline();

        if (storylineHandle != 0)
        {
            return new Storyline(storylineHandle);
        }
        else
        	return null;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#insertPage(com.amazon.kaf.kfx.Page, long)
     */
    public void insertPage(Page child, long location) throws KafException
    {
        // Resolves the child's handle the same way as setParent, but passes location so the child
        // is placed there instead of added at the end.
        nativeAddChildAt(((Container) child.getParent()).getHandle(), location);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getState()
     */
    public com.amazon.kaf.kfx.PageState getState()
    {
        // The native side returns a PageState object directly; there is no wrapping or null check
        // here.
        return getNativeBounds();
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#setState(com.amazon.kaf.kfx.PageState)
     */
    public void setState(com.amazon.kaf.kfx.PageState state)
    {
        // A null state is rejected on the Java side, so it never reaches setNativeBounds.
        if (state == null)
            throw new NullPointerException("Bounds is null");

        setNativeBounds(state);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getPageAt(long)
     */
    public Page getPageAt(long id)
    {
        // Looks the container up by id; 0 means none was found, and null is returned.
        long handle = nativeGetContainerWithID(id);

        if (handle != 0)
        {
            return new Container(handle);
        }
        else
            return null;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getSubPages()
     */
    public List<Page> getSubPages()
    {
        // The loop assumes a non-null array; an empty array gives an empty list. Each handle gets
        // a new Container, so changing the returned list does not change the native children.
        long[] handleList = nativeGetChildren();

        List<Page> pages = new ArrayList<Page>();

        for (long lhandle : handleList)
        {
            pages.add(new Container(lhandle));
        }

        return pages;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#removePageAt(long)
     */
    public void removePageAt(long index)
    {
        // Removes by position, while movePage passes an id to the native removal by id.
        removeNativeChildAtIndex(index);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#movePage(long)
     */
    public void movePage(long id)
    {
        // Only calls removeNativeChildWithID; no insertion happens in this method.
        removeNativeChildWithID(id);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getDocument()
     */
    public PageList getDocument()
    {
    	PageList page = null;

        long pageHandle = getNativeContentList();

        if (pageHandle != 0)
        {
        	// The ContentList is given this container as its owner.
        	page = new ContentList(pageHandle, this);
        }

        return page;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getAnnotations()
     */
    public TextContainerApi getAnnotations() throws KafException
    {
    	TextContainerApi container = null;

        // A text container adapter is created only for a nonzero handle; 0 yields null.
        long pageHandle = getNativeTextContainer();

        if (pageHandle != 0 )
        {
        	container = new TextContainer(pageHandle);
        }

        return container;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getTheme()
     */
    public ImageContainerApi getTheme() throws KafException
    {
    	ImageContainerApi container = null;

        // Same pattern for the image container: 0 yields null.
        long pageHandle = getNativeImageContainer();

        if (pageHandle != 0)
        {
        	container = new ImageContainer(pageHandle);
        }

        return container;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#detach(com.amazon.kaf.kfx.KafRegistry)
     */
    public void detach(KafRegistry propertyName)
    {
        // Counterpart of canAttach: removes whatever is stored under the registry's numeric id.
        removeNativeProperty(propertyName.getId());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#setBounds(com.amazon.kaf.kfx.ParagraphElementApi)
     */
    @Override
    public void setBounds(ParagraphElementApi element) throws KafException
    {
    	// Always throws RuntimeException and never touches the native object, so nothing is set by
    	// this call.
    	throw new RuntimeException("appendParagraphElement method is deprecated. Use InlineElements instead");
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getParent()
     */
    @Override
    public Page getParent()
    {
        // Returning this lets setParent, insertPage and ContentList turn any Container passed as a
        // Page into its own handle.
        return this;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getLeaves()
     */
    public List<KafRegistry> getLeaves()
    {
        // PropertyNameUtil converts the native numeric property ids to KafRegistry names.
        return PropertyNameUtil.toPropertyNames(getNativePropertyNames());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getCache()
     */
    public PropertyListApi getCache()
    {
    	PropertyList propertyList = null;

        // 0 means there is no native property list, and the method returns null.
        long nativePropertyList = getNativePropertyList();

        if (nativePropertyList != 0)
        {
        	propertyList = new PropertyList(nativePropertyList);
        }

        return propertyList;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#addRegion(com.amazon.kaf.kfx.StyleEventApi)
     */
    public void addRegion(StyleEventApi event) throws KafException
    {
        // The event must be a StyleEvent adapter; reset later calls clearNativeEvents.
        addNativeStyleEvent(((StyleEvent) event).getHandle());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getRegions()
     */
    public List<StyleEventApi> getRegions()
    {
        List<StyleEventApi> events = new ArrayList<StyleEventApi>();

        // Each native style event handle becomes a new StyleEvent, in the order of the native
        // array.
        for (long lhandle : getNativeStyleEvents())
        {
            events.add(new StyleEvent(lhandle));
        }

        return events;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getSize()
     */
    public StyleEnums.ContentType getSize()
    {
        // Checked in order: content list first, then storyline. getDocument() returns null when
        // there is no native content list, and that case falls through to the storyline check.
        PageList document = getDocument();
        if (document != null && !document.getPages().isEmpty())
        {
            return StyleEnums.ContentType.CONTENT_LIST;
        }
        else if (getItem(new PropertyName(KfxProperty.StoryName.getValue())) != null)
        {
            // Reached when there is no content list or it has no pages. For example, an empty
            // content list together with a StoryName property gives STORYLINE, and neither gives
            // CONTENT.
            return StyleEnums.ContentType.STORYLINE;
        }
        else
        {
            return StyleEnums.ContentType.CONTENT;
        }

    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getProperties()
     */
    public ListItemContainerApi getProperties() throws KafException
    {
    	ListItemContainerApi container = null;
        long pageHandle = getNativeListItemContainer();

        if (pageHandle != 0 )
        {
        	container = new ListItemContainer(pageHandle);
        }

        return container;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getMedia()
     */
    public ListContainerApi getMedia() throws KafException
    {
    	ListContainerApi container = null;
        long pageHandle = getNativeListContainer();

        if (pageHandle != 0 )
        {
        	container = new ListContainer(pageHandle);
        }

        return container;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getOverlay()
     */
    public ViewOptions getOverlay() throws KafException
    {
    	ViewOptions container = null;
        // A CaptionContainer is handed out through the ViewOptions type.
        long pageHandle = getNativeCaptionContainer();

        if (pageHandle != 0)
        {
        	container = new CaptionContainer(pageHandle);
        }

        return container;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#getStyle()
     */
    public KvgContainerApi getStyle() throws KafException
    {
        KvgContainerApi container = null;
        // A KVGContainer wraps a nonzero handle; 0 yields null.
        long pageHandle = getNativeKVGContainer();

        if (pageHandle != 0)
        {
            container = new KVGContainer(pageHandle);
        }

        return container;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#reset()
     */
    public void reset()
    {
        // Calls clearNativeEvents, the counterpart of the events added through addRegion.
        clearNativeEvents();
    }
    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#serialize(boolean)
     */
    @Override
    public byte[] serialize(boolean ionFormat)
    {
    	// ionFormat goes to native serialization unchanged, and the returned bytes are passed
    	// straight to the caller.
    	return serializeToStreamNative(ionFormat);
    }
    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.Page#dispose()
     */
    public void dispose() {
    	// Deletes the native object; nothing on the Java side is reset here.
    	deleteNativeObject();
    }

    /**
     * Native methods behind the public ones above. Handles travel as long values, and 0 means no
     * object.
     */
    protected native void deleteNativeObject();
    protected native long getNativeID();
    protected native long getNativeElementType();
    protected native void registerNative();
    protected native void markAsDirtyNative();
    protected native void markAsDeletedNative();
    protected native void markAsCleanNative();

    protected native long getNativeTextContainer();
    protected native long getNativeImageContainer();
    protected native long getNativeContentList();
    protected native void removeNativeChildWithID(long id);
    protected native void removeNativeChildAtIndex(long index);
    protected native long getNativeContainerType();
    protected native long getNativeElementID();
    protected native void setNativeProperty(long key, long value);
    protected native long getNativeProperty(long key);
    protected native void removeNativeProperty(long key);

    protected native long nativeGetStoryline();
    protected native void nativeAddChildAt(long child, long location);
    protected native void nativeSetStoryline(long storyline);
    protected native void nativeAddChild(long child);
    protected native long nativeGetContainerWithID(long id);
    protected native long getNativeLayout();
    protected native void setNativeLayout(long layout);

    private native long[] nativeGetChildren();
    private native PageState getNativeBounds();
    private native void setNativeBounds(PageState state);

    private native long[] getNativePropertyNames();
    private native void addNativeStyleEvent(long styleEvent);
    private native long[] getNativeStyleEvents();
    private native void clearNativeEvents();

    protected native long getNativeListItemContainer();
    protected native long getNativeListContainer();
    protected native long getNativeCaptionContainer();
    protected native long getNativeKVGContainer();
    private native byte[] serializeToStreamNative(boolean ionFormat);

    native long getNativePropertyList();

}
