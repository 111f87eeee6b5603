/*
 * Wraps a native content list, the object Container.getDocument returns, as a PageList. Pages that
 * are added or inserted are cast to Container through getParent and passed by handle. getPages
 * wraps each native child handle in a new Container.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.NativeHandle;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageList;

import java.util.ArrayList;
import java.util.List;

public class ContentList extends JNIHandle implements PageList
{
    /**
     * The object that created this list; Container.getDocument passes itself.
     */
    private NativeHandle owner;

    ContentList(long handle, NativeHandle owner)
    {
        super(handle);
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.PageList#insertPage(com.amazon.kaf.kfx.Page, long)
     */
    public void insertPage(Page content, long index)
    {
        // index goes to native as given; Java does no range check.
        addNativeChildAt(((Container) content.getParent()).getHandle(), index);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.PageList#addPage(com.amazon.kaf.kfx.Page)
     */
    public void addPage(Page content)
    {
        addNativeChild(((Container) content.getParent()).getHandle());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.PageList#removePageAt(long)
     */
    public void removePageAt(long index)
    {
        removeNativeChildAt(index);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.PageList#getPages()
     */
    public List<Page> getPages()
    {
        List<Page> children = new ArrayList<Page>();

        // Container.getSize calls getPages only to test for emptiness, yet each call builds
        // wrappers for every child.
        for (long lhandle : getNativeChildrenAsContainers())
        {
            Container tempContainer = new Container(lhandle);
            children.add(tempContainer);
        }

        return children;
    }
    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.PageList#dispose()
     */
    public void dispose() {
    	deleteNativeObject();
    }

    private native void deleteNativeObject();
    private native long[] getNativeChildrenAsContainers();
    private native void removeNativeChildAt(long index);
    private native void addNativeChild(long child);
    private native void addNativeChildAt(long child, long index);
}
