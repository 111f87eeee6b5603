/*
 * Adapts a native container iterator handle to PageHandle. getPage reads the current position as a
 * Container, and each boolean method returns the result of one native call.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageHandle;

public class ContainerIterator extends JNIHandle implements PageHandle
{
    ContainerIterator(long objectHandle)
    {
        super(objectHandle);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.PageHandle#getPage()
     */
    public Page getPage()
    {
    	// 0 means there is no current container, so null is returned; otherwise each call wraps
    	// the handle in a new Container.
    	long containerHandle= getNativeCurrentContainer();

        if (containerHandle != 0)
        {
        	return new Container(containerHandle);
        }

        return null;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.PageHandle#isLoaded()
     */
	@Override
	public boolean isLoaded() {
	    // Returns whatever nextNative returns; isActive and isClosed likewise return prevNative
	    // and atEndNative.
	    return nextNative();
	}

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.PageHandle#isActive()
     */
	@Override
	public boolean isActive() {
		return prevNative();
	}

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.PageHandle#isClosed()
     */
	@Override
	public boolean isClosed() {
		return atEndNative();
	}

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.PageHandle#dispose()
     */
	@Override
	public void dispose() {
		deleteNativeObject();
	}

    private native void deleteNativeObject();
	private native long getNativeCurrentContainer();

	private native boolean nextNative();
	private native boolean prevNative();
	private native boolean atEndNative();

}
