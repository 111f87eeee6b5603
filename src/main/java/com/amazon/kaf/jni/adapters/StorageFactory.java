/*
 * Creates storage objects through native factory calls. Unlike the other wrappers, this class
 * holds no handle of its own. Each create method calls a native constructor and wraps a non-zero
 * handle as DBStorage or InMemoryStore, returning null when the handle is zero. A DBStorage can
 * also be built from an existing InMemoryStore's handle.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DataBlock;
import com.amazon.kaf.kfx.StorageFactoryApi;
import com.amazon.kaf.kfx.DataStoreApi;
import com.amazon.kaf.kfx.StyleEnums;

/**
 * Storage factory provides access to different type of storage to the Book API client.
 * 
 */
public class StorageFactory implements StorageFactoryApi{

	StorageFactory()
	{
		
	}

	private native long nativeCreateStorage(String storageType, String storageName, String path);
	
	private native long nativeCreateInMemoryStore(String storeName, int format);
	
	private native long nativeCreateStorageFromInMemoryStore(long storeHandle);

	@Override
	public DataBlock createStorage(String storageName, String storageType, StyleEnums.StorageBackend storageScheme) throws KafException {
		long handle;
		handle = nativeCreateStorage(storageName, storageType, storageScheme.getValue());
		// A zero handle means native creation produced nothing, and null is returned instead of
		// throwing.
		if(handle != 0){
			return new DBStorage(handle);
		}
		return null;
	
	}

	@Override
	public DataStoreApi createInMemoryStore(String storeName)
			throws KafException {
		// The default format is binary Ion.
		return createInMemoryStoreWithFormat(storeName, StyleEnums.IonFormat.kBinaryIon);
	}

	@Override
	public DataStoreApi createInMemoryStoreWithFormat(String storeName,
			StyleEnums.IonFormat format) throws KafException {
		long handle;
		// The format crosses to native code as its enum ordinal, so reordering the IonFormat
		// constants changes the number native code receives.
		handle = nativeCreateInMemoryStore(storeName, format.ordinal());
		if(handle != 0){
			return new InMemoryStore(handle);
		}
		return null;
	}

	@Override
	public DataBlock createStorageFromInMemoryStore(DataStoreApi store)
			throws KafException {
		long handle;
		// The store must be this package's InMemoryStore, otherwise a ClassCastException is
		// thrown.
		handle = nativeCreateStorageFromInMemoryStore(((InMemoryStore)store).getHandle());
		if(handle != 0){
			return new DBStorage(handle);
		}
		return null;
	}

}
