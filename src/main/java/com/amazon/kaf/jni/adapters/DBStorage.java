/*
 * Wraps a native storage object as a DataBlock. getName returns the native working directory,
 * putData adds a named fragment of bytes, and load passes binary data to the native Ion symbol
 * table fragment update, which may throw KafException. DigitalBook.loadWith casts its DataBlock
 * argument to this class to export into it.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DataBlock;

public class DBStorage extends JNIHandle implements DataBlock
{
    DBStorage(long handle)
    {
        super(handle);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DataBlock#getName()
     */
    public String getName()
    {
    	return getWorkingDir();
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DataBlock#putData(java.lang.String, byte[])
     */
    public void putData(String blockName, byte[] data)
    {
        addFragmentNative(blockName, data);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DataBlock#load(byte[])
     */
    public void load(byte[] binaryData) throws KafException
    {
        updateIonSymbolTableFragmentNative(binaryData);
    }
    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DataBlock#dispose()
     */
    public void dispose() {
        deleteNativeObject();
    }

    private native void deleteNativeObject();
    private native String getWorkingDir();
    private native void addFragmentNative(String blockName, byte[] data);
    private native void updateIonSymbolTableFragmentNative(byte[] binaryData) throws KafException;
}
